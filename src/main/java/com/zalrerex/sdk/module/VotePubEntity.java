package com.zalrerex.sdk.module;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Published vote with its answer and brief entries. It is Serializable with a fixed
 * serialVersionUID, so renaming or retyping fields affects reading existing serialized data.
 */
public class VotePubEntity implements Serializable {
    private static final long serialVersionUID = -3357113405059049998L;
    private String vid; //投票id
    private String label; //标签
    private String title; //投票问题
    /**
     * Times are kept as strings exactly as set; nothing here parses them or checks their order.
     */
    private String endTime; //结束时间
    private String imageUrl; //图片路径
    private String answer; //答案
    private String startTime; //开始时间
    /**
     * All options are one string, not a list; any splitting happens outside this class.
     */
    private String options; //所有选项 abcd
    /**
     * An int, not a boolean; this class assigns no meaning to its values.
     */
    private int isShow; //是否显示
    private String nickname; //用户名称
    /**
     * Empty by default, so getBriefVoteEntityList returns non-null unless a setter stores null.
     */
    private List<BriefVoteEntity> briefVoteEntityList = new ArrayList<>();

    public String getAnswer() {
        return answer;
    }

    public List<BriefVoteEntity> getBriefVoteEntityList() {
        return briefVoteEntityList;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getIsShow() {
        return isShow;
    }

    public String getLabel() {
        return label;
    }

    public String getNickname() {
        return nickname;
    }

    public String getOptions() {
        return options;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getTitle() {
        return title;
    }

    public String getVid() {
        return vid;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setBriefVoteEntityList(List<BriefVoteEntity> briefVoteEntityList) {
        this.briefVoteEntityList = briefVoteEntityList;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }
}
