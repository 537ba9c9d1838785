/*
 * Listens for "broadcast" socket events, turns each payload's "args" object into a BroadcastEntity
 * and hands it to the HtBroadcastListener stored in ListenerManager under "htBroadcastListener".
 * sendBroadcast checks for that listener before queuing and fetches it again inside the
 * TaskExecutor task, so a listener removed in between receives nothing. sendBroadcasts lets a
 * caller feed a list directly. The context is held only through a SoftReference, and the methods
 * here never read it.
 */
package com.zalrerex.sdk.presenter.live;

import android.content.Context;

import com.zalrerex.sdk.event.HtBroadcastListener;
import com.zalrerex.sdk.event.ListenerManager;
import com.zalrerex.sdk.log.ZalreRexLogger;
import com.zalrerex.sdk.module.BroadcastEntity;
import com.zalrerex.sdk.socket.SocketManager;
import com.zalrerex.utils.TaskExecutor;

import io.socket.emitter.Emitter;

import java.lang.ref.SoftReference;
import java.util.List;

import org.json.JSONObject;

public class BroadcastPresenterImpl implements Emitter.Listener{
    private SocketManager socketManager = null;
    private SoftReference<Context> contextRef;

    public BroadcastPresenterImpl(Context context) {
        contextRef = new SoftReference<>(context);
        socketManager = SocketManager.getInstance();
        if(socketManager != null){
            //监听广播消息
            socketManager.on("broadcast", this);
        }
    }


    @Override
    public void call(Object... args) {
        if(args == null || args.length == 0) return;
        for(int i = 0; i < args.length; i++){
            JSONObject obj = (JSONObject) args[i];
            if(obj == null){
                continue;
            }
            final JSONObject data = obj.optJSONObject("args");
            if(data == null){
                // Unlike a null element, which is skipped, a missing "args" object ends the whole
                // loop, so later arguments in the same call are not delivered.
                return;
            }
            BroadcastEntity entity = BroadcastEntity.objectFromData(data.toString());
            sendBroadcast(entity);
        }
    }

    public void destroy(){
        if (socketManager != null) {
            socketManager.off("broadcast", this);
        }
        socketManager = null;
        if(contextRef != null){
            contextRef.clear();
            contextRef = null;
        }
    }

    //发送广播
    public void sendBroadcast(final BroadcastEntity entity){
        final ListenerManager listenerManager = ListenerManager.getInstance();
        if (!listenerManager.isContainsListener("htBroadcastListener")) {
            return;
        }
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The listener is fetched again at run time because it may have been replaced or
                // removed after the containment check.
                HtBroadcastListener broadcastListener = (HtBroadcastListener) listenerManager.getListener("htBroadcastListener");
                if (broadcastListener != null) {
                    ZalreRexLogger.d("HtBroadcastListener.receiveBroadcast()");
                    broadcastListener.receiveBroadcast(entity);
                }
            }
        });
    }

    public void sendBroadcasts(List<BroadcastEntity> list){
        for (BroadcastEntity entity : list) {
//                只发送自动广播
            if(entity.getAuto() == 1){
                sendBroadcast(entity);
            }
        }
    }
}
