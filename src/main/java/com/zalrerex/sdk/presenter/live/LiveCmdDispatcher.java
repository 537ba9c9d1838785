/*
 * Routes live-session command JSON either to immediate handling or through a delay queue.
 * receiverCmd parses text and stamps and queues delayed commands, while "start" and undelayed ones
 * go straight to dispatchCmd. dispatchCmd runs each command on TaskExecutor: "start" begins the
 * live session and the polling timer, "stop" releases the queue and timer, and other commands go
 * to the video or whiteboard parser. The timer runs on the main looper every 500 ms and releases
 * queued commands once the player time plus initDelayTime reaches their "st", or once they have
 * waited longer than maxDelaySeconds.
 */
package com.zalrerex.sdk.presenter.live;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zalrerex.sdk.HtSdk;
import com.zalrerex.sdk.event.LiveOperatorsDispatcher;
import com.zalrerex.sdk.log.ZalreRexLogger;
import com.zalrerex.sdk.presenter.VideoCmdParser;
import com.zalrerex.sdk.presenter.WhiteboardCmdParser;
import com.zalrerex.utils.TaskExecutor;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

public class LiveCmdDispatcher {
    //消息队列
    private ConcurrentLinkedQueue<JSONObject> cmdQueue;
    private static String TAG = LiveCmdDispatcher.class.getName();
    WhiteboardCmdParser whiteboardCmdParser;
    VideoCmdParser videoCmdParser;
    LiveOperatorsDispatcher liveOperatorsDispatcher;

    Handler timerHandler;
    private int maxDelaySeconds = 10;
    /**
     * Added to the player's current time when testing a queued command's "st"; release resets it
     * to 0.
     */
    private float initDelayTime = 0;

    public LiveCmdDispatcher(LiveOperatorsDispatcher liveOperatorsDispatcher, VideoCmdParser videoCmdParser, WhiteboardCmdParser whiteboardCmdParser) {
        ZalreRexLogger.i("初始化LiveCmdDispatcher");
        this.videoCmdParser = videoCmdParser;
        this.whiteboardCmdParser = whiteboardCmdParser;
        cmdQueue = new ConcurrentLinkedQueue<>();
        this.liveOperatorsDispatcher = liveOperatorsDispatcher;
    }

    public void dispatchCmd(final JSONObject cmd) {
        if (cmd == null) {
            return;
        }

        // optString gives an empty string when "t" is absent, so the equals calls below never
        // receive null.
        final String t = cmd.optString("t");
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (t.equals("start")) {
                    liveOperatorsDispatcher.liveStart();
                    timerOn();
                } else if (t.equals("stop")) {
                    // Clearing the queue and timer before liveStop keeps stale queued commands
                    // from being dispatched after the stop.
                    release();
                    liveOperatorsDispatcher.liveStop();
                } else if (videoCmdParser != null && videoCmdParser.isVideoCmd(cmd)) {
                    videoCmdParser.parse(cmd);
                } else if (whiteboardCmdParser != null && whiteboardCmdParser.isWhiteboardCmd(cmd)) {
                    whiteboardCmdParser.parse(cmd);
                }

            }
        });
    }

    /**
     * 添加消息,并解析
     *
     * @param isDelay true:有延迟加入队列  false:无延迟
     */
    public void receiverCmd(String message, boolean isDelay) {
        ZalreRexLogger.d("接收的指令:" + message);
        try {
            if (TextUtils.isEmpty(message)) {
                return;
            }

            JSONObject json = new JSONObject(message);
            String type = json.optString("t");
            // 添加接收时间
            if (isDelay && !TextUtils.isEmpty(type) && !type.equals("103") && !type.equals("start")) {
                json.put("receiveTime", System.currentTimeMillis());
                cmdQueue.add(json);
            } else {
                dispatchCmd(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ZalreRexLogger.e(e.getMessage());
        }
    }

    public void receiverCmd(JSONObject json, boolean isDelay) {
    }

    public void release() {
        initDelayTime = 0;
        if (cmdQueue != null) {
            cmdQueue.clear();
        }
        timerOff();
    }

    public void setInitAndMaxDelayTime(float initDelayTime, int maxDelaySeconds) {
        this.initDelayTime = initDelayTime;
        this.maxDelaySeconds = maxDelaySeconds;
    }

    /**
     * 关闭定时器
     */
    public void timerOff() {
        if (timerHandler != null) {
            timerHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 打开定时器
     */
    public void timerOn() {
        if (timerHandler == null) {
            timerHandler = new Handler(Looper.getMainLooper());
        }
        // Removing pending callbacks first keeps a repeated start from running two polling loops.
        timerOff();
        timerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateCmdByTime();
                // Reposting itself makes the runnable repeat every 500 ms until timerOff removes
                // it.
                timerHandler.postDelayed(this, 500);
            }
        }, 500);
    }

    /**
     * 轮询更新指令
     */
    public void updateCmdByTime() {
        long videoTime = HtSdk.getInstance().getVideoCurrentTime();

        for (int i = 0; i < cmdQueue.size(); i++) {
            JSONObject cmd = cmdQueue.peek();
            // A missing "st" becomes 0, which lets the command dispatch on the next tick when the
            // player time and offset are not negative.
            double st = Double.parseDouble(cmd.optString("st", "0"));
            double receiveTime = cmd.optLong("receiveTime", 0);


            // 毫秒转秒
            if (st <= videoTime + initDelayTime ||
                    (System.currentTimeMillis() - receiveTime) / 1000.0 > maxDelaySeconds) {
                dispatchCmd(cmd);
                cmdQueue.poll();
            } else {
                break;
            }
        }
    }
}
