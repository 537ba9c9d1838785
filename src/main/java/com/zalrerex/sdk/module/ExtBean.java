/*
 * Extension data from init holding the avatar host and default avatar config; it exposes only
 * getters.
 */
package com.zalrerex.sdk.module;

/**
 * 初始化的扩展数据
 */
public class ExtBean {
    private String avatarHost;
    private DefaultAvatarBean defaultAvatar;

    public String getAvatarHost() {
        return avatarHost;
    }

    public DefaultAvatarBean getDefaultAvatar() {
        return defaultAvatar;
    }
}
