/*
 * Carries the nickname of a lottery start message across Android Parcels as a single string.
 * writeToParcel and CREATOR handle only that one field.
 */
package com.zalrerex.sdk.module.system;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 开始抽奖的系统消息
 */
public class HtLotteryStartSystemEntity implements Parcelable {
    private String nickname;

    public static final Creator<HtLotteryStartSystemEntity> CREATOR = new Creator<HtLotteryStartSystemEntity>() {
        @Override
        public HtLotteryStartSystemEntity createFromParcel(Parcel in) {
            HtLotteryStartSystemEntity entity = new HtLotteryStartSystemEntity();
            // Reads back the one string that writeToParcel wrote. A null nickname comes back as
            // null, because Parcel string writes keep null.
            entity.nickname = in.readString();
            return entity;
        }

        @Override
        public HtLotteryStartSystemEntity[] newArray(int size) {
            return new HtLotteryStartSystemEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nickname);
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
