package com.zalrerex.sdk.log;

public interface ILogPrinter {

    /**
     * 记录日志
     *
     * @param logType 日志级别
     * @param msg 日志信息
     * @param throwable 异常堆栈
     */
    void log(int logType, String msg, Throwable throwable);

    /**
     * May be null once release has run.
     */
    LogConfig getConfig();

    /**回收*/
    void release();
}
