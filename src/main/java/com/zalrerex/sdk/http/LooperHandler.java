/*
 * Turns each message on the dispatcher's looper thread into one task run: it pops the next queued
 * task and gives it to the owner's executor.
 */
package com.zalrerex.sdk.http;

import android.os.Handler;
import android.os.Message;

/**
 * 消息回调的处理
 */
final class LooperHandler extends Handler {
	private LooperThread looper;

	LooperHandler(LooperThread looper) {
		this.looper = looper;
	}

	/**消息回调的处理*/
	@Override
	public final void handleMessage(Message msg) {
		//线程池
		looper.owner.executor.execute(looper.owner.nextTask());
	}
}
