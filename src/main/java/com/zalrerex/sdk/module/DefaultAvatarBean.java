package com.zalrerex.sdk.module;

/**
 * 默认头像配置
 */
public class DefaultAvatarBean {
}
