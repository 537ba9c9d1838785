/*
 * Carries a lottery result message across Android Parcels as four strings: nickname, xid, time and
 * launchName. writeToParcel and CREATOR keep the same order, because a Parcel has no field names
 * and is read back by position only.
 */
package com.zalrerex.sdk.module.system;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 抽奖结果的系统消息
 */
public class HtLotteryStopSystemEntity implements Parcelable {
    private String nickname;
    private String xid;
    private String time;
    private String launchName;

    public static final Creator<HtLotteryStopSystemEntity> CREATOR = new Creator<HtLotteryStopSystemEntity>() {
        @Override
        public HtLotteryStopSystemEntity createFromParcel(Parcel in) {
            HtLotteryStopSystemEntity entity = new HtLotteryStopSystemEntity();
            // All four values are strings, so swapping any two reads here would put each value
            // into the wrong field without raising an error.
            entity.nickname = in.readString();
            entity.xid = in.readString();
            entity.time = in.readString();
            entity.launchName = in.readString();
            return entity;
        }

        @Override
        public HtLotteryStopSystemEntity[] newArray(int size) {
            return new HtLotteryStopSystemEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the reads in createFromParcel.
        dest.writeString(nickname);
        dest.writeString(xid);
        dest.writeString(time);
        dest.writeString(launchName);
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setXid(String xid) {
        this.xid = xid;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setLaunchName(String launchName) {
        this.launchName = launchName;
    }
}
