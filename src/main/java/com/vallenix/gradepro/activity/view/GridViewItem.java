/*
 * Plain holder for one grid option: both strings are stored and returned unchanged, with no
 * checks, and either may be null.
 */
package com.vallenix.gradepro.activity.view;

/**
 * 评价理由选项：value 为理由编号，rbText 为显示文字
 */
public class GridViewItem {

    private String value;
    private String rbText;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getRbText() {
        return rbText;
    }

    public void setRbText(String rbText) {
        this.rbText = rbText;
    }
}
