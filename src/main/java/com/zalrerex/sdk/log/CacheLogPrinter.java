/*
 * Buffers log entries as LogInfo objects and flushes them as one JSON array through the subclass's
 * commitLog(String). A flush happens when the buffer reaches handlerConfig.queueSize, when a
 * main-thread CountDownTimer of handlerConfig.queueTime seconds finishes, or on release.
 * isStartTimer marks a timer as running or scheduled, so only the first entry after a flush starts
 * one; commit and stopTimer clear it.
 */
package com.zalrerex.sdk.log;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalrerex.sdk.HtSdk;
import com.zalrerex.sdk.config.MtConfig;
import com.zalrerex.sdk.consts.MtConsts;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @Description 可以批量输出日志的类
 */

public abstract class CacheLogPrinter extends BaseLogPrinter {
    /**日志列队*/
    protected List<LogInfo> logList = new CopyOnWriteArrayList<>();
    protected CountDownTimer countDownTimer;
    /**是否已启动倒计时*/
    protected AtomicBoolean isStartTimer = new AtomicBoolean(false);

    public CacheLogPrinter(LogConfig logConfig) {
        super(logConfig);
    }

    /**上报数据*/
    public synchronized void commit() {
        stopTimer();
        if(logList.size() == 0) {
            return;
        }
        Gson gson = new GsonBuilder().create();
        String commitData;
        synchronized (logList) {
            commitData = gson.toJson(logList);
            logList.clear();//清理 掉
        }
        //上传数据
        if(!TextUtils.isEmpty(commitData)) {
            commitLog(commitData);
        }
    }

    /**
     * 提交日志给子类
     * @param logInfo
     */
    public synchronized void commit(LogInfo logInfo) {
        // Hands one entry straight to the subclass, without buffering it or touching the timer.
        commitLog(logInfo);
    }

    /**
     * 上报日志
     * @param logData
     */
    protected abstract void commitLog(String logData);

    /**
     * 提交单条日志
     * @param logData
     */
    protected abstract void commitLog(LogInfo logData);

    @Override
    protected synchronized void printLog(int logType, String msg, StackTraceElement element) {
        LogInfo logInfo = new LogInfo();
        // A channel of 0 in the config falls back to MtConsts.CHANNEL.
        logInfo.channel = logConfig.channel == 0 ? MtConsts.CHANNEL : logConfig.channel;
        //日志类型
        logInfo.level = logType;
        //类
        logInfo.className = element.getClassName();
        logInfo.func = element.getMethodName();
        //行
        logInfo.line = element.getLineNumber();
        //内容
        logInfo.content = msg;
        //时间
        logInfo.timestamp = System.currentTimeMillis() / 1000;
        //userId
        logInfo.userID = logConfig.user != null ? logConfig.user.uid : "";
        //房间id
        logInfo.rid = logConfig.user != null ? logConfig.user.roomid : 0;
        logInfo.cid = MtConfig.cid;
        // With no user in the config, pid here, like rid above, is 0 and userID is empty.
        logInfo.pid = logConfig.user != null ? logConfig.user.pid : 0;
        logInfo.sdkVersion = HtSdk.VERSION;
        logInfo.appVersion = MtConsts.appVersion;
        logInfo.uuid = MtConsts.uuid;
        logInfo.appName = MtConsts.packageName;
        logList.add(logInfo);
        //队列超过最大数量就上报
        if (logList.size() >= logConfig.handlerConfig.queueSize) {
            // Example: with queueSize 20 the twentieth buffered entry triggers commit; a queueSize
            // of 0 or less makes every entry commit at once.
            commit();//上报 清空
        } else if(logList.size() > 0 && !isStartTimer.get()){
            // Only the first entry after an empty buffer or a flush starts the countdown, since
            // isStartTimer stays true until the timer fires or is stopped.
            startTimer();
        }
    }

    @Override
    public void release() {
        if(logList != null && logList.size() > 0) {
            commit();
        }
        // After release, log returns early because logConfig is null, so printLog never reaches
        // the nulled list.
        logList = null;
        isStartTimer.set(false);
        super.release();
    }

    protected synchronized void startTimer() {
        // queueTime is in seconds, e.g. 5 gives a 5000 ms countdown.
        int timeMillis = logConfig.handlerConfig.queueTime * 1000;
        //多少秒后 调用一次提交
        if (Looper.myLooper() != Looper.getMainLooper()) {
            //子线程的Looper不会循环，倒计时交给主线程；其间已上报或释放则不再启动
            isStartTimer.set(true);
            new Handler(Looper.getMainLooper()).post(() -> {
                if (isStartTimer.get()) startTimer();
            });
            return;
        }
        if (countDownTimer != null) {
            stopTimer();
        }

        // The interval equals the total duration, so onTick has nothing to do and only onFinish
        // acts.
        countDownTimer = new CountDownTimer(timeMillis, timeMillis) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                countDownTimer = null;
                // commit calls stopTimer, which clears isStartTimer as well, so the next buffered
                // entry starts a new countdown.
                commit();
                isStartTimer.set(false);
            }
        };
        isStartTimer.set(true);
        countDownTimer.start();
    }

    protected synchronized void stopTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = null;
        isStartTimer.set(false);
    }
}
