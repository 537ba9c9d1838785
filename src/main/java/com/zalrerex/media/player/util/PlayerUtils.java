package com.zalrerex.media.player.util;

import android.text.TextUtils;

import com.zalrerex.sdk.module.DefaultAvatarBean;
import com.zalrerex.utils.ListUtils;

import java.util.List;

public final class PlayerUtils {
    /**
     * The avatar of a user whose message carries none: a user with an own picture (a == 1) has it
     * on the avatar host under its xid; anyone else gets "" (DefaultAvatarBean holds no avatar).
     */
    public static String getAvatarUrl(int a, int xid, String role, String avatarHost, DefaultAvatarBean defaultAvatar) {
        // No separator is added: host "h/" and xid 42 give "h/42".
        if (a == 1 && !TextUtils.isEmpty(avatarHost)) {
            return avatarHost + xid;
        }
        return "";
    }

    public static <T> List<List<T>> splitList(List<T> list, int pageSize) {
        return ListUtils.splitList(list, pageSize);
    }
}
