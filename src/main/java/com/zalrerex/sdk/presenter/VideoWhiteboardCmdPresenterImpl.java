/*
 * Listens for the "video:whiteboard" socket event from construction until destroy. For each JSON
 * argument it reads args.metadata and, when that is non-empty, queues a VideoMetadataTask that
 * hands it to the live command dispatcher. After destroy the dispatcher is null, so a late call
 * returns at once.
 */
package com.zalrerex.sdk.presenter;

import android.text.TextUtils;

import com.zalrerex.sdk.presenter.live.LiveCmdDispatcher;
import com.zalrerex.sdk.socket.SocketManager;
import com.zalrerex.utils.TaskExecutor;

import io.socket.emitter.Emitter;

import org.json.JSONObject;

/**
 * 处理视频白板命令
 */

public class VideoWhiteboardCmdPresenterImpl implements Emitter.Listener {
    /**
     * Package-private so VideoMetadataTask can reach the dispatcher.
     */
    LiveCmdDispatcher liveCmdDispatcher;
    private SocketManager socketManager;

    public VideoWhiteboardCmdPresenterImpl(LiveCmdDispatcher liveCmdDispatcher) {
        this.liveCmdDispatcher = liveCmdDispatcher;

        socketManager = SocketManager.getInstance();
        if (socketManager != null) {
            socketManager.on("video:whiteboard", this);
        }
    }

    @Override
    public void call(Object... args) {
        if (args == null || args.length == 0) {
            return;
        }
        if (liveCmdDispatcher == null) {
            return;
        }
        for (int i = 0; i < args.length; i++) {
            // Each argument is cast to JSONObject; any other type throws ClassCastException.
            JSONObject obj = (JSONObject) args[i];
            if (obj != null) {
                JSONObject jsonObject = obj.optJSONObject("args");
                if (jsonObject == null) {
                    // A missing args object returns from the whole method, so later arguments are
                    // not read.
                    return;
                }

                String metadata = jsonObject.optString("metadata");
                if (!TextUtils.isEmpty(metadata)) {
                    TaskExecutor.execute(new VideoMetadataTask(this, metadata));
                }
            }
        }
    }

    public void destroy() {
        if (socketManager != null) {
            socketManager.off("video:whiteboard", this);
        }
        socketManager = null;
        liveCmdDispatcher = null;
    }
}
