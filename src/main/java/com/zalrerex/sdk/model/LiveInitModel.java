/*
 * Requests live-room initialization with a token and turns the JSON reply into a LiveInitInfo with
 * a nested RoomInfo, then hands the result to an OnLiveInitCallback. ApiService calls either
 * onError or onNext on an anonymous BaseObserver. onNext reads the body and checks the numeric
 * code. On code 0 it walks the reply section by section, each section optional, and fills initInfo
 * directly or fills roomInfo for room and user fields. Every failure path ends in onInitFail,
 * mostly with code 10006, and a null callback makes the request silent.
 */
package com.zalrerex.sdk.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalrerex.sdk.http.ApiService;
import com.zalrerex.sdk.http.BaseObserver;
import com.zalrerex.sdk.log.ZalreRexLogger;
import com.zalrerex.sdk.module.BroadcastEntity;
import com.zalrerex.sdk.module.ExtBean;
import com.zalrerex.sdk.module.InitDataBean;
import com.zalrerex.sdk.module.LiveInitInfo;
import com.zalrerex.sdk.module.ModuleConfig;
import com.zalrerex.sdk.module.NoticeEntity;
import com.zalrerex.sdk.module.RollEntity;
import com.zalrerex.sdk.module.RoomInfo;
import com.zalrerex.sdk.module.User;
import com.zalrerex.sdk.module.VodLiveBean;
import com.zalrerex.sdk.module.ZhuBo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.ResponseBody;

/**
 * Holds no state: each init call builds its own Gson, LiveInitInfo and RoomInfo, so concurrent
 * calls share no parsed data.
 */
public class LiveInitModel {
    public void init(String token, final OnLiveInitCallback callback) {
        ApiService.requestLiveInit(token, new BaseObserver<ResponseBody>() {

            @Override
            public void onError(Throwable e) {
                // A transport failure is reported as 10006 with the throwable's message, which can
                // be null.
                if (callback != null) {
                    callback.onInitFail(10006, e.getMessage());
                }
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    // Reading the body happens outside the inner try. If string() throws, the
                    // outer catch logs the exception and sends a fixed message instead of the
                    // exception text.
                    String data = responseBody.string();
                    // With a null callback the body is still read but never parsed.
                    if (callback != null) {
                        if (TextUtils.isEmpty(data)) {
                            callback.onInitFail(10006, "请求失败");
                            return;
                        }

                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            // A missing code becomes -1, so it falls to the generic failure branch
                            // below.
                            int code = jsonObject.optInt("code", -1);
                            if (code == 0) {
                                // The sections below reuse the shared array and obj variables and
                                // reassign them before each read. Their order matters only for
                                // roomInfo's action and title, which the course section may
                                // overwrite.
                                Gson gson = new Gson();
                                JSONArray array;
                                // This type is used for the websocket list only; hostGroup needs
                                // its own nested type below.
                                Type type = new TypeToken<List<String>>() {
                                }.getType();
                                LiveInitInfo initInfo = new LiveInitInfo();
                                RoomInfo roomInfo = new RoomInfo();

                                array = jsonObject.optJSONArray("websocket");
                                if (array != null) {
                                    initInfo.setWebsocket(gson.<List<String>>fromJson(array.toString(), type));
                                }

                                JSONObject obj = jsonObject.optJSONObject("live");
                                if (obj != null) {
                                    initInfo.setDuration(obj.optLong("duration"));
                                }
                                JSONObject extObject = jsonObject.optJSONObject("ext");
                                if (extObject != null) {
                                    initInfo.setExt(gson.fromJson(extObject.toString(), ExtBean.class));
                                }
                                array = jsonObject.optJSONArray("hostGroup");
                                if (array != null) {
                                    Type hostGroupType = new TypeToken<List<List<String>>>() {
                                    }.getType();
                                    // hostGroup is a list of lists, for example [["a","b"],["c"]],
                                    // so it cannot reuse the flat List<String> type.
                                    initInfo.setHostGroup(gson.<List<List<String>>>fromJson(array.toString(), hostGroupType));
                                }

                                array = jsonObject.optJSONArray("initEvent");
                                if (array != null) {
                                    List<BroadcastEntity> initList = new ArrayList<>();
                                    for (int i = 0; i < array.length(); i++) {
                                        // An entry that is not an object makes obj null here, so
                                        // the next call throws and the inner catch reports
                                        // onInitFail with 10006.
                                        obj = array.optJSONObject(i);
                                        JSONObject args = obj.optJSONObject("args");
                                        // Entries without args are skipped, so the list can be
                                        // shorter than initEvent. An empty array still sets an
                                        // empty list.
                                        if (args != null) {
                                            BroadcastEntity entity = BroadcastEntity.objectFromData(args.toString());
                                            initList.add(entity);
                                        }
                                    }
                                    initInfo.setBroadcastList(initList);
                                }
                                initInfo.setAppHost(jsonObject.optString("appHost"));
                                initInfo.setCmdDelay(jsonObject.optInt("cmdDelay"));
                                // A missing heartbeatInterval falls back to 180, while a missing
                                // cmdDelay becomes 0 and a missing appHost an empty string.
                                initInfo.setHeartbeatInterval(jsonObject.optInt("heartbeatInterval", 180));

                                //房间及用户参数
                                obj = jsonObject.optJSONObject("InitData");
                                if (obj != null) {
                                    // InitData sets action and title first. An empty title is
                                    // replaced with a fixed placeholder text, which a non-empty
                                    // course_name later overrides.
                                    InitDataBean initDataBean = gson.fromJson(obj.toString(), InitDataBean.class);
                                    if (initDataBean != null) {
                                        initInfo.setInitData(initDataBean);
                                        roomInfo.setAction(initDataBean.getAction());
                                        roomInfo.setLiveTitle(TextUtils.isEmpty(initDataBean.getTitle()) ? "直播未开始" : initDataBean.getTitle());
                                    }
                                }

                                //flower config
                                obj = jsonObject.optJSONObject("flower");
                                // The flower settings apply only when the nested code reads as 0.
                                // Because optInt defaults to 0, a flower object with no code key
                                // also passes.
                                if ((obj != null) && (obj.optInt("code") == 0)) {
                                    obj = obj.optJSONObject("data");
                                    if (obj != null) {
                                        initInfo.setFlowerTimeInterval(obj.optInt("time_interval"), 0);
                                        initInfo.setFlowerAmount(obj.optInt("amount", 0));
                                    }
                                }

                                //user
                                obj = jsonObject.optJSONObject("user");
                                if (obj != null) {
                                    User user = gson.fromJson(obj.toString(), User.class);
                                    if (user != null) {
                                        roomInfo.setUser(user);
                                        // roomid is read as text from the same user object,
                                        // separately from whatever Gson mapped into User.
                                        JSONObject userObj = jsonObject.optJSONObject("user");
                                        roomInfo.setRoomid(userObj.optString("roomid"));
                                    }
                                }

                                //zhubo
                                obj = jsonObject.optJSONObject("zhuBo");
                                if (obj != null) {
                                    roomInfo.setZhuBo(gson.fromJson(obj.toString(), ZhuBo.class));
                                }

                                //announce
                                obj = jsonObject.optJSONObject("announce");
                                // roll and notice are independent: either may be present alone,
                                // and a missing announce object skips both.
                                JSONObject annObj = obj == null ? null : obj.optJSONObject("roll");
                                if (annObj != null) {
                                    roomInfo.setRollEntity(gson.fromJson(annObj.toString(), RollEntity.class));
                                }
                                annObj = obj == null ? null : obj.optJSONObject("notice");
                                if (annObj != null) {
                                    roomInfo.setNoticeEntity(gson.fromJson(annObj.toString(), NoticeEntity.class));
                                }

                                //course
                                obj = jsonObject.optJSONObject("course");
                                if (obj != null) {
                                    // This section runs after InitData, so a non-empty course
                                    // action or course_name wins. For example, an empty InitData
                                    // title with course_name "Math" ends as "Math", not the
                                    // placeholder.
                                    annObj = obj.optJSONObject("vodLive");
                                    if (annObj != null) {
                                        initInfo.setVodLiveBean(VodLiveBean.objectFromData(annObj.toString()));
                                    }
                                    annObj = obj.optJSONObject("info");
                                    if (annObj != null) {
                                        String action = annObj.optString("action");
                                        if (!TextUtils.isEmpty(action)) {
                                            roomInfo.setAction(action);
                                        }

                                        String courseName = annObj.optString("course_name");
                                        if (!TextUtils.isEmpty(courseName)) {
                                            roomInfo.setLiveTitle(courseName);
                                        }
                                    }
                                }

                                //room
                                obj = jsonObject.optJSONObject("room");
                                if (obj != null) {
                                    annObj = obj.optJSONObject("chat");
                                    if (annObj != null) {
                                        // disableall defaults to 0 when the chat object lacks the
                                        // key.
                                        roomInfo.setDisableall(annObj.optInt("disableall", 0));
                                    }
                                }

                                if (roomInfo != null) {
                                    initInfo.setRoomInfo(roomInfo);
                                }

                                // A missing "modules" object gives no module config.
                                ModuleConfig moduleConfig = ModuleConfig.objectFromData(jsonObject.optString("modules"));
                                initInfo.setModuleConfig(moduleConfig);

                                // onInitSuccess may throw. Its exceptions reach the inner catch,
                                // so the callback can then also receive onInitFail with 10006.
                                callback.onInitSuccess(initInfo);
                            } else if (code == 1262) {
                                // For code 1262 the whole reply JSON is passed as the message
                                // instead of a msg field, so the caller can read any extra keys.
                                callback.onInitFail(code, jsonObject.toString());
                            } else {
                                // Any other non-zero code uses the reply's msg field, or a fixed
                                // failure text when msg is absent.
                                String msg = jsonObject.optString("msg", "请求失败");
                                callback.onInitFail(code, msg);
                            }
                        } catch (Exception e) {
                            callback.onInitFail(10006, e.getMessage());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ZalreRexLogger.e(null, e);

                    if (callback != null) {
                        callback.onInitFail(10006, "请求异常!");
                    }
                }
            }
        });
    }

    /**
     * 直播初始化请求结果回调
     */
    public interface OnLiveInitCallback {
        /**
         * 请求成功
         *
         * @param data
         */
        void onInitSuccess(LiveInitInfo data) throws IllegalAccessException, InstantiationException;

        /**
         * 请求失败
         *
         * @param errorCode 错误码
         * @param msg       错误信息
         */
        void onInitFail(int errorCode, String msg);
    }
}
