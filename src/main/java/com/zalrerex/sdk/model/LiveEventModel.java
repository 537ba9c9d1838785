/*
 * Fetches live votes or room broadcast events and passes the reply JSON to a callback as a string.
 * When isStartClass is set, ids are tracked in the shared HtGlobal.voteIdAndBroadcastIdSet. A
 * reply seen while that set is empty only records its ids. Later replies drop entries whose id is
 * already recorded and record new ones, so the callback sees only unseen items. getVotes and
 * getBroadcasts are thin wrappers that pick the type.
 */
package com.zalrerex.sdk.model;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.annotation.NonNull;

import com.zalrerex.sdk.config.HtGlobal;
import com.zalrerex.sdk.event.Callback;
import com.zalrerex.sdk.http.ApiService;
import com.zalrerex.sdk.http.BaseObserver;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveEventModel {

    /**
     * Created eagerly, so getInstance returns this shared object.
     */
    private static LiveEventModel instance = new LiveEventModel();
    public static final String TYPE_ROOMEVENT = "roomevent";
    public static final String TYPE_VOTE = "vote";

    public static LiveEventModel getInstance() {
        if (null == instance) {
            synchronized (LiveEventModel.class) {
                if (null == instance) {
                    instance = new LiveEventModel();
                }
            }
        }
        return instance;
    }

    public final static int NEWDATATIME = 0;//最新数据
    public final static int ALLDATATIME = -1;//全部数据

    public void getVotes(boolean isStartClass, String token, int timeStamp, @NonNull final Callback callback) {
        getLiveEvents(TYPE_VOTE, isStartClass, token, timeStamp, callback);

    }

    /**
     * Network errors go to failed with the exception message.
     */
    public void getLiveEvents(final String type, final boolean isStartClass, String token, int timeStamp, @NonNull final Callback callback) {
        ApiService.getLiveEvents(type, token, timeStamp, new BaseObserver<ResponseBody>() {
            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    callback.failed(e.getMessage());
                }
            }

            // A non-zero code still reaches success with the reply unchanged. With isStartClass
            // set, a type other than vote or roomevent produces no callback at all.
            @Override
            @TargetApi(19)
            public void onNext(ResponseBody responseBody) {
                try {
                    String body = responseBody.string();
                    JSONObject jsonObject = new JSONObject(body);
                    JSONArray array;
                    // index stays 0, so the branch tests below ask whether the id set is empty.
                    int index = 0;
                    if (isStartClass) {
                        if (TYPE_VOTE.equals(type)) {
                            if (jsonObject.optInt("code") == 0) {
                                // A reply missing data or votes throws on this lookup or the
                                // length call and ends in failed.
                                array = jsonObject.optJSONObject("data").optJSONArray("votes");
                                // The set is shared with broadcasts, so once broadcast ids are
                                // recorded even the first vote reply takes the filtering branch.
                                if (index == HtGlobal.voteIdAndBroadcastIdSet.size()) {//初始状态
                                    for (int i = index; i < array.length(); i++) {
                                        JSONObject jsonObjectI = array.optJSONObject(i);
                                        String voteId = jsonObjectI.optString("vid");
                                        HtGlobal.voteIdAndBroadcastIdSet.add(voteId);
                                    }
                                } else {
                                    // Example: set {a,b} and votes [a,c,b]. At i=0, a is removed
                                    // and i steps back; c is new and added; then b is removed,
                                    // leaving [c] and set {a,b,c}.
                                    for (int i = index; i < array.length(); i++) {
                                        JSONObject jsonObjectI = array.optJSONObject(i);
                                        String voteId = jsonObjectI.optString("vid");
                                        if (HtGlobal.voteIdAndBroadcastIdSet.contains(voteId)) {//包含id
                                            // Below API 19 nothing is removed and i is not stepped
                                            // back, so seen items stay in the reply.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                                array.remove(i);
                                                i--;
                                            }
                                        } else {//新的id
                                            HtGlobal.voteIdAndBroadcastIdSet.add(voteId);
                                        }
                                    }
                                }
                            }
                            if (callback != null) {
                                // jsonObject holds the filtered array in place, so the serialized
                                // whole reply carries the removals.
                                callback.success(jsonObject.toString());
                            }
                        } else if (TYPE_ROOMEVENT.equals(type)) {
                            //判断code是否正确
                            if (jsonObject.optInt("code") == 0) {
                                //获取数据
                                array = jsonObject.optJSONObject("data").optJSONArray("events");
                                if (index == HtGlobal.voteIdAndBroadcastIdSet.size()) {//初始状态
                                    for (int i = index; i < array.length(); i++) {
                                        JSONObject jsonObjectI = array.optJSONObject(i);
                                        // Event ids come from args.uniqid. An event without args
                                        // makes optJSONObject return null, and the call throws
                                        // into the catch, which reports through failed.
                                        String eventId = jsonObjectI.optJSONObject("args").optString("uniqid");
                                        HtGlobal.voteIdAndBroadcastIdSet.add(eventId);
                                    }
                                } else {
                                    for (int i = index; i < array.length(); i++) {
                                        JSONObject jsonObjectI = array.optJSONObject(i);
                                        String eventId = jsonObjectI.optJSONObject("args").optString("uniqid");
                                        if (HtGlobal.voteIdAndBroadcastIdSet.contains(eventId)) {//包含id
                                            // As in the vote branch, JSONArray.remove needs API 19.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                                array.remove(i);
                                                //调整游标
                                                i--;
                                            }
                                        } else {//新的id
                                            HtGlobal.voteIdAndBroadcastIdSet.add(eventId);
                                        }
                                    }
                                }
                            }
                            if (callback != null) {
                                callback.success(jsonObject.toString());
                            }
                        }
                    } else {
                        // Outside a started class the reply passes through unfiltered and the id
                        // set is untouched.
                        if (callback != null) {
                            callback.success(jsonObject.toString());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.failed(e.getMessage());
                    }
                }
            }
        });

    }

    /**
     * 获取广播
     *
     * @param callback 回调
     */
    public void getBroadcasts(boolean isStartClass, String token, int timeStamp, @NonNull final Callback callback) {
        getLiveEvents(TYPE_ROOMEVENT, isStartClass, token, timeStamp, callback);

    }
}
