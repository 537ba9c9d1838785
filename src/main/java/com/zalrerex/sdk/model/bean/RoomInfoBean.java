/*
 * Holder whose fields are named after keys of the live init reply, including websocket, user,
 * InitData, room, initEvent, flower, heartbeatInterval and appHost, each typed by its own bean.
 */
package com.zalrerex.sdk.model.bean;

import com.zalrerex.sdk.module.InitDataBean;

import java.util.ArrayList;

public class RoomInfoBean {
    public String cameraVersion;
    public String swfVersion;
    public String cameraUrl;
    public String swfUrl;
    public String livePlayerUrl;
    public String appHost;
    public long nowTime;
    public ArrayList<String> websocket;
    public UserDataBean user;
    public ZhuboDataBean zhubo;
    public AnnounceDataBean announce;
    public RtmpDataBean rtmp;
    public InitDataBean InitData;
    public RoomDataBean room;
    public ArrayList<BroadcastDataBean> initEvent;
    public FlowerBean flower;
    /**
     * If left unset, this stays 0, unlike the 180 fallback that LiveInitModel applies when the key
     * is missing.
     */
    public int heartbeatInterval;
    public String conString;

    public int code;
    private int memberTotal;


    public int getMemberTotal() {
        return memberTotal;
    }

    public void setMemberTotal(int num) {
        this.memberTotal = num;
    }

    /**
     * Each entry's args has the shape that LiveInitModel hands to BroadcastEntity when it reads
     * initEvent.
     */
    public class BroadcastDataBean {
        public ArgsBean args;

        public class ArgsBean {
            public int __auto;
            public String message;
            public long t;
        }
    }
}
