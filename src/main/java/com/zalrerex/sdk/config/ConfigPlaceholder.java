package com.zalrerex.sdk.config;

/**
 * 占位类
 */
final class ConfigPlaceholder {
}
