/*
 * Runs the dispatcher's looper: it prepares a Looper, publishes a handler bound to it, releases
 * the semaphore that enqueue waits on, then loops for the thread's life.
 */
package com.zalrerex.sdk.http;

import android.os.Looper;

/**
 * 消息循环线程
 */
final class LooperThread extends Thread {
	final TaskDispatcher owner;

	LooperThread(TaskDispatcher owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		Looper.prepare();
		owner.handler = new LooperHandler(this);
		//信号量增加 当前数量为1
		owner.ready.release();
		//开始消息循环
		Looper.loop();
	}
}
