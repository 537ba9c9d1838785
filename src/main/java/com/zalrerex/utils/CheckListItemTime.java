/*
 * Holds one shared instance that runs a fixed-rate tick on its own single-thread scheduler.
 * startCheck replaces any running tick with a new one and stopCheck cancels it. Tick behaviour
 * depends on videoPlaying, which setVideoPlaying can change while the tick runs.
 */
package com.zalrerex.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide holder for a ticker that, once a second while videoPlaying is true, wakes one
 * thread waiting on lock.
 */
public class CheckListItemTime {
    private static CheckListItemTime checkListItemTime;
    private ScheduledExecutorService scheduledPool;// 线程池对象
    private ScheduledFuture<?> loadingHandle;// 开始
    /**
     * Monitor that a waiting thread must wait on; notify may only be called while holding it,
     * hence the synchronized block in the tick.
     */
    Object lock = new Object();
    boolean videoPlaying = false;//视频是否在播放

    private CheckListItemTime(){

    }

    public static class InstanceHolder {
        public static CheckListItemTime getInstance() {
            // The first call creates the instance; every later call returns that same object.
            if (null == CheckListItemTime.checkListItemTime)
                CheckListItemTime.checkListItemTime = new CheckListItemTime();
            return CheckListItemTime.checkListItemTime;
        }
    }


    public boolean isVideoPlaying() {
        return videoPlaying;
    }

    public void setVideoPlaying(boolean videoPlaying) {
        this.videoPlaying = videoPlaying;
    }

    public void startCheck() {
        // Stopping first shuts down any earlier scheduler, so repeated startCheck calls leave one
        // tick running instead of several pools.
        stopCheck();
        Runnable loadingRunnable = new Runnable() {
            @Override
            public void run() {
                if (videoPlaying) {
                    synchronized (lock) {
                        lock.notify();
                    }
                }
            }
        };
        scheduledPool = Executors.newSingleThreadScheduledExecutor();
        // The first tick comes after 1000 ms, then one every 1000 ms; notify wakes at most one
        // waiting thread per tick.
        loadingHandle = scheduledPool.scheduleAtFixedRate(loadingRunnable, 1000, 1000,
                TimeUnit.MILLISECONDS);
    }

    public void stopCheck() {
        if (loadingHandle != null) {
            // cancel(true) interrupts a tick in progress, and shutdownNow ends the pool thread, so
            // startCheck must build a new pool.
            loadingHandle.cancel(true);
            if (scheduledPool != null) {
                scheduledPool.shutdownNow();
            }
        }
        // Fields are cleared even when nothing was running, so stopCheck can be called any number
        // of times.
        loadingHandle = null;
        scheduledPool = null;
    }

}
