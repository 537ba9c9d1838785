/*
 * Maps LogConfig.handler to a printer: 2 gives DiskPrinter, 3 gives ServerPrinter, and 1 or any
 * other value gives ConsolePrinter; a null config gives null.
 */
package com.zalrerex.sdk.log;

/**
 * 打印工厂
 */
public class LogPrinterFactory {

    public static ILogPrinter create(LogConfig config) {
        if (config == null) {
            return null;
        }

        switch (config.handler) {
            case LogConfig.LOGGER_HANDLER_TYPE_FILE:
                return new DiskPrinter(config);
            case LogConfig.LOGGER_HANDLER_TYPE_SERVER:
                return new ServerPrinter(config);
            case LogConfig.LOGGER_HANDLER_TYPE_CONSOLE:
            default:
                return new ConsolePrinter(config);
        }
    }
}
