/*
 * Holds one vote as parsed from the arguments of a vote:new message, plus client-side state such
 * as whether the user has already voted. objectFromData builds an instance from a JSON string,
 * reading vid, optional and opList from the top level and the text fields from the nested info
 * object. All other fields keep their defaults until a setter changes them.
 */
package com.zalrerex.sdk.module;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 投票 model类
 */
public class VoteEntity implements Serializable {
    private static final long serialVersionUID = 3476114840885073836L;
    private String voteId;//投票id
    private String label;//投票标签
    private String title;//投票问题
    private String startTime;//投票开始时间
    private String imageUrl;//投票图片
    private int optional;//是否必选
    /**
     * Starts as an empty list, and objectFromData never fills it; the server's option strings go
     * to rawOpList, so this list holds only what setOpList supplies or what is added to the
     * returned list.
     */
    private List<VoteOption> opList = new ArrayList<>();
    private String nickname; //用户名称
    /**
     * Parsing leaves this false; only setVoted changes it.
     */
    private boolean isVoted = false; //投票是否已经投过
    /**
     * Stays null when the message has no opList array, while an empty array yields an empty list.
     */
    private List<String> rawOpList; //服务器下发的选项原文

    /**
     * 解析 vote:new 的参数, 解析失败返回 null
     */
    public static VoteEntity objectFromData(String str) {
        // Only the JSONObject constructor can throw here, so null comes back just for text that is
        // not a JSON object; missing keys fall back to org.json defaults, an empty string for
        // optString and 0 for optInt.
        try {
            JSONObject args = new JSONObject(str);
            VoteEntity entity = new VoteEntity();
            entity.voteId = args.optString("vid");
            entity.optional = args.optInt("optional");
            JSONArray opArray = args.optJSONArray("opList");
            if (opArray != null) {
                entity.rawOpList = new ArrayList<>();
                for (int i = 0; i < opArray.length(); i++) {
                    entity.rawOpList.add(opArray.optString(i));
                }
            }
            // With no info object, title, nickname, startTime, noticeTime, imageUrl and label all
            // stay null; with info present but a key missing, that field becomes an empty string.
            JSONObject info = args.optJSONObject("info");
            if (info != null) {
                entity.title = info.optString("title");
                entity.nickname = info.optString("nickname");
                entity.startTime = info.optString("startTime");
                entity.noticeTime = info.optString("noticeTime");
                entity.imageUrl = info.optString("imageUrl");
                entity.label = info.optString("label");
            }
            return entity;
        } catch (JSONException e) {
            return null;
        }
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLabel() {
        return label;
    }

    public String getNickname() {
        return nickname;
    }

    public String getNoticeTime() {
        return noticeTime;
    }

    /**
     * Declared after its getter but filled by objectFromData from info's noticeTime like the other
     * info fields.
     */
    private String noticeTime;//公告时长

    public boolean isVoted() {
        return isVoted;
    }

    public List<VoteOption> getOpList() {
        return opList;
    }

    public List<String> getRawOpList() {
        return rawOpList;
    }

    public int getOptional() {
        return optional;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getVoteId() {
        return voteId;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setNoticeTime(String noticeTime) {
        this.noticeTime = noticeTime;
    }

    public void setOpList(List<VoteOption> opList) {
        this.opList = opList;
    }

    public void setOptional(int optional) {
        this.optional = optional;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVoteId(String voteId) {
        this.voteId = voteId;
    }

    public void setVoted(boolean voted) {
        isVoted = voted;
    }
}
