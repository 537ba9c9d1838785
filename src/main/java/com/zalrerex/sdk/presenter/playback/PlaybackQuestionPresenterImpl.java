/*
 * Loads question-and-answer data for recorded playback in chunks, driven by the current playback
 * time. setData supplies the chunk list and the base path and resets the set of requested chunks,
 * so it must run before updateQuestionByTime. Each time update requests at most one chunk that has
 * not been requested yet, and getPlaybackQuestionList fetches it and parses the "list" array into
 * QuestionEntity objects with avatar URLs filled in. Unanswered questions are dropped when the
 * filter is on, and the rest go to PlaybackDataManage in batches. A failed or empty response
 * unmarks the chunk so a later time update can request it again.
 */
package com.zalrerex.sdk.presenter.playback;

import android.text.TextUtils;

import com.zalrerex.media.player.util.PlayerUtils;
import com.zalrerex.sdk.config.MtConfig;
import com.zalrerex.sdk.data.PlaybackDataManage;
import com.zalrerex.sdk.http.ApiService;
import com.zalrerex.sdk.http.BaseObserver;
import com.zalrerex.sdk.log.ZalreRexLogger;
import com.zalrerex.sdk.model.bean.PlaybackCommandBean.QAData;
import com.zalrerex.sdk.module.QuestionEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import org.json.JSONArray;
import org.json.JSONObject;

public class PlaybackQuestionPresenterImpl {

    /**
     * Chunk descriptors; each one gives a loc path plus the start and end of the time range it
     * covers.
     */
    private ArrayList<QAData> qaDataList;
    private String basePath;
    /**
     * Read only when a response is parsed, so changing it affects later responses and not
     * questions already handed on.
     */
    boolean filterAnswered = false;
    /**
     * Chunks already fetched or still in flight; contains and remove rely on QAData equality.
     */
    ArrayList<QAData> requestedQaList;
    /**
     * Buffer reused for every response and cleared before each parse.
     */
    ArrayList<QuestionEntity> questionEntities = new ArrayList<>();

    /**
     * requestedQaList is emptied here so a new data set starts with nothing marked as requested.
     */
    public void setData(ArrayList<QAData> qaDataList, String basePath) {
        this.qaDataList = qaDataList;
        this.basePath = basePath;
        if (requestedQaList == null) {
            requestedQaList = new ArrayList<>();
        } else {
            requestedQaList.clear();
        }
    }

    public void setFilter(boolean isFilterAnswered) {
        filterAnswered = isFilterAnswered;
    }


    /**
     * Returns after the first chunk it requests, so several due chunks are loaded over successive
     * calls; time must use the same unit as QAData start and end.
     */
    public void updateQuestionByTime(int time) {
        if (qaDataList == null) return;

        if (qaDataList.size() == 0) return;

        for (QAData qaData : qaDataList) {
            if (TextUtils.isEmpty(qaData.loc)) continue;
            // With nothing requested yet, the first entry that has a loc is fetched whatever its
            // time, so the opening chunk loads before playback reaches its range.
            if (requestedQaList.size() == 0 || qaData.start <= time && qaData.end >= time) {
                // Skipping chunks already marked keeps repeated ticks within one range from
                // sending duplicate requests.
                if (!requestedQaList.contains(qaData)) {
                    getPlaybackQuestionList(qaData);
                    // Marked as soon as the request is sent rather than on success, so ticks that
                    // arrive while it is in flight do not request it again.
                    requestedQaList.add(qaData);
                    return;
                }
            }
        }
    }

    public void getPlaybackQuestionList(final QAData data) {
        if (data == null) return;
        if (TextUtils.isEmpty(data.loc)) return;
        // With basePath "p", loc "q.json" and a non-empty parameter string v, the URL becomes
        // "p/q.json?v".
        StringBuilder url = new StringBuilder(basePath);
        url.append(File.separator).append(data.loc);
        if (!TextUtils.isEmpty(MtConfig.playbackVParame)) {
            url.append("?").append(MtConfig.playbackVParame);
        }
        ZalreRexLogger.i(String.format("获取问答信息:%s", url.toString()));
        ApiService.requestUrl(url.toString(), new BaseObserver<ResponseBody>() {

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                ZalreRexLogger.e(throwable.getMessage());
                // Unmarks the chunk so a later time update can request it again.
                if (requestedQaList != null) {
                    requestedQaList.remove(data);
                }
            }

            @Override
            public void onNext(ResponseBody value) {
                try {
                    String body = value.string();

                    if (!TextUtils.isEmpty(body)) {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            JSONArray list = jsonObject.optJSONArray("list");
                            // A body without "list" returns here and leaves the chunk marked as
                            // requested, so it is not fetched again.
                            if (list == null) return;
                            // Cleared so entities from an earlier response are not appended a
                            // second time.
                            questionEntities.clear();
                            for (int i = 0; i < list.length(); ++i) {
                                JSONObject object = (JSONObject) list.get(i);
                                QuestionEntity questionEntity = QuestionEntity.objectFromData(object);
                                fillAvatar(questionEntity);
                                if (questionEntity == null) continue;
                                // Only top-level questions are filtered; answers of kept questions
                                // are always kept.
                                if (filterAnswered && !questionEntity.isHasAnswer()) {
                                    continue;
                                }
                                // Answers get the same avatar fallback as questions.
                                if (questionEntity.isHasAnswer()) {
                                    List<QuestionEntity> answerList = questionEntity.getAnswerList();
                                    for (QuestionEntity answer : answerList) {
                                        fillAvatar(answer);
                                    }
                                }
                                questionEntities.add(questionEntity);
                            }
                            if (questionEntities.size() > 0) {
                                ZalreRexLogger.i("添加问答信息");
                            }

                            // 按每组100条分批加入
                            List<List<QuestionEntity>> subList = PlayerUtils.splitList(questionEntities, 100);
                            // With 250 entities the split gives batches of 100, 100 and 50, so
                            // appendQuestionList runs three times.
                            for (int i = 0, size = subList.size(); i < size; i++) {
                                PlaybackDataManage.getInstance().appendQuestionList(subList.get(i));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            ZalreRexLogger.e(e.getMessage());
                        }
                    } else {
                        // An empty body unmarks the chunk for a retry, while a parse exception
                        // above leaves it marked.
                        requestedQaList.remove(data);
                        ZalreRexLogger.i(String.format("%s问答信息为空", data.loc));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ZalreRexLogger.e(null, e);
                }
            }
        });

    }


    /**
     * Leaves a non-empty avatar untouched; otherwise it builds one from the entity's a, xid and
     * role values and the configured host and default.
     */
    static void fillAvatar(QuestionEntity qa) {
        if (qa == null || !TextUtils.isEmpty(qa.getAvatar())) return;
        //如果头像是空的，则生成头像地址
        qa.setAvatar(PlayerUtils.getAvatarUrl(qa.getA(), qa.getXid(), qa.getRole(), MtConfig.avatarHost, MtConfig.defaultAvatar));
    }


    /**
     * Clearing qaDataList also empties the list object the caller passed to setData, because only
     * its reference is stored.
     */
    public void release() {
        if (questionEntities != null) {
            questionEntities.clear();
            questionEntities = null;
        }
        if (qaDataList != null) {
            qaDataList.clear();
            qaDataList = null;
        }
        if (requestedQaList != null) {
            requestedQaList.clear();
            requestedQaList = null;
        }
    }
}
