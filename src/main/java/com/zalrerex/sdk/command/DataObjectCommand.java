/*
 * Parses the data string via UrlUtils into a JSONObject and passes it with the command name to the
 * callback; a JSONException is printed and the callback skipped.
 */
package com.zalrerex.sdk.command;

import com.zalrerex.sdk.http.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class DataObjectCommand extends Command {
    public DataObjectCommand(String name, String data) {
        super(name, data);
    }

    @Override
    public void handle(CommandCallback callback) {
        try {
            JSONObject object = UrlUtils.getJsonObjectFragment(super.data);
            callback.onResult(super.name, object);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
}
