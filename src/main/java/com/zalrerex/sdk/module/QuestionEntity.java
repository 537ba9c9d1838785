/*
 * Question or reply parsed from JSON by Gson, with replies nested under answer and parsed as the
 * same type. objectFromData sets hasAnswer from whether that list is non-empty, and release drops
 * the replies and clears the flag. Sorting compares time as a number.
 */
package com.zalrerex.sdk.module;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

import java.util.List;

/**
 * 问答: 问题或回复, 按时间排序
 */
public class QuestionEntity implements Comparable<QuestionEntity> {
    private String id;
    private String time;
    private int xid;
    private int a;
    private String role;
    private String nickname;
    private String avatar;
    private String msg;
    private String replyId; //回复所属问题的id
    private String showTime; //回复显示所属问题的时间
    private boolean hasAnswer;
    /**
     * Mapped from answer; nested replies are filled by Gson alone, so their hasAnswer stays false
     * unless the JSON itself carries that key.
     */
    @SerializedName("answer")
    private List<QuestionEntity> answerList;

    /**
     * 解析问题, 有 answer 数组时一并解析回复
     */
    public static QuestionEntity objectFromData(JSONObject json) {
        QuestionEntity entity = new Gson().fromJson(json.toString(), QuestionEntity.class);
        // A null or empty list gives false; an answer array with two items gives true.
        entity.hasAnswer = entity.answerList != null && entity.answerList.size() > 0;
        return entity;
    }

    public static QuestionEntity onExplainQuestion(JSONObject json) {
        return objectFromData(json);
    }

    @Override
    public int compareTo(QuestionEntity o) {
        // Both times must parse as longs: 1700 sorts before 1800, while a null or non-numeric time
        // throws NumberFormatException.
        return Long.compare(Long.parseLong(time), Long.parseLong(o.time));
    }

    public int getA() {
        return a;
    }

    public List<QuestionEntity> getAnswerList() {
        return answerList;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getId() {
        return id;
    }

    public String getMsg() {
        return msg;
    }

    public String getNickname() {
        return nickname;
    }

    public String getRole() {
        return role;
    }

    public String getTime() {
        return time;
    }

    public int getXid() {
        return xid;
    }

    public boolean isHasAnswer() {
        return hasAnswer;
    }

    /**
     * After this, isHasAnswer returns false and getAnswerList returns null.
     */
    public void release() {
        answerList = null;
        hasAnswer = false;
    }

    public void setAnswerList(List<QuestionEntity> answerList) {
        this.answerList = answerList;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setHasAnswer(boolean hasAnswer) {
        this.hasAnswer = hasAnswer;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }
}
