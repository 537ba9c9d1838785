/*
 * Session identity of the current user. RoomInfo fills it through Gson from the user object, using
 * the private fields, and it has getters only.
 */
package com.zalrerex.sdk.module;

/**
 * 当前用户
 */
public class User {
    private String xid;
    private String uid;
    private String pid;
    private String sessionid;
    private int roomid;

    public String getPid() {
        return pid;
    }

    public int getRoomid() {
        return roomid;
    }

    public String getSessionid() {
        return sessionid;
    }

    public String getUid() {
        return uid;
    }

    public String getXid() {
        return xid;
    }
}
