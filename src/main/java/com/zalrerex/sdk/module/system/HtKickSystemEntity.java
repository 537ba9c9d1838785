/*
 * Carries a kick system message across Android Parcels. writeToParcel writes nickname, then xid.
 * CREATOR reads them back in that same order into a new instance. Any new field must be written
 * and read at the same position in both methods, because a Parcel is read back by position only.
 */
package com.zalrerex.sdk.module.system;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 踢出用户的系统消息
 */
public class HtKickSystemEntity implements Parcelable {
    private String nickname;
    private String xid;

    public static final Creator<HtKickSystemEntity> CREATOR = new Creator<HtKickSystemEntity>() {
        @Override
        public HtKickSystemEntity createFromParcel(Parcel in) {
            HtKickSystemEntity entity = new HtKickSystemEntity();
            entity.nickname = in.readString();
            entity.xid = in.readString();
            return entity;
        }

        @Override
        public HtKickSystemEntity[] newArray(int size) {
            return new HtKickSystemEntity[size];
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
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setXid(String xid) {
        this.xid = xid;
    }
}
