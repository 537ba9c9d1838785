/*
 * Holder for room settings: mode and display flags, a chat object with the disableall flag that
 * LiveInitModel reads from room.chat, and a robot list with type, total and names.
 */
package com.zalrerex.sdk.model.bean;

import java.util.ArrayList;

public class RoomDataBean {

    public ChatBean chat;

    public RobotListBean robotList;

    public String modetype;
    public String barrage;
    public String pptDisplay;
    public String thirdRtmp;
    public String voiceFlow;

    public class ChatBean {
        public int disableall;
    }

    public class RobotListBean {
        public int type;
        public int total;
        public ArrayList<String> list;
    }
}
