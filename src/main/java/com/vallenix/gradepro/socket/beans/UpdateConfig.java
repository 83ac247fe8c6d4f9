/*
 * Serializable bean with a single string property, stored and returned unchanged through its
 * getter and setter.
 */
package com.vallenix.gradepro.socket.beans;

import java.io.Serializable;

/**
 * 更新配置
 */
public class UpdateConfig implements Serializable {

    //更新说明的地址
    private String updateUrl;

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }
}
