/*
 * Queues Runnables and runs them on a fixed thread pool, using a separate looper thread as the
 * trigger. enqueue adds a task and sends one message; LooperHandler answers each message by
 * calling nextTask and executing the result, so each message takes one queued task. The ready
 * semaphore starts at zero and is released once by LooperThread after it sets handler, which makes
 * the first enqueue wait until the handler exists.
 */
package com.zalrerex.sdk.http;

import android.os.Handler;

import com.zalrerex.sdk.log.ZalreRexLogger;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

/**
 * 任务分发器
 */
public class TaskDispatcher {

	/**队列模式*/
	public static final class QueueMode {
		/**先进先出*/
		public static final int FIFO = 1;
		/**后进先出*/
		public static final int LIFO = 2;
		
		protected QueueMode() {
			
		}
	};
	
	Handler handler;
	ExecutorService executor;
	Semaphore ready = new Semaphore(0);//信号量 初始容量设为0
	/**消息队列*/
	private LinkedList<Runnable> tasks;
	/**队列模式 默认 FIFO 线程池中 可以一个或多个线程*/
	private int mode;
	private Thread looperThread;
	/**分发器*/
	private static TaskDispatcher instance;
	
	/**
	 * The looper thread starts inside the constructor, so handler can still be null right after
	 * creation.
	 */
	private TaskDispatcher(final int poolSize, final int mode) {
		//线程池创建
		executor = Executors.newFixedThreadPool(poolSize);
		this.mode = mode;
		tasks = new LinkedList<>();
		//消息组装 并处理
		looperThread = new LooperThread(this);
		looperThread.start();
	}

	/**获取实例*/
	public static TaskDispatcher getInstance() {
		//线程池中线程数量 队列增加模式
		return getOrCreate(1, QueueMode.FIFO);
	}

	/**
	 * 单例
	 * @param poolSize 池大小
	 * @param mode 队列模式
	 */
	private static TaskDispatcher getOrCreate(int poolSize, int mode) {
		if (instance == null) {
			synchronized (TaskDispatcher.class) {
				if (instance == null) {
					instance = new TaskDispatcher(poolSize, mode);
				}
			}
		}
		return instance;
	}

	/**消息出队 同步*/
	final synchronized Runnable nextTask() {
		// A mode other than FIFO or LIFO yields null.
		if (QueueMode.FIFO == mode) {//队列模式  先进先出
			return tasks.removeFirst();
		} else if (QueueMode.LIFO == mode) {//后进先出
			return tasks.removeLast();
		} else {
			return null;
		}
	}

	/**消息入队 */
	public final synchronized void enqueue(Runnable task) {
		tasks.add(task);
		try {
			if (handler == null) {
				//信号量为0 此时会阻塞
				ready.acquire();
			}
		} catch (InterruptedException e) {
			ZalreRexLogger.e(e.getMessage());
			e.printStackTrace();
		}
		//发进入队列的消息
		handler.sendEmptyMessage(0x110);
	}
}
