/*
 * Serializable envelope for one socket message. It holds a command id, a message id, the
 * fromeWhere value, the Msg payload, a title, and a duration in seconds. Unless they are set,
 * cmdId starts at 0 and stopsecond at 10. msgId has a getter and a setter but is left out of
 * toString.
 */
package com.vallenix.gradepro.socket.beans;

import java.io.Serializable;

public class SocketMsg implements Serializable {

    /**
     * Starts at 0 rather than at any other command value, so a message built without setCmdId
     * carries command 0.
     */
    private int cmdId = 0;
    private int msgId;
    private int fromeWhere;
    private Msg msg;
    //SocketMsg的标题
    private String title;
    //持续的秒数
    private int stopsecond = 10;

    public int getStopsecond() {
        return stopsecond;
    }

    public void setStopsecond(int stopsecond) {
        this.stopsecond = stopsecond;
    }

    public int getCmdId() {
        return cmdId;
    }

    public int getMsgId() {
        return msgId;
    }

    public int getFromeWhere() {
        return fromeWhere;
    }

    public Msg getMsg() {
        return msg;
    }

    public void setCmdId(int cmdId) {
        this.cmdId = cmdId;
    }

    public void setFromeWhere(int fromeWhere) {
        this.fromeWhere = fromeWhere;
    }

    public void setMsg(Msg msg) {
        this.msg = msg;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // msgId is not included, so two messages that differ only in msgId print the same text.
        return "SocketMsg{" +
                "cmdId=" + cmdId +
                ", fromeWhere=" + fromeWhere +
                ", msg=" + msg +
                ", title='" + title + '\'' +
                ", stopsecond=" + stopsecond +
                '}';
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }
}
