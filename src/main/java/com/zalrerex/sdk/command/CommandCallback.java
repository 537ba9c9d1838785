/*
 * One-method callback through which each Command's handle reports its result.
 */
package com.zalrerex.sdk.command;

/**
 * 指令处理结果: 指令名和解析出的数据
 */
public interface CommandCallback {
    void onResult(String name, Object data);
}
