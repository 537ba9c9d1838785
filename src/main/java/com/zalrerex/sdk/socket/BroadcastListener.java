/*
 * Receives "_broadcast" socket events, unpacks each JSON object (alone or inside a JSON array) and
 * dispatches it again through the owning LiveSocket under its "cmd" name. For member join and
 * leave broadcasts it also keeps the owner's room total current. When that total changes, it
 * raises a synthetic "member:total" event.
 */
package com.zalrerex.sdk.socket;

import android.text.TextUtils;

import com.zalrerex.sdk.log.ZalreRexLogger;

import io.socket.emitter.Emitter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//我收到广播消息，并分发到到各个消息监听者
class BroadcastListener implements Emitter.Listener {
    //管理器对象
    private LiveSocket owner;

    BroadcastListener(LiveSocket liveSocket) {
        owner = liveSocket;
    }

    //广播数据分发
    private void dispatchBroadcast(JSONObject data) {
        if (data == null) return;

        ZalreRexLogger.d("接收广播数据:" + data.toString());
        // optString returns an empty string when "cmd" is missing, so cmd is never null and the
        // equals checks below never see null.
        String cmd = data.optString("cmd");
        if (!TextUtils.isEmpty(cmd)) {
            //触发事件
            owner.dispatchEvent(cmd, data);
        }

        if (cmd.equals("member:join:other") || cmd.equals("member:leave")) {
            JSONObject broadcastData = data.optJSONObject("args");
            if (broadcastData == null) return;
            // A missing or zero total is ignored. For example, args.total 12 while the owner holds
            // 10 stores 12 and dispatches {"cmd":"member:total","args":12}, while a repeated 12
            // dispatches nothing.
            int total = broadcastData.optInt("total", 0);

            if (total > 0 && owner.totalMembers != total) {
                owner.totalMembers = total;

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("cmd", "member:total");
                    jsonObject.put("args", owner.totalMembers);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ZalreRexLogger.e(e.getMessage());
                }
                owner.dispatchEvent("member:total", jsonObject);
            }
        }
    }

    @Override
    public void call(Object... objects) {
        if (objects == null || objects.length <= 0) return;

        int length = objects.length;
        for (int i = 0; i < length; i++) {
            if (objects[i] instanceof JSONObject) {
                dispatchBroadcast((JSONObject) objects[i]);
                continue;
            }
            if (objects[i] instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) objects[i];
                int arrayLen = jsonArray.length();
                for (int j = 0; j < arrayLen; j++) {
                    // optJSONObject yields null for elements that are not objects, and
                    // dispatchBroadcast returns at once on null.
                    JSONObject jsonObject = jsonArray.optJSONObject(j);
                    dispatchBroadcast(jsonObject);
                }
            }
        }
    }
}
