/*
 * Parses whiteboard command JSON on the calling thread and hands it to a WhiteboardCmdParser on
 * TaskExecutor. Page clears take the same executor path, and release tears down the parser.
 */
package com.zalrerex.sdk.presenter.playback;

import android.text.TextUtils;

import com.zalrerex.sdk.log.ZalreRexLogger;
import com.zalrerex.sdk.presenter.WhiteboardCmdParser;
import com.zalrerex.utils.TaskExecutor;

import org.json.JSONObject;

public class PlaybackCmdDispatcher {
    WhiteboardCmdParser parser;

    public PlaybackCmdDispatcher(WhiteboardCmdParser parser) {
        this.parser = parser;
    }

    public void clearPage() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The parser is checked inside the task because release may null it before a
                // queued task runs.
                if (parser != null) {
                    parser.clearPage();
                }
            }
        });
    }

    /**
     * Empty input is ignored, and malformed JSON is logged without scheduling anything. Only
     * objects that the parser recognises as whiteboard commands are parsed.
     */
    public void receiverCmd(String cmdJson) {
        if(TextUtils.isEmpty(cmdJson)){
            return;
        }
        try {
            final JSONObject object = new JSONObject(cmdJson);
            object.optString("t");
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (parser != null && parser.isWhiteboardCmd(object)) {
                        parser.parse(object);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ZalreRexLogger.e(e.getMessage());
        }
    }

    /**
     * Once the parser is set to null, tasks already queued skip their work.
     */
    public void release() {
        if (parser != null) {
            parser.release();
            parser = null;
        }
    }
}
