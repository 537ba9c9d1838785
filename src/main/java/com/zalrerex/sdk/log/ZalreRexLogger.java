/*
 * Routes the SDK's log calls to a shared list of printers, and each printer filters by its own
 * LogConfig enable flag and level threshold. init records app details and the default log folder,
 * then loads a remote config asynchronously; if that config is enabled, init adds one server
 * printer built from it and also registers the crash handler. setLogEnable and setLogLevel lazily
 * build a console config and add one console printer. The level shortcuts all funnel into the
 * synchronized log, and release tears down the printers so they can be rebuilt.
 */
package com.zalrerex.sdk.log;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;

import com.zalrerex.media.player.util.AppInfoUtil;
import com.zalrerex.sdk.consts.MtConsts;
import com.zalrerex.sdk.event.Callback;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ZalreRexLogger {

    /**
     * Set from the app's debuggable flag by preInit and read only when the console config is first
     * built, so before init it is false and a console config made then starts disabled.
     */
    private static Boolean isDebug = false;

    private static boolean sIsInit;
    private static String sDefaultFolderPath;

    public enum LogLevel {
        ALL,
        DEBUG,
        INFO,
        WARN,
        ERROR,
        FATAL,
        NONE
    }

    /**
     * A copy-on-write list lets log iterate while the config-loader callback or a console setter
     * adds a printer, with no ConcurrentModificationException, because each iteration sees a
     * snapshot.
     */
    private static List<ILogPrinter> logPrinterList = new CopyOnWriteArrayList<>();

    //service
    private static LogConfig serviceConfig;
    /**
     * Held apart from the list so commit can reach it and createServicePrinter builds it at most
     * once until release.
     */
    private static ILogPrinter servicePrinter;

    //console
    private static LogConfig consoleConfig;
    private static ILogPrinter consolePrinter;

    /**
     * The config arrives through the callback, possibly after init returns. Until then, and for
     * good on failure or a disabled config, no server printer exists. The crash handler is
     * registered in every case.
     */
    public static void init(Context context, String configUrl) {
        preInit(context);

        LogConfigLoader logConfigLoader = new LogConfigLoader();
        logConfigLoader.loadLogConfig(configUrl, new Callback<LogConfig>() {
            @Override
            public void success(LogConfig data) {
                LogConfig logConfig = initServerLogConfig(data);
                if (logConfig == null) {
                    return;
                }
                setServiceLogConfig(logConfig);
                createServicePrinter();
            }

            @Override
            public void failed(String errorMsg) {

            }
        });

        CrashHandler.getInstance().register();
    }

    /**
     * Mutates and returns the given config, which must not be null, and sets the folder path even
     * when the config is then rejected as disabled. Zero queue values get defaults: queueSize 0
     * becomes 20, and queueTime 0 becomes 100000, while a queueTime of 5000 stays 5000.
     */
    static LogConfig initServerLogConfig(LogConfig config) {
        config.folderPath = sDefaultFolderPath;
        if (config.enable != LogConfig.LOGGER_ENABLE) {
            return null;
        }
        if (config.handlerConfig == null) {
            config.handlerConfig = new LogConfig.HandlerConfig();
        }
        config.handlerConfig.queueSize = config.handlerConfig.queueSize == 0 ? 20 : config.handlerConfig.queueSize;
        config.handlerConfig.queueTime = config.handlerConfig.queueTime == 0 ? 100000 : config.handlerConfig.queueTime;
        return config;
    }

    private static void preInit(Context context) {
        isDebug = AppInfoUtil.isDebuggable(context);
        sDefaultFolderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + context.getPackageName();
        MtConsts.uuid = context == null ? "" : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        MtConsts.packageName = context == null ? "" : context.getPackageName();
        MtConsts.appVersion = AppInfoUtil.getVersionName(context);
        // The server printer's network check reads the context that the SDK keeps, which an app
        // that starts the logger first has not given it yet.
        if (MtConsts.contextSoftReference == null) {
            MtConsts.contextSoftReference = new SoftReference<>(context);
        }
    }

    static void setServiceLogConfig(LogConfig config) {
        serviceConfig = config;
    }

    /**
     * Does nothing without a stored config or when a printer already exists, so a later config
     * passed to setServiceLogConfig does not replace the running printer.
     */
    static void createServicePrinter() {
        if (serviceConfig == null) {
            return;
        }
        if (servicePrinter != null) {
            return;
        }
        servicePrinter = LogPrinterFactory.create(serviceConfig);
        if (!logPrinterList.contains(servicePrinter)) {
            logPrinterList.add(servicePrinter);
        }
    }

    /**
     * Works before or after init; the config must be built first because createConsolePrinter does
     * nothing while it is null.
     */
    public static void setLogEnable(boolean enable) {
        createConsoleLogConfig();
        consoleConfig.enable = enable ? LogConfig.LOGGER_ENABLE : LogConfig.LOGGER_DISABLE;
        createConsolePrinter();
    }

    public static void setLogLevel(LogLevel level) {
        createConsoleLogConfig();
        consoleConfig.globalLogLevel = transfer(level);
        createConsolePrinter();
    }

    /**
     * Chained equality checks; a null level matches none of them and so, like NONE, yields
     * LOGGER_LEVEL_NONE.
     */
    private static int transfer(LogLevel level) {
        if (level == LogLevel.ALL) {
            return LogConfig.LOGGER_LEVEL_ALL;
        } else if (level == LogLevel.DEBUG) {
            return LogConfig.LOGGER_LEVEL_DEBUG;
        } else if (level == LogLevel.INFO) {
            return LogConfig.LOGGER_LEVEL_INFO;
        } else if (level == LogLevel.WARN) {
            return LogConfig.LOGGER_LEVEL_WARN;
        } else if (level == LogLevel.ERROR) {
            return LogConfig.LOGGER_LEVEL_ERROR;
        } else if (level == LogLevel.FATAL) {
            return LogConfig.LOGGER_LEVEL_FATAL;
        }
        return LogConfig.LOGGER_LEVEL_NONE;
    }


    /**
     * Built once: every level passes, the console handler type is set, and output is on only when
     * isDebug was true at this moment.
     */
    private static void createConsoleLogConfig() {
        if (consoleConfig != null) return;
        consoleConfig = new LogConfig();
        consoleConfig.globalLogLevel = LogConfig.LOGGER_LEVEL_ALL;
        consoleConfig.enable = isDebug ? LogConfig.LOGGER_ENABLE : LogConfig.LOGGER_DISABLE;
        consoleConfig.handler = LogConfig.LOGGER_HANDLER_TYPE_CONSOLE;
    }

    private static void createConsolePrinter() {
        if (consoleConfig == null) {
            return;
        }
        if (consolePrinter != null) return;
        consolePrinter = LogPrinterFactory.create(consoleConfig);
        if (!logPrinterList.contains(consolePrinter)) {
            logPrinterList.add(consolePrinter);
        }
    }


    /**
     * Printers are nulled so the next init or setter builds fresh ones, but consoleConfig and
     * serviceConfig are kept, so console level and enable settings survive a release.
     */
    public static void release() {
        sDefaultFolderPath = null;
        if (logPrinterList != null && logPrinterList.size() > 0) {
            for (ILogPrinter printer : logPrinterList) {
                printer.release();
            }
            logPrinterList.clear();
        }
        if (servicePrinter != null) {
            servicePrinter.release();
            servicePrinter = null;
        }
        if (consolePrinter != null) {
            consolePrinter.release();
            consolePrinter = null;
        }
        CrashHandler.getInstance().unregister();
    }


    /**
     * Only acts when the server printer exists and is a CacheLogPrinter; otherwise the call does
     * nothing.
     */
    public static void commit() {
        if (servicePrinter != null) {
            if (!(servicePrinter instanceof CacheLogPrinter)) {
                return;
            }
            ((CacheLogPrinter) servicePrinter).commit();
        }
    }

    public static void w(String s) {
        log(LogConfig.LOGGER_LEVEL_WARN, s, null);
    }

    public static void w(String s, Throwable e) {
        log(LogConfig.LOGGER_LEVEL_WARN, s, e);
    }


    public static void e(String s) {
        log(LogConfig.LOGGER_LEVEL_ERROR, s, null);
    }

    public static void e(String s, Throwable e) {
        log(LogConfig.LOGGER_LEVEL_ERROR, s, e);
    }

    public static void d(String s) {
        log(LogConfig.LOGGER_LEVEL_DEBUG, s, null);
    }

    public static void d(String s, Throwable e) {
        log(LogConfig.LOGGER_LEVEL_DEBUG, s, e);
    }

    public static void i(String s, Throwable e) {
        log(LogConfig.LOGGER_LEVEL_INFO, s, e);
    }

    public static void i(String s) {
        log(LogConfig.LOGGER_LEVEL_INFO, s, null);
    }

    public static void f(String s, Throwable e) {
        log(LogConfig.LOGGER_LEVEL_FATAL, s, e);
    }

    public static void f(String s) {
        log(LogConfig.LOGGER_LEVEL_FATAL, s, null);
    }


    /**
     * Synchronized, so printers receive messages one call at a time in call order. A printer is
     * skipped when its config is null, disabled or set to NONE; otherwise it gets the message when
     * the call's level is at least its globalLogLevel.
     */
    private static synchronized void log(int level, String s, Throwable e) {
        if (logPrinterList == null || logPrinterList.size() == 0) {
            return;
        }
        LogConfig config;
        for (ILogPrinter printer : logPrinterList) {
            config = printer.getConfig();
            if (config == null || config.enable == LogConfig.LOGGER_DISABLE || config.globalLogLevel == LogConfig.LOGGER_LEVEL_NONE) {
                continue;
            }
            if (level >= config.globalLogLevel) {
                printer.log(level, s, e);
            }
        }
    }

}
