/*
 * Handles a stop command by putting the address fragment's JSON under "args" beside the live-stop
 * cmd. It then clears LiveState.started and passes the wrapper to the callback.
 */
package com.zalrerex.sdk.command;

import com.zalrerex.sdk.config.LiveState;
import com.zalrerex.sdk.consts.MtConsts;
import com.zalrerex.sdk.http.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the stop payload as {"cmd": "live:stop", "args": data}.
 */
public final class StopCommand extends Command {
    public StopCommand(String name, String data) {
        super(name, data);
    }

    @Override
    public void handle(CommandCallback callback) {
        try {
            JSONObject topLevelLiveStopData = new JSONObject();
            topLevelLiveStopData.put("cmd", MtConsts.LIVE_STOP);
            topLevelLiveStopData.put("args", UrlUtils.getJsonObjectFragment(super.data));
            // The flag is cleared only once the wrapper is built; if building throws
            // JSONException, the flag stays set and the callback is never called.
            LiveState.started = false;
            callback.onResult(super.name, topLevelLiveStopData);
        } catch (JSONException ex) {

        }
    }
}
