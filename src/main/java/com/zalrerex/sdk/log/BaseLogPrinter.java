/*
 * Common base for printers: log finds the caller's stack frame, appends the throwable's stack text
 * to the message, and hands both to the subclass's printLog. It holds the LogConfig, and once
 * release nulls it, log drops every call.
 */
package com.zalrerex.sdk.log;

import android.text.TextUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

/**
 * 日志输出基类
 */
public abstract class BaseLogPrinter implements ILogPrinter{
    /**处理日志tag*/
    public static String sTag = "LIVE_SDK_LOG";

    protected LogConfig logConfig;

    protected static final int MIN_STACK_OFFSET = 2;

    public BaseLogPrinter(LogConfig logConfig) {
        this.logConfig = logConfig;
    }

    /**
     * Scans from MIN_STACK_OFFSET for the first frame whose class is neither ZalreRexLogger nor
     * BaseLogPrinter, which is the code that called the logger; it returns 0 when no frame
     * qualifies.
     */
    protected static int getStackOffset(StackTraceElement[] trace) {
        for (int i = MIN_STACK_OFFSET; i < trace.length; i++) {
            StackTraceElement e = trace[i];
            String name = e.getClassName();
            //跳过 ZalreRexLogger 和本类的栈帧
            if (!name.equals(ZalreRexLogger.class.getName()) && !name.equals(BaseLogPrinter.class.getName())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Handy function to get a loggable stack trace from a Throwable
     *
     * @param tr An exception to log
     */
    protected static String getStackTraceString(Throwable tr) {
        if (tr == null) {
            return "";
        }

        // To reach the real root cause
        for (Throwable t = tr; t != null; t = t.getCause()) {
            // An UnknownHostException anywhere in the cause chain makes the trace empty, so host
            // lookup failures log only the message.
            if (t instanceof UnknownHostException) {
                return "";
            }
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    /**获取配置文件*/
    @Override
    public LogConfig getConfig() {
        return logConfig;
    }

    /**真正日志处理的地方*/
    @Override
    public synchronized void log(int logType, String msg, Throwable tr) {
        //判断是否启用了日志
        if(logConfig == null) {
            return;
        }
        //给用户自己看 堆栈信息 第几行，什么类，方法名等
        StackTraceElement currentStackTraceElement = Thread.currentThread().getStackTrace()[getStackOffset(Thread.currentThread().getStackTrace())];
        //有异常时 附加堆栈信息
        if (tr != null) {
            // A null or empty msg is replaced by the trace; otherwise the trace follows after a
            // space, e.g. "send failed" plus a trace gives "send failed java.io.IOException...".
            if (TextUtils.isEmpty(msg)) {
                msg = getStackTraceString(tr);
            } else {
                msg += " " + getStackTraceString(tr);
            }
        }
        //打印日志
        printLog(logType, msg, currentStackTraceElement);
    }

    /**子类重写*/
    protected abstract void printLog(int logType, String msg, StackTraceElement element);

    @Override
    public void release() {
        logConfig = null;
    }
}
