/*
 * Bridges chat over the shared socket in both directions. Incoming "chat:send" events are parsed
 * into ChatEntity objects and delivered to an HtDispatchChatMessageListener. sendMessage emits
 * "chat:send" and reads the acknowledgement. Incoming messages whose xid matches MtConfig.xid are
 * not dispatched, while the sender's own message reaches the listener from the acknowledgement
 * instead, after the Callback. parseEntity serves both paths and fills in a missing avatar. All
 * listener and callback calls on these paths run through TaskExecutor.
 */
package com.zalrerex.sdk.presenter.live;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zalrerex.media.player.util.PlayerUtils;
import com.zalrerex.sdk.config.MtConfig;
import com.zalrerex.sdk.event.Callback;
import com.zalrerex.sdk.event.HtDispatchChatMessageListener;
import com.zalrerex.sdk.log.ZalreRexLogger;
import com.zalrerex.sdk.module.ChatEntity;
import com.zalrerex.sdk.socket.SocketManager;
import com.zalrerex.utils.TaskExecutor;

import io.socket.client.Ack;
import io.socket.emitter.Emitter;

import java.lang.ref.SoftReference;

import org.json.JSONObject;

public class ChatPresenterImpl {
    private static final String TAG = ChatPresenterImpl.class.getName();
    private SoftReference<Context> contextRef;
    /**
     * The wrapper is kept in a field so destroy can pass the same instance to off.
     */
    private Emitter.Listener messageListener;
    HtDispatchChatMessageListener listener;
    private SocketManager socketManager;
    private Gson gson = new Gson();

    public ChatPresenterImpl(Context context) {
        messageListener = new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                messageHandler(args);
            }
        };
        // Only the application context is kept.
        contextRef = new SoftReference<>(context.getApplicationContext());
        socketManager = SocketManager.getInstance();
        if (socketManager != null) {
            //发言事件
            socketManager.on("chat:send", messageListener);
        }
    }

    public void messageHandler(Object... args) {
        if (args == null || args.length == 0) return;
        for (int i = 0; i < args.length; i++) {
            final JSONObject object = (JSONObject) args[i];
            String cmd = object.optString("cmd");
            final JSONObject data = object.optJSONObject("args");
            if (data == null) {
                continue;
            }
            if (cmd.equals("chat:send")) {//收到消息
                ZalreRexLogger.d("接收聊天内容:" + data.toString());
                final ChatEntity entity = parseEntity(data);
                // When parsing fails, only this message is dropped and the loop continues with the
                // next argument.
                if (entity == null) continue;
                // 不分发自己发送的消息
                if(TextUtils.isEmpty(MtConfig.xid) || !MtConfig.xid.equals(String.valueOf(entity.getXid()))){
                    TaskExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                ZalreRexLogger.d("HtDispatchChatMessageListener.receiveChatMessage()");
                                listener.receiveChatMessage(entity);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Returns null when data is null, or when ChatEntity.objectFromData throws or returns null.
     * Otherwise it returns the entity, filling an empty avatar through PlayerUtils.getAvatarUrl
     * from the entity's a, xid and role and MtConfig's avatar host and default avatar.
     */
    final ChatEntity parseEntity(JSONObject data) {
        if (data == null) {
            return null;
        }
        ChatEntity chatEntity = null;
        try {
            chatEntity = ChatEntity.objectFromData(data);
        } catch (Exception e) {
            ZalreRexLogger.e(null, e);
            e.printStackTrace();
            return null;
        }
        if (chatEntity == null) {
            return null;
        }
        if (chatEntity != null) {
            if(TextUtils.isEmpty(chatEntity.getAvatar())){
                chatEntity.setAvatar(PlayerUtils.getAvatarUrl(chatEntity.getA(), chatEntity.getXid(), chatEntity.getRole(), MtConfig.avatarHost, MtConfig.defaultAvatar));
            }
        }
        return chatEntity;
    }

    public void allDisableSendMsg(JSONObject data) {

    }

    /**
     * After this, sendMessage hits a null socketManager, and the resulting exception reaches the
     * caller through callback.failed.
     */
    public void destroy() {
        if (socketManager != null) {
            socketManager.off("chat:send", messageListener);
        }
        this.listener = null;
        this.socketManager = null;
        if (contextRef != null) {
            contextRef.clear();
            contextRef = null;
        }
    }

    //发送消息
    public void sendMessage(String msg) {
        // With no callback, a successful send shows only through the listener echo.
        sendMessage(msg, null);
    }


    //发送消息
    public void sendMessage(String msg, final Callback callback) {
        JSONObject args = new JSONObject();
        try {
            args.put("msg", msg);
            // Ack outcomes: a null first argument fails with the default text, a non-zero code
            // fails with the server's msg, and code 0 succeeds.
            socketManager.emit("chat:send", args, new Ack() {
                @Override
                public void call(Object... args) {
                    if (args == null || args.length == 0) return;
                    final JSONObject data = (JSONObject) args[0];
                    if (data == null) {//发送失败
                        TaskExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.failed("发送失败");
                                }
                            }
                        });
                        return;
                    }
                    // A missing code defaults to -1 and counts as a failure. For example,
                    // {"code":1001,"msg":"x"} fails with "x", while {"code":0,"data":{...}}
                    // succeeds.
                    int code = data.optInt("code", -1);
                    if (code != 0) {//发送失败
                        final String msg = data.optString("msg", "发送失败");
                        TaskExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.failed(msg);
                                }
                            }
                        });
                        return;
                    }
                    ZalreRexLogger.d("sendMessage.call:" + data.toString());
                    JSONObject chatData = data.optJSONObject("data");
                    // The sent message is read from the ack's "data" field. If that field is
                    // missing or does not parse, the callback still succeeds but nothing is
                    // echoed.
                    final ChatEntity entity = parseEntity(chatData);
                    TaskExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                // Here args is the Ack parameter array, not the outer JSONObject,
                                // so the callback receives the whole ack object, including code.
                                callback.success(args[0]);
                            }
                            if(entity != null){
                                if (listener != null) {
                                    // This echo is the counterpart of the xid filter in
                                    // messageHandler: the sender's own message reaches the
                                    // listener through this path.
                                    listener.receiveChatMessage(entity);
                                }
                            }
                        }
                    });
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            if (callback != null) {
                callback.failed(e.getMessage());
            }
        }

    }

    //设置回调
    public void setOnDispatchChatListener(HtDispatchChatMessageListener listener) {
        this.listener = listener;
    }
}
