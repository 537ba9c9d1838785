/*
 * Runs commands and messages on the main thread.
 */
package com.zalrerex.utils;

/**
 * 指令与消息的分发: 任务按投递顺序在主线程逐个执行
 */
public final class TaskExecutor {

    public static void execute(Runnable task) {
        // Handler posts run in the order given.
        HandlerUtil.runOnUiThread(task);
    }
}
