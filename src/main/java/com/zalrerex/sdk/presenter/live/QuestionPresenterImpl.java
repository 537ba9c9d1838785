/*
 * Receives live Q&A messages from the shared socket, turns each question or answer into a
 * QuestionEntity and hands it to one HtDispatchQuestionListener. Socket pushes and the ack of
 * send() go through dispatchQuestion, which drops any id already in the static questionIds set.
 * getQuestionList delivers its HTTP list directly but records the ids, so later pushes of those
 * questions are dropped. fillAvatar gives every entity a fallback avatar before delivery, and
 * destroy unregisters the events and drops the listener.
 */
package com.zalrerex.sdk.presenter.live;

import android.text.TextUtils;

import com.zalrerex.media.player.util.PlayerUtils;
import com.zalrerex.sdk.config.MtConfig;
import com.zalrerex.sdk.event.Callback;
import com.zalrerex.sdk.event.HtDispatchQuestionListener;
import com.zalrerex.sdk.http.ApiService;
import com.zalrerex.sdk.http.BaseObserver;
import com.zalrerex.sdk.log.ZalreRexLogger;
import com.zalrerex.sdk.module.QuestionEntity;
import com.zalrerex.sdk.socket.SocketManager;
import com.zalrerex.utils.TaskExecutor;

import io.socket.client.Ack;
import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 问答逻辑类
 */
public class QuestionPresenterImpl implements Emitter.Listener {
    private SocketManager socketManager = SocketManager.getInstance();//通信框架
    HtDispatchQuestionListener listener;
    /**
     * Ids already delivered, shared by all instances because it is static; destroy leaves it
     * untouched, so the ids carry over into a new presenter.
     */
    static Set<String> questionIds = new LinkedHashSet<>();

    public QuestionPresenterImpl() {
        if (socketManager != null) {
            // All four events come to this one listener; call tells them apart by the cmd field
            // inside each payload.
            socketManager.on("question:ask", this);
            socketManager.on("question:audit", this);
            socketManager.on("question:list", this);
            socketManager.on("question:reply", this);
        }
    }

    //处理问答数据
    @Override
    public void call(Object... args) {
        if (args == null || args.length == 0) {
            return;
        }
        for (int i = 0; i < args.length; i++) {
            // Each argument is expected to be a JSONObject with cmd and args; entries without an
            // args object are skipped.
            JSONObject json = (JSONObject) args[i];
            final String cmd = json.optString("cmd");
            final JSONObject argsJson = json.optJSONObject("args");
            if (argsJson == null) continue;
            //接收问答消息
            if (listener == null) return;
            // The null-listener check just above ends the whole call, not only this entry. Parsing
            // and delivery run as a TaskExecutor task, so the listener is called from there rather
            // than from the socket callback.
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // ask and audit carry the question directly in args; any other cmd,
                    // question:list included, matches no branch and does nothing.
                    if (cmd.equals("question:ask") || cmd.equals("question:audit")) {
                        dispatchQuestion(argsJson);
                    } else if (cmd.equals("question:reply")) {
                        // A reply may embed the question it answers; that question is dispatched
                        // first so the listener gets it before the answer, and the id check skips
                        // it if it was already seen.
                        JSONObject question = argsJson.optJSONObject("question");
                        if (question != null) {
                            dispatchQuestion(question);
                        }
                        dispatchQuestion(argsJson);
                    }
                }
            });
        }
    }

    /**
     * 解析单条问答数据并分发，已分发过的问答会被忽略
     */
    private void dispatchQuestion(JSONObject questionObject) {
        ZalreRexLogger.d("question_data:" + questionObject.toString());
        if (questionObject != null) {
            QuestionEntity entity = QuestionEntity.objectFromData(questionObject);
            // A repeated id is released and dropped, e.g. the same id pushed by question:ask and
            // then by question:audit reaches the listener once.
            if (questionIds.contains(entity.getId())) {
                entity.release();
                return;
            }
            // Recorded before the listener check, so a question that arrives while no listener is
            // set still counts as seen.
            questionIds.add(entity.getId());
            fillAvatar(entity);
            if (listener != null) {
                ZalreRexLogger.d("HtDispatchQuestionListener.receiveQuestion()");
                listener.receiveQuestion(entity);
            }
        }
    }

    /**
     * 释放资源
     */
    public void destroy() {
        if (socketManager != null) {
            socketManager.off("question:ask", this);
            socketManager.off("question:reply", this);
            socketManager.off("question:list", this);
            socketManager.off("question:audit", this);
        }
        listener = null;
        socketManager = null;
    }

    /**
     * 获取提问列表数据
     */
    public void getQuestionList(final String accountId) {
        ZalreRexLogger.i("获取提问列表数据");
        ApiService.getQuestionList(accountId, new BaseObserver<ResponseBody>() {
            @Override
            public void onNext(ResponseBody value) {
                try {
                    String strResponse = value.string();
                    JSONObject resultObject = new JSONObject(strResponse);
                    // Only code 0 is accepted; any other code or a missing data object delivers
                    // nothing.
                    if (resultObject.optInt("code") == 0) {
                        JSONObject dataJSONObject = resultObject.optJSONObject("data");
                        if (dataJSONObject != null) {
                            // data is an object keyed by question, each value holding one question
                            // and an optional answer array; the list gets each question followed
                            // by its answers, so the listener sees answers after their question.
                            Iterator<?> it = dataJSONObject.keys();
                            List<QuestionEntity> list = new ArrayList<>();
                            while (it.hasNext()) {
                                String key = it.next().toString();
                                if (key == null || "".equals(key)) {
                                    continue;
                                }
                                // getJSONObject throws when a value is not an object; the outer
                                // catch then abandons the response, and since delivery follows
                                // this loop, none of it is delivered.
                                JSONObject jsonObject = dataJSONObject.getJSONObject(key);
                                QuestionEntity entity = QuestionEntity.objectFromData(jsonObject);
                                fillAvatar(entity);
                                list.add(entity);
                                JSONArray answerArray = jsonObject.optJSONArray("answer");
                                boolean hasAnswer = false;
                                if (answerArray != null) {
                                    for (int num = 0; num < answerArray.length(); num++) {
                                        JSONObject questionObject = answerArray.getJSONObject(num);
                                        if (questionObject != null) {
                                            QuestionEntity answerEntity = QuestionEntity.objectFromData(questionObject);
                                            fillAvatar(answerEntity);
                                            list.add(answerEntity);
                                            hasAnswer = true;
                                        }
                                    }
                                    // Set only when an answer array exists: true once it holds a
                                    // non-null object, false for an empty array.
                                    entity.setHasAnswer(hasAnswer);
                                }

                            }
                            // An exception from the listener stops delivery of the remaining
                            // entries and is only logged.
                            try {
                                if (listener != null) {
                                    for (QuestionEntity entity : list) {
                                        ZalreRexLogger.d("HtDispatchQuestionListener.receiveQuestion()");
                                        questionIds.add(entity.getId());
                                        listener.receiveQuestion(entity);
                                    }
                                }
                                list.clear();
                            } catch (Exception e) {
                                e.printStackTrace();
                                ZalreRexLogger.e(e.getMessage());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ZalreRexLogger.e(e.getMessage());
                }
            }
        });
    }

    /**
     * Emits question:ask with the text under msg and lets the ack decide the outcome. A non-zero
     * code fails with the ack's msg, or emit failed when it is absent. Code 0 succeeds with the
     * whole ack and then dispatches the question in data, so the listener also sees the user's own
     * question. A null callback, or a first ack element that is not a JSONObject, skips all of
     * this.
     */
    public void send(String content, final Callback callback) {
        JSONObject object = new JSONObject();
        try {
            object.put("msg", content);
            socketManager.emit("question:ask", object, new Ack() {
                @Override
                public void call(final Object... args) {
                    if (callback == null) return;
                    if (args == null || args.length < 0) return;
                    TaskExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (args.length > 0) {
                                if (args[0] instanceof JSONObject) {
                                    JSONObject result = (JSONObject) args[0];
                                    int code = result.optInt("code");
                                    if (code != 0) {
                                        String msg = result.optString("msg", "emit failed");
                                        callback.failed(msg);
                                        return;
                                    }
                                    callback.success(args[0]);
                                    JSONObject questionObject = result.optJSONObject("data");
                                    if (questionObject != null) {
                                        dispatchQuestion(questionObject);
                                    }
                                }
                            }
                        }
                    });

                }
            });
        } catch (Throwable e) {
            // Any throwable from building the payload or emitting, including after destroy has
            // nulled socketManager, goes to callback.failed.
            e.printStackTrace();
            if (callback != null) callback.failed(e.getMessage());
        }
    }


    /**
     * 提问信息监听器
     */
    public void setHtDispatchQuestionListener(HtDispatchQuestionListener listener) {
        this.listener = listener;
    }

    /**
     * Sets an avatar only when the entity has none, built by PlayerUtils.getAvatarUrl from getA(),
     * xid and role plus the configured host and default avatar; a null entity is ignored.
     */
    static void fillAvatar(QuestionEntity entity) {
        if (entity == null) return;
        if (TextUtils.isEmpty(entity.getAvatar())) {
            entity.setAvatar(PlayerUtils.getAvatarUrl(entity.getA(), entity.getXid(), entity.getRole(), MtConfig.avatarHost, MtConfig.defaultAvatar));
        }
    }
}
