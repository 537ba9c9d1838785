/*
 * Writes log lines to Logcat under BaseLogPrinter.sTag. The three-argument printLog prefixes the
 * message with the caller's simple class name, method, file and line, then the two-argument
 * printLog picks the Log call by level. Subclasses can override the two-argument form to send the
 * same formatted line elsewhere.
 */
package com.zalrerex.sdk.log;

import android.util.Log;

/**
 * 日志在控制台输出
 */
public class ConsolePrinter extends BaseLogPrinter {

    public ConsolePrinter(LogConfig logConfig) {
        super(logConfig);
    }

    private String getSimpleClassName(String name) {
        // Keeps the text after the last dot, e.g. "com.a.Foo" gives "Foo"; a name with no dot
        // comes back whole.
        int lastIndex = name.lastIndexOf(".");
        return name.substring(lastIndex + 1);
    }

    protected void printLog(int level, String msg) {
        switch (level) {
            case LogConfig.LOGGER_LEVEL_DEBUG:
                Log.d(sTag, msg);
                break;
            case LogConfig.LOGGER_LEVEL_INFO:
                Log.i(sTag, msg);
                break;
            case LogConfig.LOGGER_LEVEL_WARN:
                Log.w(sTag, msg);
                break;
            case LogConfig.LOGGER_LEVEL_ERROR:
                Log.e(sTag, msg);
                break;
            case LogConfig.LOGGER_LEVEL_FATAL:
                Log.e(sTag, msg);
                break;
            // LOGGER_LEVEL_ALL, LOGGER_LEVEL_NONE and any unknown level print nothing.
            default:
                break;
        }
    }

    @Override
    protected synchronized void printLog(int logType, String msg, StackTraceElement element) {
        StringBuilder stringBuilder = new StringBuilder();

        if (element != null) {
            stringBuilder
                    .append(getSimpleClassName(element.getClassName()))
                    .append(".")
                    .append(element.getMethodName())
                    .append(" ")
                    .append("(")
                    .append(element.getFileName())
                    .append(":")
                    .append(element.getLineNumber())
                    .append(")").append(" ");
        }

        stringBuilder.append(msg);
        printLog(logType, stringBuilder.toString());
    }
}
