/*
 * Plain holder for one anchor's profile: flower count, intro, nickname and the p150 and p40
 * strings, each exposed through a getter and setter pair with no validation or derived values.
 */
package com.zalrerex.sdk.module;

/**
 * 主播信息实体类
 */
public class ZhuBo {
    /**
     * Reads 0 until setFlower is called, while the String fields read null until set.
     */
    private int flower;
    private String p150;
    private String intro;
    private String p40;
    private String nickname;

    public int getFlower() {
        return flower;
    }

    public String getIntro() {
        return intro;
    }

    public String getNickname() {
        return nickname;
    }

    public String getP150() {
        return p150;
    }

    public String getP40() {
        return p40;
    }

    public void setFlower(int flower) {
        this.flower = flower;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setP150(String p150) {
        this.p150 = p150;
    }

    public void setP40(String p40) {
        this.p40 = p40;
    }
}
