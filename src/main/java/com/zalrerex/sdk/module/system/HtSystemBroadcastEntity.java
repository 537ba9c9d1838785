/*
 * Carries a system broadcast message across Android Parcels as two strings, time then message.
 * writeToParcel writes them and CREATOR reads them back in the same order.
 */
package com.zalrerex.sdk.module.system;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 系统公告
 */
public class HtSystemBroadcastEntity implements Parcelable {
    private String time;
    private String message;

    public static final Creator<HtSystemBroadcastEntity> CREATOR = new Creator<HtSystemBroadcastEntity>() {
        @Override
        public HtSystemBroadcastEntity createFromParcel(Parcel in) {
            HtSystemBroadcastEntity entity = new HtSystemBroadcastEntity();
            // time is read first because it is written first. Reversing either side would swap the
            // time and the message text without any error.
            entity.time = in.readString();
            entity.message = in.readString();
            return entity;
        }

        @Override
        public HtSystemBroadcastEntity[] newArray(int size) {
            return new HtSystemBroadcastEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(time);
        dest.writeString(message);
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
