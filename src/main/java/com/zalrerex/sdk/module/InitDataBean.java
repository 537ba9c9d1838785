package com.zalrerex.sdk.module;

/**
 * 初始化的房间状态. 直播中时, 名字含 step 的字段为要重放的指令(JSON 字符串)
 */
public class InitDataBean {
    /**
     * Compare as a string; only wait, start and stop are listed.
     */
    private String action; //wait, start, stop
    private String title;
    private String stepStart;
    private String stepPage;
    private String stepCamera;
    private String stepDesktop;

    public String getAction() {
        return action;
    }

    public String getTitle() {
        return title;
    }
}
