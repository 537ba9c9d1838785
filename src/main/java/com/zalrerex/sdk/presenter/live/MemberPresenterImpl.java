/*
 * Handles the room member socket signals: forced exit, kick and member count. The constructor
 * subscribes this instance to the three events on the SocketManager singleton. call moves each
 * message onto TaskExecutor, so listeners run on whatever thread it uses rather than the socket
 * thread. Kick and forced exit fire only when the message's xid equals MtConfig.xid, the current
 * user. The member count is written into MtConfig.roomInfoBean before the listener hears it.
 */
package com.zalrerex.sdk.presenter.live;

import android.content.Context;
import android.text.TextUtils;

import com.zalrerex.sdk.config.MtConfig;
import com.zalrerex.sdk.event.HtDispatchRoomMemberNumListener;
import com.zalrerex.sdk.event.OnMemberForceoutListener;
import com.zalrerex.sdk.event.OnMemberKickListener;
import com.zalrerex.sdk.log.ZalreRexLogger;
import com.zalrerex.sdk.socket.SocketManager;
import com.zalrerex.utils.TaskExecutor;

import io.socket.emitter.Emitter;

import java.lang.ref.SoftReference;

import org.json.JSONObject;

/**
 * 成员事件信令触发
 */

public class MemberPresenterImpl implements Emitter.Listener {
    private SoftReference<Context> contextRef;
    private SocketManager socketManager;
    private HtDispatchRoomMemberNumListener memberNumListener;
    private OnMemberForceoutListener forceoutListener;
    private OnMemberKickListener kickListener;

    public MemberPresenterImpl(Context context) {
        socketManager = SocketManager.getInstance();
        contextRef = new SoftReference<>(context);
        if (null != socketManager) {
            socketManager.on("member:forceout", this);
            socketManager.on("member:kick", this);
            socketManager.on("member:total", this);
        }
    }

    @Override
    public void call(Object... args) {
        if (args == null || args.length == 0) return;
        for (int i = 0; i < args.length; i++) {
            final JSONObject arg = (JSONObject) args[i];
            final String cmd = arg.optString("cmd");
            final JSONObject argsJson = arg.optJSONObject("args");
            // member:total sends a bare number as args, so only that command may pass without an
            // args object.
            if (argsJson == null && !cmd.equals("member:total")) {
                continue;
            }
            // The locals are final so the Runnable can capture them, and each argument gets its
            // own task.
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (cmd.equals("member:forceout")) {//被剔除教室
                        memberForceOut(argsJson);
                    } else if (cmd.equals("member:kick")) {//被踢出教室
                        kickMember(argsJson);
                    } else if (cmd.equals("member:total")) {//教室成员
                        // A missing or non-numeric args falls back to 1.
                        setMemberTotal(arg.optInt("args", 1));
                    }
                }
            });
        }
    }

    public void destroy() {
        if (null != socketManager) {
            socketManager.off("member:forceout", this);
            socketManager.off("member:kick", this);
            socketManager.off("member:total", this);
        }
        memberNumListener = null;
        socketManager = null;
        if (contextRef != null) {
            contextRef.clear();
        }
        contextRef = null;
    }


    public void kickMember(JSONObject json) {
        String xid = json.optString("xid");
        //判断对象是否是当前用户
        if (!TextUtils.isEmpty(xid) && xid.equals(MtConfig.xid) && kickListener != null) {
            ZalreRexLogger.d("OnMemberKickListener.onMemberKick()");
            kickListener.onMemberKick();
        }
    }

    public void memberForceOut(JSONObject json) {
        String xid = json.optString("xid");
        if (!TextUtils.isEmpty(xid) && xid.equals(MtConfig.xid)) {
            if (forceoutListener != null) {
                ZalreRexLogger.d("OnMemberForceoutListener.OnMemberForceout()");
                forceoutListener.OnMemberForceout();
            }
        }
    }

    public void setHtDispatchRoomMemberNumListener(HtDispatchRoomMemberNumListener listener) {
        memberNumListener = listener;
    }

    public void setMemberTotal(int number) {
        // Updates the shared room info first, so anything reading it sees the new total before the
        // listener is told.
        if (MtConfig.roomInfoBean != null) {
            MtConfig.roomInfoBean.setMemberTotal(number);
        }
        if (memberNumListener != null) {
            ZalreRexLogger.d("HtDispatchRoomMemberNumListener.updateMemberTotal()");
            memberNumListener.updateMemberTotal(number);
        }
    }

    public void setOnMemberForceoutListener(OnMemberForceoutListener listener) {
        forceoutListener = listener;
    }

    public void setOnMemberKickListener(OnMemberKickListener listener) {
        kickListener = listener;
    }
}
