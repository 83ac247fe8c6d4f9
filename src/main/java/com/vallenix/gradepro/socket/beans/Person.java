/*
 * Serializable bean for one clerk's details: id, name, department and avatar address. All four are
 * strings that the accessors store and return unchanged, with no checks, so any of them may be
 * null.
 */
package com.vallenix.gradepro.socket.beans;

import java.io.Serializable;

/**
 * 窗口人员信息
 */
public class Person implements Serializable {

    private String id;
    private String name;
    //部门
    private String part;
    //头像地址
    private String avatar;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPart() {
        return part;
    }

    public void setPart(String part) {
        this.part = part;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
