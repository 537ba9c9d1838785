/*
 * Holds the outcome of a vote as parsed from a vote:pub message: its descriptive fields, whether
 * it should be shown, and per-option statistics. objectFromData reads isShow and statsList from
 * the top level and the text fields from the nested info object. The options field is written only
 * through setOptions or setUserOption, and briefVoteEntityList only through its setter or the list
 * its getter returns; parsing touches neither.
 */
package com.zalrerex.sdk.module;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VotePubEntity implements Serializable {
    private static final long serialVersionUID = -3357113405059049998L;
    private String vid; //投票id
    private String label; //标签
    private String title; //投票问题
    private String endTime; //结束时间
    private String imageUrl; //图片路径
    private String answer; //答案
    private String startTime; //开始时间
    /**
     * setOptions and setUserOption both write this one field, so whichever is called last wins.
     */
    private String options; //所有选项 abcd
    private int isShow; //是否显示
    private String nickname; //用户名称
    private List<BriefVoteEntity> briefVoteEntityList = new ArrayList<>();
    /**
     * Null when the message has no statsList array, so check for null before iterating.
     */
    private List<OptionBean> statsList; //各选项统计

    /**
     * 解析 vote:pub 的参数, 解析失败返回 null
     */
    public static VotePubEntity objectFromData(String str) {
        try {
            JSONObject args = new JSONObject(str);
            VotePubEntity entity = new VotePubEntity();
            // A missing isShow reads as 0.
            entity.isShow = args.optInt("isShow");
            JSONObject info = args.optJSONObject("info");
            // Here vid comes from inside info, unlike VoteEntity.objectFromData where it sits at
            // the top level; with no info object every field in this block stays null.
            if (info != null) {
                entity.vid = info.optString("vid");
                entity.title = info.optString("title");
                entity.label = info.optString("label");
                entity.nickname = info.optString("nickname");
                entity.startTime = info.optString("startTime");
                entity.endTime = info.optString("endTime");
                entity.imageUrl = info.optString("imageUrl");
                entity.answer = info.optString("answer");
            }
            JSONArray statsArray = args.optJSONArray("statsList");
            if (statsArray != null) {
                entity.statsList = new ArrayList<>();
                for (int i = 0; i < statsArray.length(); i++) {
                    // getJSONObject throws JSONException when an entry is not an object, which
                    // discards the whole entity and returns null rather than skipping that one
                    // entry.
                    JSONObject stats = statsArray.getJSONObject(i);
                    OptionBean bean = new OptionBean();
                    bean.op = stats.optString("op");
                    // Missing opNum or percent become 0; percent is read as an int, so a value
                    // such as 33.3 is truncated to 33.
                    bean.opNum = stats.optInt("opNum");
                    bean.percent = stats.optInt("percent");
                    entity.statsList.add(bean);
                }
            }
            return entity;
        } catch (JSONException e) {
            return null;
        }
    }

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

    public List<OptionBean> getStatsList() {
        return statsList;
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

    /**
     * 用户自己投的选项
     */
    public void setUserOption(String userOption) {
        this.options = userOption;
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

    /**
     * 一个选项的统计: 选项, 票数, 百分比
     */
    public static class OptionBean implements Serializable {
        /**
         * Public fields set directly by objectFromData; op keeps the option string exactly as
         * sent.
         */
        public String op;
        public int opNum;
        public int percent;
    }
}
