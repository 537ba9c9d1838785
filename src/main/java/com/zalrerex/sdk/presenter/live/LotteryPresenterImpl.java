/*
 * Turns the socket lottery signals into callbacks on an HtLotteryListener. The constructor
 * subscribes this instance to the start and stop events on the SocketManager singleton, and
 * destroy unsubscribes it. Each incoming message is read for its cmd, and entries without an args
 * object are skipped.
 */
package com.zalrerex.sdk.presenter.live;

import android.content.Context;

import com.zalrerex.sdk.event.HtLotteryListener;
import com.zalrerex.sdk.log.ZalreRexLogger;
import com.zalrerex.sdk.module.LotteryResult;
import com.zalrerex.sdk.socket.SocketManager;

import io.socket.emitter.Emitter;

import java.lang.ref.SoftReference;

import org.json.JSONObject;

/**
 * 处理抽奖信令触发
 */

public class LotteryPresenterImpl implements Emitter.Listener {
    private SoftReference<Context> contextRef;
    private SocketManager socketManager;
    private HtLotteryListener lotteryListener;

    public LotteryPresenterImpl(Context context) {
        // Keeps only the application context, held softly, so an Activity passed in is not
        // retained.
        contextRef = new SoftReference<>(context.getApplicationContext());
        socketManager = SocketManager.getInstance();
        if (null != socketManager) {
            socketManager.on("lottery:start", this);
            socketManager.on("lottery:stop", this);
        }
    }

    @Override
    public void call(Object... args) {
        if (args == null || args.length == 0) return;
        for (int i = 0; i < args.length; i++) {
            // Each argument is cast to JSONObject, so any other type throws a ClassCastException.
            JSONObject json = (JSONObject) args[i];
            String cmd = json.optString("cmd");
            JSONObject argsJson = json.optJSONObject("args");
            if (argsJson == null) continue;
            if (cmd.equals("lottery:start")) {//开始抽奖
                lotteryStart(argsJson);
            } else if (cmd.equals("lottery:stop")) {//抽奖结束
                lotteryStop(argsJson);
            }
        }
    }

    public void lotteryStart(JSONObject json) {
        // The payload is not read; a start only notifies the listener.
        if (lotteryListener != null) {
            ZalreRexLogger.d("HtLotteryListener.lotteryStart()");
            lotteryListener.lotteryStart();
        }
    }

    public void lotteryStop(JSONObject json) {
        LotteryResult lotteryResult = LotteryResult.objectFromData(json.toString());
        // An empty or missing winner list is not forwarded, so the listener only sees draws with
        // at least one result.
        if (lotteryListener != null && lotteryResult.getResult() != null && lotteryResult.getResult().size() > 0) {
            ZalreRexLogger.d("HtLotteryListener.lotteryStop()");
            lotteryListener.lotteryStop(lotteryResult);
        }
    }

    public void destroy() {
        if (null != socketManager) {
            socketManager.off("lottery:start", this);
            socketManager.off("lottery:stop", this);
        }
        lotteryListener = null;
        socketManager = null;
        if (contextRef != null) {
            contextRef.clear();
        }

        contextRef = null;
    }

    public void setHtLotteryListener(HtLotteryListener listener) {
        lotteryListener = listener;
    }
}
