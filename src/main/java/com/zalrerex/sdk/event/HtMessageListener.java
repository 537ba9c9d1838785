/*
 * Callback receiving a broadcast message as a raw, unparsed JSONObject.
 */
package com.zalrerex.sdk.event;

import org.json.JSONObject;

public interface HtMessageListener {
    void receiveBroadcast(JSONObject message);
}
