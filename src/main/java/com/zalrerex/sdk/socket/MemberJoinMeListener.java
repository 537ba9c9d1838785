/*
 * Handles the "member:join:me" socket event. It forwards the raw arguments to application
 * listeners of the same name, then updates the owner's room total and raises "member:total" when
 * the total changed.
 */
package com.zalrerex.sdk.socket;

import com.zalrerex.sdk.log.ZalreRexLogger;

import io.socket.emitter.Emitter;

import org.json.JSONObject;

//自己加入房间的事件，同时更新房间总人数
class MemberJoinMeListener implements Emitter.Listener {
    //管理器对象
    private LiveSocket owner;

    MemberJoinMeListener(LiveSocket liveSocket) {
        owner = liveSocket;
    }

    @Override
    public void call(Object... objects) {
        if (objects == null || objects.length <= 0) return;

        int total = 0;
        if (objects[0] instanceof JSONObject) {
            JSONObject data = (JSONObject) objects[0];
            JSONObject online = data.optJSONObject("online");
            if (online != null) {
                // total is 0 when there is no "online" object and 1 when "online" lacks "total".
                // For example, online.total 5 with 3 recorded stores 5 and dispatches
                // {"cmd":"member:total","args":5}.
                total = online.optInt("total", 1);
            }
        }

        owner.dispatchEvent("member:join:me", objects);

        if (total > 0 && total != owner.totalMembers) {
            owner.totalMembers = total;

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("cmd", "member:total");
                jsonObject.put("args", owner.totalMembers);
            } catch (Exception e) {
                e.printStackTrace();
                ZalreRexLogger.e(e.getMessage());
            }
            owner.dispatchEvent("member:total", jsonObject);
        }

    }
}
