/*
 * Carries a mute system message across Android Parcels. nickname and xid go as strings, then
 * status as an int, in the same order on both sides.
 */
package com.zalrerex.sdk.module.system;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 禁言的系统消息
 */
public class HtShutUpSystemEntity implements Parcelable {
    private String nickname;
    private String xid;
    private int status;

    public static final Creator<HtShutUpSystemEntity> CREATOR = new Creator<HtShutUpSystemEntity>() {
        @Override
        public HtShutUpSystemEntity createFromParcel(Parcel in) {
            HtShutUpSystemEntity entity = new HtShutUpSystemEntity();
            entity.nickname = in.readString();
            entity.xid = in.readString();
            // status was written with writeInt, so it is read with readInt at this slot. Reading a
            // string here would not give the value back.
            entity.status = in.readInt();
            return entity;
        }

        @Override
        public HtShutUpSystemEntity[] newArray(int size) {
            return new HtShutUpSystemEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nickname);
        dest.writeString(xid);
        // status goes last, after the two strings, to match the read order.
        dest.writeInt(status);
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setXid(String xid) {
        this.xid = xid;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
