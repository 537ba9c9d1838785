/*
 * Handles sending flowers and a local nine-minute countdown. Incoming "flower:send" socket events
 * from other users get an avatar filled in when missing and are passed to
 * HtDispatchFlowerListener.sendFlowerSuccess as a JSON string. sendFlower calls
 * ApiService.sendFlower: a code 0 reply starts the timer and reports success, and code 15000
 * reports the server's left_time. The timer updates leftTime every second, and sendFlower reads it
 * to refuse a request while more than 360 seconds remain, which covers the first three minutes
 * after a successful send.
 */
package com.zalrerex.sdk.presenter.live;

import android.os.CountDownTimer;
import android.text.TextUtils;

import com.zalrerex.media.player.util.PlayerUtils;
import com.zalrerex.sdk.config.MtConfig;
import com.zalrerex.sdk.event.HtDispatchFlowerListener;
import com.zalrerex.sdk.http.ApiService;
import com.zalrerex.sdk.http.BaseObserver;
import com.zalrerex.sdk.log.ZalreRexLogger;
import com.zalrerex.sdk.socket.SocketManager;
import com.zalrerex.utils.TaskExecutor;

import io.socket.emitter.Emitter;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class FlowerPresenterImpl implements Emitter.Listener {
    private CountDownTimer timer;
    HtDispatchFlowerListener listener;
    /**
     * Seconds left on the countdown. onTick sets it, onFinish resets it to 0, and it is 0 before
     * any timer runs.
     */
    long leftTime = 0;
    private SocketManager socketManager = null;

    public FlowerPresenterImpl() {
        socketManager = SocketManager.getInstance();
        if(socketManager != null){
            socketManager.on("flower:send", this);
        }
    }

    @Override
    public void call(Object... args) {
        if(args == null || args.length == 0) return;
        for(int i = 0; i < args.length; i++){
            JSONObject object = (JSONObject) args[i];
            final String cmd = object.optString("cmd");
            final JSONObject data = object.optJSONObject("args");
            if(data == null) continue;
            // With no listener set, this return abandons all remaining arguments, not just this
            // one. The own-flower check below does the same.
            if(listener == null) return;
            int xid = data.optInt("xid");
            // 忽略自己送的花
            if(!TextUtils.isEmpty(MtConfig.xid) && MtConfig.xid.equals(String.valueOf(xid))){
                return;
            }
            if(TextUtils.isEmpty(data.optString("avatar"))){
                // A missing a defaults to 0 and a missing role to "user" when building the avatar
                // URL.
                String avatar = PlayerUtils.getAvatarUrl(data.optInt("a", 0), xid, data.optString("role", "user"), MtConfig.avatarHost, MtConfig.defaultAvatar);
                try {
                    data.put("avatar", avatar);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ZalreRexLogger.e(e.getMessage());
                }
            }

            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if(cmd.equals("flower:send")){
                        ZalreRexLogger.d("HtDispatchFlowerListener.sendFlowerSuccess");
                        if(listener != null){
                            listener.sendFlowerSuccess(data.toString());
                        }
                    }
                }
            });
        }
    }

    /**
     * Cancelling the timer stops further leftTime updates and setFlowerNum calls after teardown.
     */
    public void destroy(){
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (socketManager != null) {
            socketManager.off("flower:send", this);
        }
        listener = null;
        socketManager = null;
    }

    //初始化总送花数量
    public void initTotalFlowerNum(int sendTotal) {
        if (listener != null) {
            listener.setFlowerNum(sendTotal);
        }
    }

    //发送送花
    public void sendFlower(){
        // For example, leftTime 500 tells the listener 140 seconds remain. At 360 or less the
        // request proceeds. With no listener set, the request is sent regardless of leftTime.
        if(leftTime > 360 && listener != null){
            ZalreRexLogger.e("还有没有获取到一朵花");
            listener.setFlowerLeftTime((int)(leftTime - 360));
            return;
        }
        ZalreRexLogger.i("发送送花消息");
        ApiService.sendFlower(MtConfig.token, new BaseObserver<ResponseBody>() {
            @Override
            public void onError(Throwable e) {
                ZalreRexLogger.e(null, e);
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                if(responseBody == null){
                    return;
                }
                try {
                    String json = responseBody.string();
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.optInt("code", -1);
                    final JSONObject data = jsonObject.optJSONObject("data");
                    // A reply without a "data" object is ignored, even when its code is 15000 or
                    // 0.
                    if(data == null){
                        return;
                    }
                    if(code == 15000){
                        // The server's wait time in seconds. It defaults to 180 when absent.
                        int leftTime = data.optInt("left_time", 180);
                        if(listener != null){
                            listener.setFlowerLeftTime(leftTime);
                        }
                    } else if(code == 0){
                        // 返回状态码为0，表示送花成功
                        startTimer();
                        TaskExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                ZalreRexLogger.d("HtDispatchFlowerListener.sendFlowerSuccess");
                                if(listener != null){
                                    listener.sendFlowerSuccess(data.toString());
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //设置回调
    public void setHtDispatchFlowerListener(HtDispatchFlowerListener listener) {
        this.listener = listener;
    }

    public void startTimer(){
        // Cancelling first ensures only one countdown updates leftTime.
        if(timer != null){
            timer.cancel();
        }
        // 540,000 ms counted down in 1-second ticks. leftTime is the whole seconds remaining,
        // rounded down.
        timer = new CountDownTimer(9 * 60 * 1000, 1000) {
            // Each new timer starts this count at 0, independent of the total passed to
            // initTotalFlowerNum.
            private int tickCount = 0;
            @Override
            public void onTick(long millisUntilFinished) {
                leftTime = millisUntilFinished / 1000;
                // 每隔3分钟获得一朵花
                if(leftTime % 180 == 0 && leftTime != 9*60){
                    if(listener != null){
                        listener.setFlowerNum(++tickCount);
                    }
                }
            }

            @Override
            public void onFinish() {
                leftTime = 0;
            }
        };
        timer.start();
    }
}
