/*
 * Serializable holder for one vote option, its vote count and its percentage; it exposes only
 * setters.
 */
package com.zalrerex.sdk.module;

import java.io.Serializable;

/**
 * 投票结果中一个选项的统计
 */
public class BriefVoteEntity implements Serializable {
    private String op; //选项
    private int opNum; //票数
    /**
     * Stored as an int, so percentages are whole numbers.
     */
    private int percent; //百分比

    public void setOp(String op) {
        this.op = op;
    }

    public void setOpNum(int opNum) {
        this.opNum = opNum;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }
}
