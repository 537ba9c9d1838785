/*
 * Process-wide uncaught exception handler, kept as a lazily built singleton. register saves the
 * current default handler and installs this one. On a crash the throwable is passed to
 * ZalreRexLogger and its commit is called before the saved handler runs; unregister restores the
 * saved handler and drops the singleton.
 */
package com.zalrerex.sdk.log;

/**
 * @class describe: 处理java层 应用程序 未捕捉的异常
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler INSTANCE;
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Throwable currentThrowable;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        if(INSTANCE == null) {
            INSTANCE = new CrashHandler();
        }

        return INSTANCE;
    }

    public void register() {
        // Each init registers again: the handler saved the first time stays the previous one.
        if (Thread.getDefaultUncaughtExceptionHandler() == this) {
            return;
        }
        //获取系统默认的UncaughtException处理器
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        //设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        ZalreRexLogger.f(null, e);
        ZalreRexLogger.commit();

        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(t, e);
        }
    }

    public void unregister() {
        if(this.mDefaultHandler != null) {
            Thread.setDefaultUncaughtExceptionHandler(this.mDefaultHandler);
        }
        this.mDefaultHandler = null;
        INSTANCE = null;
    }
}
