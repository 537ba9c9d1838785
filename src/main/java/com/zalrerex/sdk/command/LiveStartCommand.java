/*
 * Wraps the parsed payload as {cmd: live:start, args: payload}, flags the live session as started
 * and passes the wrapper to the callback.
 */
package com.zalrerex.sdk.command;

import com.zalrerex.sdk.config.LiveState;
import com.zalrerex.sdk.consts.MtConsts;
import com.zalrerex.sdk.http.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class LiveStartCommand extends Command {
    public LiveStartCommand(String name, String data) {
        super(name, data);
    }

    @Override
    public void handle(CommandCallback callback) {
        try {
            JSONObject topLevelLiveStartData = new JSONObject();
            JSONObject data = UrlUtils.getJsonObjectFragment(super.data);
            topLevelLiveStartData.put("cmd", MtConsts.LIVE_START);
            topLevelLiveStartData.put("args", data);
            // Set before the callback, so its handler already sees the started flag; a
            // JSONException leaves both untouched.
            LiveState.started = true;
            callback.onResult(super.name, topLevelLiveStartData);
        } catch (JSONException ex) {

        }
    }
}
