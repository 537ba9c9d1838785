package com.zalrerex.sdk.module;

/**
 * 初始化的房间状态. 直播中时, 名字含 step 的字段为要重放的指令(JSON 字符串)
 */
public class InitDataBean {
    private String action; //wait, start, stop
    private String title;
    private String startStep;
    private String pageStep;
    private String cameraStep;
    private String desktopStep;

    public String getAction() {
        return action;
    }

    public String getTitle() {
        return title;
    }
}
