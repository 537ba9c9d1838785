package com.zalrerex.sdk.offline.http;

/**
 * Lazily created, process-wide pools for download tasks, built with double-checked locking.
 */
public class DownloadExecutors {
    private static volatile TaskExecutor defaultExecutor;
    private static volatile TaskExecutor sizedExecutor;

    private DownloadExecutors() {
    }

    /**
     * 数额限制为3，若需其他数额请用getExecutor(int size)
     */
    public static TaskExecutor getDefaultExecutor() {
        // Both fields are volatile, so no thread sees a partly built pool. Keep the synchronized
        // recheck.
        if (defaultExecutor == null) {
            synchronized (DownloadExecutors.class) {
                if (defaultExecutor == null) {
                    defaultExecutor = new TaskExecutor(3, 5, 3);
                }
            }
        }
        return defaultExecutor;
    }

    /**
     * 获取自定义核心线程数的线程池，仅首次调用时的size生效
     * @param size 核心线程数
     */
    public static TaskExecutor getExecutor(int size) {
        if (sizedExecutor == null) {
            synchronized (DownloadExecutors.class) {
                if (sizedExecutor == null) {
                    // The first size passed wins. Later calls return the same pool whatever size
                    // they pass.
                    sizedExecutor = new TaskExecutor(size, 5, 3);
                }
            }
        }
        return sizedExecutor;
    }
}
