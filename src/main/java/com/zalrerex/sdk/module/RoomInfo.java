/*
 * Keeps the state of one live room. parseData fills the user, room id, live action and title from
 * the room:init message. The streamer, roll and notice entities, the mute flag and the member
 * count come only through the setters. parseData touches only those four fields and leaves every
 * other field as it was.
 */
package com.zalrerex.sdk.module;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * 直播间信息
 */
public class RoomInfo {
    private User user;
    private String roomid;
    private ZhuBo zhuBo;
    private RollEntity rollEntity;
    private NoticeEntity noticeEntity;
    private String action; //wait, start, stop
    private String liveTitle;
    private int disableall; //全体禁言
    private int memberTotal;

    /**
     * 解析网页 room:init 消息中的 roomInfo
     */
    public void parseData(JSONObject json) {
        JSONObject info = json.optJSONObject("roomInfo");
        JSONObject obj = info.optJSONObject("user");
        if (obj != null) {
            // Gson maps the user object from its JSON text. roomid is then read again from the
            // same object as a string, so getRoomid returns the text form of User's int roomid.
            user = new Gson().fromJson(obj.toString(), User.class);
            roomid = obj.optString("roomid");
        }
        // When a sub-object is missing, it is skipped and the earlier values stay in place.
        // optString gives an empty string for a missing key.
        obj = info.optJSONObject("InitData");
        if (obj != null) {
            action = obj.optString("action");
            liveTitle = obj.optString("title");
        }
    }

    public String getAction() {
        return action;
    }

    public String getLiveTitle() {
        return liveTitle;
    }

    public int getMemberTotal() {
        return memberTotal;
    }

    public NoticeEntity getNoticeEntity() {
        return noticeEntity;
    }

    public RollEntity getRollEntity() {
        return rollEntity;
    }

    public String getRoomid() {
        return roomid;
    }

    public User getUser() {
        return user;
    }

    public ZhuBo getZhuBo() {
        return zhuBo;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setDisableall(int disableall) {
        this.disableall = disableall;
    }

    public void setLiveTitle(String liveTitle) {
        this.liveTitle = liveTitle;
    }

    public void setMemberTotal(int memberTotal) {
        this.memberTotal = memberTotal;
    }

    public void setNoticeEntity(NoticeEntity noticeEntity) {
        this.noticeEntity = noticeEntity;
    }

    public void setRollEntity(RollEntity rollEntity) {
        this.rollEntity = rollEntity;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setZhuBo(ZhuBo zhuBo) {
        this.zhuBo = zhuBo;
    }
}
