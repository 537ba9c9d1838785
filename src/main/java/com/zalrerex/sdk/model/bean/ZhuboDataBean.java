/*
 * Holder for a host's profile, portrait, flower and rating fields.
 */
package com.zalrerex.sdk.model.bean;

public class ZhuboDataBean {

    public String bid;
    public String sid;
    public String nickname;
    public String intro;
    public String status;
    public String p_40;
    public String p_150;

    public String portraitUpdate;
    public String flower;
    public String scoreIcon;
    public String partner_id;
    public String info;

    //评分相关
    public String scoreNum;
    /**
     * The three percent fields are ints, while the matching scores and the total are strings.
     */
    public int contentPercent;
    public int effectPercent;
    public int methodPercent;
    public String contentScore;
    public String methodScore;
    public String effectScore;
    public String scoreTotal;
}
