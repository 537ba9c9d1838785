/*
 * Handles the result of the room-data request started by LiveManager.initLive and writes it into
 * that manager and into the static MtConfig and WhiteboardConfig fields. On success it sets up and
 * connects the socket, then either hands over to fakeLive for vod-live rooms or records the room
 * status, notifies operatorsDispatcher and replays stored step commands into cmdDispatcher.
 * Failures reach operatorsDispatcher.onInitFail, except a 1262 response whose data.action is
 * "stop", which counts as a successful init.
 */
package com.zalrerex.sdk.presenter.live;

import android.text.TextUtils;

import com.zalrerex.sdk.config.MtConfig;
import com.zalrerex.sdk.data.NetworkChecker;
import com.zalrerex.sdk.http.ApiService;
import com.zalrerex.sdk.log.ZalreRexLogger;
import com.zalrerex.sdk.model.LiveInitModel;
import com.zalrerex.sdk.module.ExtBean;
import com.zalrerex.sdk.module.LiveInitInfo;
import com.zalrerex.sdk.module.RoomInfo;
import com.zalrerex.sdk.whiteboard.config.WhiteboardConfig;

import java.lang.reflect.Field;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class LiveInitCallback implements LiveInitModel.OnLiveInitCallback {
    private LiveManager manager;
    LiveInitCallback(LiveManager liveManager) {
        this.manager = liveManager;
    }
    /**
     * 当请求失败须回调接口
     *
     * @param code 错误码，1262时从json串中解析具体信息
     * @param msg  错误信息
     */
    @Override
    public void onInitFail(int code, String msg) {
        // Only code 1262 with a JSON msg is parsed; for example
        // {"msg":"x","data":{"action":"stop"}} sets initLiveStatus to "stop" and reports success,
        // while the same body without that action reports failure with "x".
        if (code == 1262 && NetworkChecker.isJson(msg)) {
            ZalreRexLogger.i(String.format("code:%d,msg:%s", code, msg));
            try {
                JSONObject jsonObject = new JSONObject(msg);
                JSONObject jsonData = jsonObject.optJSONObject("data");
                String message = jsonObject.optString("msg", "数据加载失败");
                if (jsonData != null) {
                    String action = jsonData.optString("action");
                    if ("stop".equals(action)) {
                        manager.initLiveStatus = action;

                        // A stopped room still counts as initialised, so the listener can read the
                        // stop status through getInitLiveStatus.
                        if (manager.operatorsDispatcher != null) {
                            manager.operatorsDispatcher.onInitSuccess();
                        }
                        return;
                    }
                }
                //其他情况为加载失败
                if (manager.operatorsDispatcher != null) {
                    manager.operatorsDispatcher.onInitFail(message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ZalreRexLogger.e(msg, e);
                if (manager.operatorsDispatcher != null) {
                    manager.operatorsDispatcher.onInitFail("数据加载失败");
                }
            }
            return;
        }

        // Other codes, and a 1262 whose msg is not JSON, pass the raw msg to the listener.
        ZalreRexLogger.i(String.format("加载直播数据失败，code:%d,msg:%s", code, msg));


        if (manager.operatorsDispatcher != null) {
            manager.operatorsDispatcher.onInitFail(msg);
        }

    }

    /**
     * 数据初始化成功后回调接口
     *
     * @param liveInitInfo 各个模块初始化数据
     */
    @Override
    public void onInitSuccess(LiveInitInfo liveInitInfo) throws IllegalAccessException, InstantiationException {
        // roomInfo and its user are dereferenced without checks, so a response missing them throws
        // here before the socket is touched.
        ZalreRexLogger.i("加载直播数据成功");
        RoomInfo roomInfo = liveInitInfo.getRoomInfo();
        {
            MtConfig.roomInfoBean = roomInfo;
            MtConfig.hostGroup = liveInitInfo.getHostGroup();
            WhiteboardConfig.hostGroup = MtConfig.hostGroup;
            //apiservice接口对应不同的hostgroup
            ApiService.setHostGroup(liveInitInfo.getHostGroup());



            MtConfig.rid = "" + roomInfo.getUser().getRoomid();

            MtConfig.pid = roomInfo.getUser().getPid();
            MtConfig.xid = roomInfo.getUser().getXid();
            MtConfig.uid = roomInfo.getUser().getUid();
            MtConfig.sessionid = roomInfo.getUser().getSessionid();

            // ext is optional; without it MtConfig keeps whatever avatar host and default avatar
            // it held before.
            ExtBean extBean = liveInitInfo.getExt();
            if (extBean != null) {
                MtConfig.avatarHost = extBean.getAvatarHost();
                MtConfig.defaultAvatar = extBean.getDefaultAvatar();
            }
        }

        ZalreRexLogger.i("初始化socket");

        manager.initInfo = liveInitInfo;

        // sessionid and xid are read back from MtConfig, so they must be written above before the
        // socket is initialised, and the socket is initialised before connect is called.
        Map<String, String> map = new HashMap<>();
        map.put("sessionid", MtConfig.sessionid);
        map.put("xid", MtConfig.xid);
        manager.socketManager.init(manager.roomId, map, liveInitInfo.getWebsocket());

        ZalreRexLogger.i("连接socket");
        manager.socketManager.connect();


        manager.vodLiveBean = liveInitInfo.getVodLiveBean();

        // isVodLive equal to 1 sets playType to 3 and calls fakeLive, skipping the status copy,
        // delay setup, init notification and command replay of the else branch.
        if (manager.vodLiveBean != null && 1 == manager.vodLiveBean.isVodLive) {
            MtConfig.playType = 3;
            manager.fakeLive();
        } else {
            if (roomInfo != null) {
                manager.initLiveStatus = roomInfo.getAction();
            }

            if (manager.cmdDispatcher != null) {
                manager.cmdDispatcher.setInitAndMaxDelayTime(liveInitInfo.getDuration(), liveInitInfo.getCmdDelay());
            }

            if (manager.operatorsDispatcher != null) {
                manager.operatorsDispatcher.onInitSuccess();
            }

            //如果当前正在直播
            if (liveInitInfo.getInitData().getAction().equals("start")) {
                ZalreRexLogger.i("发送开始直播指令");
                //加载指令数据
                Field[] fields = liveInitInfo.getInitData().getClass().getDeclaredFields();
                for (int i = 0; i < fields.length; i++) {
                    Field f = fields[i];
                    f.setAccessible(true);
                    if (f.getName().contains("step")) {
                        String value = (String) f.get(liveInitInfo.getInitData());
                        if (!TextUtils.isEmpty(value)) {
                            // 将指令中的hd标记由f改为t
                            if (value.contains("\"hd\":\"f\"")) {
                                value = value.replace("\"hd\":\"f\"", "\"hd\":\"t\"");
                            }
                            // For example a stored step {"hd":"f","x":1} reaches the dispatcher as
                            // {"hd":"t","x":1}, passed with false as the second argument.
                            manager.cmdDispatcher.receiverCmd(value, false);
                        }
                    }
                }
            }
        }

        // Flower total and broadcast list are applied on both the vod-live and the live path.
        if (manager.flowerPresenter != null) {
            manager.flowerPresenter.initTotalFlowerNum(liveInitInfo.getFlowerAmount());
        }
        if (manager.broadcastPresenter != null) {
            manager.broadcastPresenter.sendBroadcasts(liveInitInfo.getBroadcastList());
        }
    }
}
