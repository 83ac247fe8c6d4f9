/*
 * Serializable payload that a SocketMsg carries. It holds a person, a screen string, ticket
 * details with top and bottom text, and an update configuration. Each field is read and set only
 * through plain accessors with no checks, so any of them may be null.
 */
package com.vallenix.gradepro.socket.beans;

import java.io.Serializable;

public class Msg implements Serializable {

    /**
     * The fields are package-private, so classes in this package can read them directly without
     * the getters.
     */
    Person person;
    //界面
    String screen;
    //界面工单部分
    Ticket ticketinfo;
    //界面工单顶部
    String topPartText;
    //界面工单底部
    String bottomPartText;

    UpdateConfig updateConfig;

    public UpdateConfig getUpdateConfig() {
        return updateConfig;
    }

    public void setUpdateConfig(UpdateConfig updateConfig) {
        this.updateConfig = updateConfig;
    }


    public Person getPerson(){
        return person;
    }

    public String getScreen(){
        return screen;
    }


    public void setPerson(Person person) {
        this.person = person;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }


    public Ticket getTicketinfo() {
        return ticketinfo;
    }

    public void setTicketinfo(Ticket ticketinfo) {
        this.ticketinfo = ticketinfo;
    }

    public void setTopPartText(String topPartText) {
        this.topPartText = topPartText;
    }

    public String getTopPartText() {
        return topPartText;
    }

    public void setBottomPartText(String bottomPartText) {
        this.bottomPartText = bottomPartText;
    }

    public String getBottomPartText() {
        return bottomPartText;
    }

    @Override
    public String toString() {
        // Concatenation prints null fields as "null", and nested objects through their own
        // toString.
        return "Msg{" +
                "  person=" + person +
                ", screen='" + screen + '\'' +
                ", topPartText='" + topPartText +
                ", bottomPartText='" + bottomPartText +
                ", ticketinfo=" + ticketinfo +
                ", updateConfig=" + updateConfig +
                '}';
    }
}
