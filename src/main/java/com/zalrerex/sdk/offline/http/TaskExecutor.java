/*
 * Wraps a ThreadPoolExecutor that keeps tasks on an unbounded LinkedBlockingQueue, with
 * keepAliveTime counted in milliseconds. Because that queue never refuses a task, the pool does
 * not grow beyond poolSize threads, and extra work simply waits in line. The execute, submit and
 * remove methods pass straight through to the pool.
 */
package com.zalrerex.sdk.offline.http;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class TaskExecutor {
    private int     poolSize        ;
    private int     maxPoolSize     ;
    private long    keepAliveTime   ;  // 线程池中超过corePoolSize数目的空闲线程最大存活时间；可以allowCoreThreadTimeOut(true)使得核心线程有效时间
    private ThreadPoolExecutor pool;

    public TaskExecutor(int poolSize, int maxPoolSize, long keepAliveTime) {
        this.poolSize = poolSize;
        // A maximum below the core size, which the ThreadPoolExecutor constructor refuses, is raised
        // to it; keepAliveTime is in milliseconds.
        this.maxPoolSize = Math.max(poolSize, maxPoolSize);
        this.keepAliveTime = keepAliveTime;
        TimeUnit unit = TimeUnit.MILLISECONDS;
        BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
        ThreadFactory threadFactory = Executors.defaultThreadFactory();
        // AbortPolicy makes a rejected task throw RejectedExecutionException back to the caller of
        // execute or submit.
        ThreadPoolExecutor.AbortPolicy handler = new ThreadPoolExecutor.AbortPolicy();
        pool = new ThreadPoolExecutor(this.poolSize, this.maxPoolSize, this.keepAliveTime, unit, workQueue,
                threadFactory, handler);
    }

    public final void execute(Runnable command) {
        pool.execute(command);
    }

    /**
     * Unlike execute, an exception thrown by the task is captured in the returned Future instead
     * of surfacing on the worker thread.
     */
    public final Future<?> submit(Runnable task) {
        return pool.submit(task);
    }

    /**
     * Only a task still waiting in the queue can be removed. Work passed to submit is queued
     * wrapped in a FutureTask, so passing the original Runnable here does not find it.
     */
    public final void remove(Runnable task) {
        pool.remove(task);
    }
}
