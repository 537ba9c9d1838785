package com.zalrerex.media.player.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.zalrerex.sdk.module.DefaultAvatarBean;
import com.zalrerex.utils.ListUtils;

import java.util.List;

public final class PlayerUtils {
    /**
     * The avatar of a user whose message carries none: a user with an own picture (a == 1) has it
     * on the avatar host under its xid; anyone else gets the default avatar of its role, as the
     * server's defaultAvatar object names it, or "" when there is none.
     */
    public static String getAvatarUrl(int a, int xid, String role, String avatarHost, DefaultAvatarBean defaultAvatar) {
        if (a == 1 && !TextUtils.isEmpty(avatarHost)) {
            return avatarHost + xid;
        }
        if (defaultAvatar != null && role != null) {
            JsonElement url = new Gson().toJsonTree(defaultAvatar).getAsJsonObject().get(role);
            if (url != null && url.isJsonPrimitive()) {
                return url.getAsString();
            }
        }
        return "";
    }

    public static <T> List<List<T>> splitList(List<T> list, int pageSize) {
        return ListUtils.splitList(list, pageSize);
    }
}
