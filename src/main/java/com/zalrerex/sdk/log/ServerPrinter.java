/*
 * Uploads batched log JSON from CacheLogPrinter to a log server. commitLog(String) enqueues the
 * upload on the shared TaskDispatcher, whose pool runs it off the caller's thread. post then
 * checks the network and sends the body as JSON through ApiService.postBody. The observer ignores
 * every result, so a failed or skipped upload is lost, since commit has already cleared the
 * buffer.
 */
package com.zalrerex.sdk.log;

import android.text.TextUtils;

import com.zalrerex.sdk.data.NetworkChecker;
import com.zalrerex.sdk.http.ApiService;
import com.zalrerex.sdk.http.TaskDispatcher;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Response;

/**
 * Describe:网络日志输出
 */
public class ServerPrinter extends CacheLogPrinter {

    private volatile int num = 1;
    private static final String URL = "https://log.example/stats/app.html";
    private static final String KEY_QUEUE_LIST = "queueList";

    public ServerPrinter(LogConfig config) {
        super(config);
    }

    @Override
    protected void commitLog(LogInfo logInfo) {

    }

    /**
     * The first enqueue can block until the dispatcher's looper thread is ready.
     */
    @Override
    protected void commitLog(final String logData) {
        // 判定 空字符的处理
        if (TextUtils.isEmpty(logData)) {
            return;
        }
        //处理上报的日志 异步
        TaskDispatcher.getInstance().enqueue(new Runnable() {
            // The URL is chosen when the task runs, so after release, when logConfig is null, the
            // built-in URL is used.
            @Override
            public void run() {
                //优先使用配置中的上报地址
                String url = (logConfig != null && logConfig.handlerConfig != null) ?
                        (!TextUtils.isEmpty(logConfig.handlerConfig.serverUrl) ? logConfig.handlerConfig.serverUrl : URL) : URL;
                //提交日志
                post(url, logData);
            }
        });
    }

    final void post(String postUrl, String logData) {
        //没有网络 停止提交
        if (!NetworkChecker.isNetworkAvailable()) {
            // The batch is dropped here, not requeued.
            return;
        }

        ApiService.postBody(postUrl,
                RequestBody.create(MediaType.parse("application/json; charset=utf-8"), logData),
                new Observer<Response<Void>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Response<Void> value) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
