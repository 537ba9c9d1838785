/*
 * Carries a vote system message across Android Parcels as seven fields. All are strings except
 * type, which is an int. writeToParcel and CREATOR walk the fields in one fixed order: time,
 * nickname, title, type, imageUrl, label, vid. A Parcel is read by position only, so both lists
 * must change together.
 */
package com.zalrerex.sdk.module.system;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 投票的系统消息, type 1 开始, 2 公布
 */
public class HtVoteSystemEntity implements Parcelable {
    private String time;
    private String nickname;
    private String title;
    private int type;
    private String imageUrl;
    private String label;
    private String vid;

    public static final Creator<HtVoteSystemEntity> CREATOR = new Creator<HtVoteSystemEntity>() {
        @Override
        public HtVoteSystemEntity createFromParcel(Parcel in) {
            HtVoteSystemEntity entity = new HtVoteSystemEntity();
            entity.time = in.readString();
            entity.nickname = in.readString();
            entity.title = in.readString();
            // type is the fourth value and the only int. It must be read with readInt at this
            // position so the three strings after it stay aligned.
            entity.type = in.readInt();
            entity.imageUrl = in.readString();
            entity.label = in.readString();
            entity.vid = in.readString();
            return entity;
        }

        @Override
        public HtVoteSystemEntity[] newArray(int size) {
            return new HtVoteSystemEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(time);
        dest.writeString(nickname);
        dest.writeString(title);
        // The int is written between title and imageUrl, matching the read order in
        // createFromParcel.
        dest.writeInt(type);
        dest.writeString(imageUrl);
        dest.writeString(label);
        dest.writeString(vid);
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }
}
