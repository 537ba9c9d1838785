/*
 * Receives socket pushes for the "announce:notice" and "announce:roll" events and forwards each
 * parsed payload to whichever listener is registered. The constructor subscribes this object to
 * both events on the shared SocketManager. call() reads each argument's "cmd" and "args" fields
 * and queues work on TaskExecutor, where getNotice or getRollAnnounce turns the JSON into an
 * entity. destroy() unsubscribes and clears both listeners, so any task still queued finds no
 * listener and does nothing.
 */
package com.zalrerex.sdk.presenter.live;

import com.zalrerex.sdk.event.HtDispatchNoticeListener;
import com.zalrerex.sdk.event.HtDispatchRollAnnounceListener;
import com.zalrerex.sdk.log.ZalreRexLogger;
import com.zalrerex.sdk.module.NoticeEntity;
import com.zalrerex.sdk.module.RollEntity;
import com.zalrerex.sdk.socket.SocketManager;
import com.zalrerex.utils.TaskExecutor;

import io.socket.emitter.Emitter;

import org.json.JSONObject;

/**
 * description: 公告相关 <br/>
 */
public class AnnouncePresenterImpl implements Emitter.Listener {
//    公告推送
    private HtDispatchNoticeListener noticeListener;
//    滚动公告推送
    HtDispatchRollAnnounceListener rollAnnounceListener;
    private SocketManager socketManager = null;

    public AnnouncePresenterImpl() {
        socketManager = SocketManager.getInstance();
        // When no SocketManager instance exists, nothing is subscribed, and destroy skips the
        // matching off calls.
        if(socketManager != null){
            socketManager.on("announce:notice", this);
            socketManager.on("announce:roll", this);
        }
    }

    @Override
    public void call(Object... args) {
        if(args == null || args.length == 0) return;
        for(int i = 0; i < args.length; i++){
            JSONObject object = (JSONObject) args[i];
            // optString gives "" when "cmd" is missing, so the equals checks below cannot throw,
            // and such a payload matches neither branch.
            final String cmd = object.optString("cmd");
            final JSONObject data = object.optJSONObject("args");
            // A payload without an "args" object is skipped. cmd and data are final so the
            // runnable can capture them.
            if(data != null) {
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The route is chosen by the payload's own "cmd" field, not by which
                        // socket event fired.
                        if(cmd.equals("announce:notice")){
                            getNotice(data);
                        } else if(cmd.equals("announce:roll")){
                            getRollAnnounce(data);
                        }
                    }
                });
            }
        }
    }


    public void destroy(){
        if (socketManager != null) {
            socketManager.off("announce:notice", this);
            socketManager.off("announce:roll", this);
        }
        noticeListener = null;
        rollAnnounceListener = null;
        socketManager = null;
    }

//    公告
    public void getNotice(JSONObject data) {
        // The entity is parsed even when no listener is set, and is then discarded.
        NoticeEntity entity = NoticeEntity.objectFromData(data.toString());
        if(noticeListener != null){
            ZalreRexLogger.d("HtDispatchNoticeListener.receiveNotice()");
            noticeListener.receiveNotice(entity);
        }
    }
//    滚动公告
    public void getRollAnnounce(JSONObject data){
        RollEntity entity = RollEntity.objectFromData(data.toString());
        if(rollAnnounceListener != null){
            ZalreRexLogger.d("HtDispatchNoticeListener.receiveRollAnnounce()");
            rollAnnounceListener.receiveRollAnnounce(entity);
        }
    }

//    公告
    public void setHtDispatchNoticeListener(HtDispatchNoticeListener listener){
        this.noticeListener = listener;
    }

//    滚动公告监听
    public void setHtDispatchRollAnnounceListener(HtDispatchRollAnnounceListener listener) {
        this.rollAnnounceListener = listener;
    }
}
