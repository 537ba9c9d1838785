/*
 * A Serializable vote option that holds its text and whether the user picked it, set through the
 * two setters.
 */
package com.zalrerex.sdk.module;

import java.io.Serializable;

/**
 * 投票选项
 */
public class VoteOption implements Serializable {
    private String content;
    private boolean isSelected;

    public void setContent(String content) {
        this.content = content;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
