/*
 * Serializable bean for one rating result: the grade string and the customer's contact name and
 * phone. The tests read these three fields from the ticketinfo object in the reply. None are
 * checked, and any may be null.
 */
package com.vallenix.gradepro.socket.beans;

import java.io.Serializable;

/**
 * 评价结果
 */
public class Ticket implements Serializable {

    //评价等级加理由
    private String grade;
    private String contactName;
    private String contactPhone;

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }
}
