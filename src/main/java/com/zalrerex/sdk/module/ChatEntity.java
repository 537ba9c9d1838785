/*
 * Chat message built from JSON through Gson; the JSONObject overloads serialize the object to a
 * string and parse it again. Fields absent from the JSON stay 0 or null, so a message without
 * enable keeps it at 0 and is not dispatched.
 */
package com.zalrerex.sdk.module;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * 聊天消息
 */
public class ChatEntity {
    private int xid;
    private int a;
    private String role;
    private String nickname;
    private String uid;
    private String avatar;
    private String msg;
    private String time;
    /**
     * 大于 0 时才分发
     */
    private int enable;

    /**
     * Creates a new Gson per call; a null or empty string yields null rather than an entity.
     */
    public static ChatEntity objectFromData(String str) {
        return new Gson().fromJson(str, ChatEntity.class);
    }

    public static ChatEntity objectFromData(JSONObject json) {
        // Round-trips through toString, so the JSON is written out and parsed a second time.
        return objectFromData(json.toString());
    }

    /**
     * 解析 chat:send 的参数
     */
    public static ChatEntity onExplainChatMessage(JSONObject json) {
        // Only delegates to objectFromData(JSONObject).
        return objectFromData(json);
    }

    public int getA() {
        return a;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getEnable() {
        return enable;
    }

    public String getMsg() {
        return msg;
    }

    public String getNickname() {
        return nickname;
    }

    public String getRole() {
        return role;
    }

    public String getTime() {
        return time;
    }

    public int getXid() {
        return xid;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Takes an Integer that unboxes into the int field, so passing null throws
     * NullPointerException.
     */
    public void setXid(Integer xid) {
        this.xid = xid;
    }
}
