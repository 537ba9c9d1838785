/*
 * Gson model of a flower reply: a status code plus a FlowerData record of amounts, times and
 * sender details.
 */
package com.zalrerex.sdk.model.bean;

import android.text.TextUtils;

import com.google.gson.Gson;

public class FlowerBean {

    public int code;
    public FlowerData data;

    /**
     * Null or empty text returns null without parsing. Malformed JSON is not caught here and
     * throws to the caller.
     */
    public static FlowerBean objectFromData(String str) {

        if (TextUtils.isEmpty(str)) {
            return null;
        }

        Gson gson = new Gson();
        return gson.fromJson(str, FlowerBean.class);
    }

    /**
     * time_interval and amount share their key names with the flower.data fields that
     * LiveInitModel reads by hand.
     */
    public class FlowerData {
        public String roomid;
        public String bid;
        public String xid;
        public String time;
        public String liveid;
        public int amount;

        public String course_id;

        public String nickname;
        public String avatar;
        public int gid;

        public int left_amount;
        public int left_time;

        //间隔时间
        public int time_interval;

        public int pass_time;

        public long sendtime;
    }
}
