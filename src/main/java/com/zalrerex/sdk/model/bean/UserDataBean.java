/*
 * Holder for a user's identity, session, role, course, room, partner and timing values. It has
 * public fields and setters that assign without checks.
 */
package com.zalrerex.sdk.model.bean;

public class UserDataBean {

    public String xid;
    public String uid;
    public String sessionid;
    public String nickname;
    public String avatar;
    public String role;
    public int pid;
    public int gid;
    public int course_id;
    /**
     * roomid is an int here, while LiveInitModel reads the user's roomid as text with optString.
     */
    public int roomid;
    public int partner_id;
    public int gender;
    /**
     * regtime and expire are longs; this class fixes no unit for them.
     */
    public long regtime;
    public long expire;

    /**
     * The setters only assign, and there are no getters, so readers use the public fields
     * directly.
     */
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCourse_id(int course_id) {
        this.course_id = course_id;
    }

    public void setExpire(long expire) {
        this.expire = expire;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPartner_id(int partner_id) {
        this.partner_id = partner_id;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setRegtime(long regtime) {
        this.regtime = regtime;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setRoomid(int roomid) {
        this.roomid = roomid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setXid(String xid) {
        this.xid = xid;
    }
}
