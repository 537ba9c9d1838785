/*
 * Wraps an Android WebView inside a RelativeLayout that hosts a page-side SDK, and bridges native
 * calls to it. Native methods build JSON messages and push them into the page by loading
 * javascript: URLs that call SDK.emit. A message with a callback carries a counter value in
 * "acks", and the callback is stored in MessageRouter.callbacks under that value. Navigations from
 * the page are caught by MyWebViewClient and handed to MessageRouter.handleMessage, which shares
 * the listener maps and the event listener with this view. In playback mode, resource requests can
 * be served from a finished offline download instead of the network. The page reads the current
 * play time back through JSInterface, under a lock shared with setPlayDuration.
 */
package com.zalrerex.sdk.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.zalrerex.media.player.proxy.PlayerWebViewHelper;
import com.zalrerex.sdk.config.LiveState;
import com.zalrerex.sdk.config.MtConfig;
import com.zalrerex.sdk.consts.MtConsts;
import com.zalrerex.sdk.event.Callback;
import com.zalrerex.sdk.event.ErrorEvent;
import com.zalrerex.sdk.event.HtMessageListener;
import com.zalrerex.sdk.event.IMtEventListener;
import com.zalrerex.sdk.offline.PlaybackResourceCache;
import com.zalrerex.sdk.offline.OfflineConfig;
import com.zalrerex.sdk.offline.loader.OfflineLoader;
import com.zalrerex.sdk.offline.loader.OfflineHtmlLoader;
import com.zalrerex.sdk.offline.loader.OfflineResourceLoader;
import com.zalrerex.sdk.offline.http.DownLoadManager;
import com.zalrerex.sdk.offline.mode.DownloadInfoMode;
import com.zalrerex.sdk.offline.mode.HeaderInfo;
import com.zalrerex.sdk.offline.mode.HttpResponseData;
import com.zalrerex.sdk.presenter.MessageRouter;
import com.zalrerex.utils.LogUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebView包装
 */
public class MtWebView extends RelativeLayout {

    /**
     * 真正的WebView
     */
    private WebView webView;

    /**
     * WebView请求处理器
     */
    private WebViewClient pageClient = new MyWebViewClient(this);

    /**
     * 版本号
     */
    private static final String VERSION_NAME = "MT-ANDROID-SDK-V" + MtConfig.getInstance().getVersion();

    /**
     * WebView设置
     */
    private WebSettings webSettings;

    /**
     * 播放类型
     */
    private static int playType = 1;
    /**
     * Set only through setMtEventListener, which also copies it to MessageRouter.listener; while
     * it is null, progress events are dropped.
     */
    IMtEventListener eventListener;
    /**
     * Progress 100 is reported as onPageFinished and any other value as onPageStarted with that
     * value, so onPageStarted can fire several times per load (for example at 10, 40 and 80)
     * before one onPageFinished.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress == 100) {
                if (eventListener != null) {
                    eventListener.onPageFinished();
                }
            } else {
                if (eventListener != null) {
                    eventListener.onPageStarted(view, newProgress);
                }
            }
            super.onProgressChanged(view, newProgress);
        }
    };

    /**
     * 当前播放时间(秒)
     */
    float playDurationSeconds = 0;
    /**
     * 保护播放时间的锁
     */
    private final Object lock;

    /**
     * 事件监听hashMap
     */
    private Map<String, HtMessageListener> listeners = new HashMap<>();

    /**
     * ack 计数器，用于标记消息，回调时使用
     */
    private int ackCounter = 0;
    /**
     * Kept for the offline loaders and for MessageRouter.handleMessage in the inner client.
     */
    private Context context;
    /**
     * One-shot three-second window: the interval equals the total time, so onTick does nothing and
     * only onFinish matters, reopening flowerSendable for sendFlower.
     */
    private CountDownTimer flowerTimer = new CountDownTimer(3000L, 3000L) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            flowerSendable = true;
        }
    };

    /**
     * 送出鲜花限制
     */
    boolean flowerSendable = true;

    /**
     * Delegates to the three-argument constructor, which does all setup.
     */
    public MtWebView(Context context) {
        this(context, null);
    }

    /**
     * Delegates with a default style attribute of 0.
     */
    public MtWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Creates the inner WebView, wires the page and chrome clients, the JS bridge and the touch
     * handling, and sets the page settings; MessageRouter.reset() runs before the new WebView
     * exists.
     */
    public MtWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.listeners = new HashMap<String, HtMessageListener>();
        // 实例化锁
        lock = new Object();
        this.context = context;

        // playType is static, so the value read by the most recently built instance is the one
        // every instance and its client use.
        playType = MtConfig.getInstance().playType;

        MessageRouter.reset();
        webView = new WebView(getContext());
        addView(webView);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setWebViewClient(pageClient);
        webView.setWebChromeClient(chromeClient);

        // The page reaches the bridge as window.JSInterface, for example
        // JSInterface.getPlayDuration().
        webView.addJavascriptInterface(new JSInterface(), "JSInterface");

        // On a press, scrolling parents are asked not to take the gesture, so drags inside the
        // page stay with the WebView; the request is lifted on release or cancel.
        webView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        webView.requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        webView.requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // Returning false lets the WebView still handle every touch itself.
                return false;
            }
        });
        // Software rendering for the WebView layer.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // 设置WebView支持JavaScript
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // 设置webView可缩放
        webSettings.setSupportZoom(true);
        // 设置webView加载优先级
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        String webViewAgent = webSettings.getUserAgentString();
        // The static MtConfig.userAgent is overwritten with the WebView's own agent followed by
        // the SDK agent, and the following line sets the WebView's agent from this updated value.
        MtConfig.userAgent = webViewAgent + " " + MtConfig.userAgent;
        webSettings.setUserAgentString(webViewAgent + " " + MtConfig.userAgent);
    }

    /**
     * 向websdk发送原始消息
     *
     * @param message
     */
    private void sendRaw(JSONObject message) {
        //发送原始消息acks赋值为0
        try {
            // An acks value of 0 marks a message with no registered callback; if the JSON put
            // fails, the message is silently not sent.
            message.put("acks", 0);
            // For example {"cmd":"x"} is loaded as javascript:SDK.emit('{"cmd":"x"}').
            webView.loadUrl("javascript:SDK.emit('" + escapeForSingleQuotedJs(message.toString()) + "')");
        } catch (JSONException e) {
        }
    }

    /**
     * 转义文本，使其可放入单引号JS字符串中
     *
     * @param text
     * @return
     */
    private static String escapeForSingleQuotedJs(String text) {
        // The JSON is placed inside a single-quoted JS literal in a javascript: URL. Backslashes
        // are escaped so the JSON's own escapes reach the page, and quotes so they cannot end the
        // string early. U+2028 and U+2029 are escaped because they end a line in older JS engines.
        return text.replace("\\", "\\\\").replace("'", "\\'")
                .replace(String.valueOf((char) 0x2028), "\\u2028")
                .replace(String.valueOf((char) 0x2029), "\\u2029");
    }

    /**
     * 向websdk发送带回调的消息
     *
     * @param message
     * @param callback
     */
    private void sendWithCallback(JSONObject message, Callback callback) {
        // The counter is raised before use, so the first callback id is 1 and 0 stays reserved for
        // raw messages.
        ackCounter++;
        //注册回调
        if (ackCounter != 0) {
            // The callback is registered before the message is loaded, so it is already in the map
            // when the page answers with the same acks value.
            MessageRouter.callbacks.put(ackCounter, callback);
        }
        //发送回调消息
        try {
            // The page must echo this acks value in its reply for MessageRouter to find the stored
            // callback.
            message.put("acks", ackCounter);
            webView.loadUrl("javascript:SDK.emit('" + escapeForSingleQuotedJs(message.toString()) + "')");
        } catch (JSONException e) {
        }
    }

    /**
     * 清空
     */
    public void clear() {
        // clearView and then about:blank reset the page before loadMainBoard loads a new URL.
        if (webView != null) {
            webView.clearView();
            webView.loadUrl("about:blank");
        }
    }

    /**
     * 释放资源
     */
    public void destroy() {
        // Teardown order: detach listeners and clients first, so no callbacks reach this view
        // while the page stops and the WebView is destroyed.
        if (webView != null) {
            // Playback mode may have set a local proxy in the legacy shouldInterceptRequest path;
            // it is reset here.
            if (playType == MtConfig.TYPE_PLAYBACK) {
                PlayerWebViewHelper.resetProxy(webView);
            }

            // Must run while webView is still non-null, because the override below forwards the
            // listener to webView.
            setOnKeyListener(null);
            //解除消息接收器
            setMtEventListener(null);
            // With the clients removed, errors and intercepted requests during stopLoading no
            // longer reach MyWebViewClient.
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.getSettings().setJavaScriptEnabled(false);
            //先暂停加载网页，然后销毁掉
            webView.stopLoading();
            // Removed from its parent before destroy, as WebView.destroy expects a detached view.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
            // Static flag cleared for any later instance.
            MtConfig.isProxy = false;
            // clear and requestLayout check for null, so after this they do nothing.
            webView = null;
        }
    }

    /**
     * 发送原始消息
     *
     * @param cmd
     * @param message
     * @param callback
     */
    public void emit(String cmd, String message, Callback callback) {

        // Fails only when a callback is given; with a null callback the message is still sent
        // before the class has started.
        if (!LiveState.started && (callback != null)) {
            callback.failed("还没上课哦!");
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", cmd);
            JSONObject args = new JSONObject();
            // Newlines become spaces; the JSON's escapes are kept by escapeForSingleQuotedJs.
            args.put("msg", message.replaceAll("\n", " "));
            object.put("args", args);
            if (callback == null) {
                this.sendRaw(object);
            } else {
                this.sendWithCallback(object, callback);
            }

        } catch (JSONException e) {
            // Errors are only printed; nothing reaches the callback.
            e.printStackTrace();
        }
    }

    /**
     * 发送消息
     *
     * @param cmd
     * @param message
     * @param callback
     */
    public void emit(String cmd, JSONObject message, Callback callback) {
        // Wraps the arguments as {"cmd":cmd,"args":message}; unlike the string overload, this path
        // has no started check.
        JSONObject obj = new JSONObject();
        try {
            obj.put("cmd", cmd);
            obj.put("args", message);
            emit(obj, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送消息
     *
     * @param message
     * @param callback
     */
    public void emit(JSONObject message, Callback callback) {
        // A null callback means fire-and-forget with acks 0; otherwise a new acks id is assigned.
        if (callback == null) {
            this.sendRaw(message);
        } else {
            this.sendWithCallback(message, callback);
        }
    }

    /**
     * 获取运营商数据
     */
    public void getOperators() {
        // Calls a page function directly rather than going through SDK.emit, so no acks id is
        // used.
        webView.loadUrl("javascript:MT.network.getOperators(null,2)");
    }

    /**
     * 获取问卷信息
     *
     * @param vid
     * @param callback
     */
    public void getVote(String vid, final Callback callback) {
        // Builds {"cmd":"vote:get:data","args":{"vid":vid}}; a null callback sends it without an
        // acks id.
        try {
            JSONObject object = new JSONObject();
            object.put("cmd", "vote:get:data");
            JSONObject args = new JSONObject();
            args.put("vid", vid);
            object.put("args", args);
            this.emit(object, callback);
        } catch (JSONException e) {
        }
    }

    /**
     * 加载主面板
     *
     * @param url
     */
    public void loadMainBoard(String url) {
        // clear loads about:blank first, and then the given URL is loaded with focus on the
        // WebView.
        LogUtil.i(LogUtil.TAG, "开始加载数据");
        //清空并且重新加载网页
        this.clear();
        //激活焦点
        webView.requestFocus();
        LogUtil.i(LogUtil.TAG, "load url:" + url);
        webView.loadUrl(url);
    }

    /**
     * 取消监听消息
     *
     * @param message
     */
    public void off(String message) {
        // Removes the listener from both this view's map and MessageRouter's; a name with no
        // listener is ignored.
        if (listeners.containsKey(message)) {
            listeners.remove(message);
        }

        if (MessageRouter.listeners.containsKey(message)) {
            MessageRouter.listeners.remove(message);
        }
    }

    /**
     * 监听消息
     *
     * @param message
     * @param listener
     */
    public void on(String message, HtMessageListener listener) {
        // One listener per message name: a second on() with the same name replaces the first in
        // both maps.
        listeners.put(message, listener);
        MessageRouter.listeners.put(message, listener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // In custom mode this view takes every touch before the WebView sees it, so the page gets
        // no input.
        int mode = MtConfig.getInstance().mode;
        if (mode == MtConsts.MT_MODE_CUSTOM) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 向外层抛出ｗｅｂｖｉｅｗ错误
     *
     * @param errorCode
     * @param description
     * @param failingUrl
     */
    public void onReceivedError(int errorCode, String description, String failingUrl) {
        // Reported as error 10003 with text "code:description", for example code -6 and "timeout"
        // become "-6:timeout".
        ErrorEvent.sendError(10003, errorCode + ":" + description);
    }

    /**
     * 重连
     */
    public void onReconnect() {
        // Calls the page's reconnect handler directly.
        webView.loadUrl("javascript:SDK.onReconnect()");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In custom mode intercepted touches are not consumed here, so they pass back to the
        // parent views.
        int mode = MtConfig.getInstance().mode;
        if (mode == MtConsts.MT_MODE_CUSTOM) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 暂停某个人的直播
     *
     * @param seconds
     */
    @SuppressWarnings("unused")
    public void pauseCameraPlay(long seconds) {
        // Sends 'pause' to the page's jsCall handler.
        webView.loadUrl("javascript:MT.jsCall.do('pause')");
    }

    /**
     * 视频定位
     *
     * @param time
     */
    public void playbackSeek(long time) {
        // The time is put in quotes, so 90 is sent as MT.seek('90').
        webView.loadUrl("javascript:MT.seek('" + time + "')");
    }

    /**
     * 刷新播放时间
     */
    public void refreshPlayTime() {

    }

    /**
     * 重新加载
     */
    public void reload() {
        // Reloads the current page in place, without the about:blank reset that loadMainBoard
        // does.
        webView.reload();
    }

    @Override
    public void requestLayout() {
        // After the normal pass, the inner WebView is resized by mode; modes other than default
        // and custom leave its size as it is.
        super.requestLayout();

        if (webView != null) {
            int mode = MtConfig.getInstance().mode;
            if (mode == MtConsts.MT_MODE_DEFAULT) {

                // 设置宽高
                int w = this.getResources().getDisplayMetrics().widthPixels;
                int h = this.getResources().getDisplayMetrics().heightPixels;
                LayoutParams params = new LayoutParams(w, h);
                // 更改WebView尺寸
                webView.setLayoutParams(params);
                webView.requestLayout();
            } else if (mode == MtConsts.MT_MODE_CUSTOM) {
                // Custom mode lets the WebView fill this container instead.
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                // 更改WebView尺寸
                webView.setLayoutParams(params);
                webView.requestLayout();
            }
        }
    }

    /**
     * 恢复直播
     *
     * @param seconds
     */
    @SuppressWarnings("unused")
    public void resumeCameraPlay(long seconds) {
        // Resuming is a seek to the given position.
        this.playbackSeek(seconds);
    }

    /**
     * 发送鲜花
     */
    public void sendFlower() {
        try {
            // Throttle: after a send, further taps are dropped until flowerTimer finishes three
            // seconds later; for example taps at 0 s and 1 s send once, and a tap at 3.5 s sends
            // again.
            if (flowerSendable) {
                JSONObject message = new JSONObject();
                message.put("cmd", "flower:post:send");
                JSONObject args = new JSONObject();
                message.put("args", args);
                this.emit(message, null);
                flowerSendable = false;
                flowerTimer.start();
            }
        } catch (JSONException e) {
        }
    }

    /**
     * 发送问卷信息
     *
     * @param vid
     * @param options
     * @param callback
     */
    public void sendVote(String vid, String options, final Callback callback) {
        // Builds {"cmd":"vote:post:data","args":{"vid":vid,"options":options}}, with options
        // passed as a plain string.
        try {
            JSONObject object = new JSONObject();
            JSONObject args = new JSONObject();
            args.put("vid", vid);
            args.put("options", options);
            object.put("cmd", "vote:post:data");
            object.put("args", args);
            this.emit(object, callback);
        } catch (JSONException e) {
        }
    }

    /**
     * 设置直播监听器
     *
     * @param listener
     */
    public void setMtEventListener(IMtEventListener listener) {
        // Both references point to the same listener, so page progress and routed messages reach
        // one place; null detaches both.
        this.eventListener = listener;
        MessageRouter.listener = listener;
    }

    @Override
    public void setOnKeyListener(OnKeyListener listener) {
        // Keys go to the same listener whether this layout or the inner WebView has focus.
        super.setOnKeyListener(listener);
        webView.setOnKeyListener(listener);
    }

    /**
     * 选择运营商和类型
     *
     * @param operatorType
     * @param sourceName
     */
    public void setOperator(String sourceName, String operatorType) {
        // If a put fails, the error is printed and the partial parameters are still sent.
        JSONObject param = new JSONObject();
        try {
            param.put("type", operatorType);
            param.put("sourceName", sourceName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON is escaped because it sits inside a single-quoted JS string.
        webView.loadUrl("javascript:MT.network.setOperator('" + escapeForSingleQuotedJs(param.toString()) + "')");
    }

    /**
     * 设置播放时间
     *
     * @param duration
     */
    public void setPlayDuration(int duration) {
        // Converts milliseconds to seconds, for example 12500 becomes 12.5; the lock guards
        // against the page reading the value at the same time.
        synchronized (lock) {
            playDurationSeconds = (float) duration / 1000;
        }
    }

    /**
     * 启动轮训播放时间
     */
    public void startPollPlayTime() {
        // Starts play-time polling on the page side.
        webView.loadUrl("javascript:SDK.playInit()");
    }

    /**
     * 停止轮询播放时间
     */
    public void stopPollPlayTime() {
        // Stops play-time polling on the page side.
        webView.loadUrl("javascript:SDK.stopDurationcall()");
    }

    /**
     * 手动同步时间
     */
    public void syncTime() {
        // Sends live:synctime with empty args and no callback, so acks is 0.
        try {
            JSONObject object = new JSONObject();
            JSONObject args = new JSONObject();
            object.put("cmd", "live:synctime");
            object.put("args", args);
            this.emit(object, null);
        } catch (JSONException e) {
        }
    }

    /**
     * 内部接口，与JS交互
     */
    public class JSInterface {
        /**
         * Bound to the enclosing view, so the bridge reads that instance's fields.
         */
        private MtWebView owner = MtWebView.this;

        /**
         * Bridge methods run on a WebView thread, not the UI thread, so the read takes the same
         * lock as setPlayDuration.
         */
        @JavascriptInterface
        public float getPlayDuration() {
            synchronized (owner.lock) {
                // 仅回传当前播放时间
                return owner.playDurationSeconds;
            }
        }
    }

    /**
     * 事件监听器
     */
    class MyWebViewClient extends WebViewClient {

        /**
         * Holds a strong reference to the enclosing view, used for its context.
         */
        private MtWebView owner;

        //是否离线已加载
        private boolean offlineLoaded = false;
        /**
         * The offline decision is made only on the first playback request the client sees; after
         * that, offlineLoaded alone decides.
         */
        private boolean firstRequest = true;
        /**
         * Error handling reads the view through this weak reference and skips reporting once it is
         * gone.
         */
        private final WeakReference<MtWebView> viewRef;

        /**
         * The given view is held weakly, while owner is always the enclosing instance.
         */
        public MyWebViewClient(MtWebView webView) {
            this.owner = MtWebView.this;
            this.viewRef = new WeakReference<>(webView);
        }

        /**
         * Page completion reaches the listener through the chrome client's progress of 100
         * instead.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
        }

        /**
         * Handles errors only before Android M; newer releases report through the request-based
         * overload below, so no error is handled twice.
         */
        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            LogUtil.i(LogUtil.TAG, "onReceivedError:" + failingUrl);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                MtWebView mtWebView = viewRef.get();
                if (mtWebView != null) {
                    //只在主页面出现错误时调用
                    //激活备用线路
                    if (!TextUtils.isEmpty(failingUrl) && (failingUrl.contains("http://open.vendor.example/room.php") || failingUrl.contains("http://open.vendor.example/playback.html"))) {
                        String newUrl = failingUrl.replace("open.vendor.example", "open-1.vendor.example");
                        if (!TextUtils.isEmpty(newUrl) && !failingUrl.equals(newUrl)) {
                            loadMainBoard(newUrl);
                            return;
                        }
                    }
                    mtWebView.onReceivedError(errorCode, description, failingUrl);
                }
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            LogUtil.i(LogUtil.TAG, "onReceivedError:" + request.getUrl().toString());
            // Only main-page failures are handled; failing sub-resources are ignored.
            if (request.isForMainFrame()) {
                String failingUrl = request.getUrl().toString();
                MtWebView mtWebView = viewRef.get();
                if (mtWebView != null) {
                    //只在主页面出现错误时调用
                    //激活备用线路
                    if (!TextUtils.isEmpty(failingUrl) && (failingUrl.contains("http://open.vendor.example/room.php") || failingUrl.contains("http://open.vendor.example/playback.html"))) {
                        String newUrl = failingUrl.replace("open.vendor.example", "open-1.vendor.example");
                        if (!TextUtils.isEmpty(newUrl) && !failingUrl.equals(newUrl)) {
                            loadMainBoard(newUrl);
                            return;
                        }
                    }
                    // The error's description is converted to a string before being passed on with
                    // its code and URL.
                    mtWebView.onReceivedError(error.getErrorCode(), error.getDescription().toString(), failingUrl);
                }
            }
        }

        /**
         * Returning an empty WebResourceResponse blocks the request, while returning null lets the
         * WebView load it from the network.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            WebResourceResponse response = null;
            try {
                String url = request.getUrl().toString();
                LogUtil.i(LogUtil.TAG, "shouldInterceptRequest(WebView view, WebResourceRequest request):" + url);

                // URLs that fail the whitelist for the current play type are blocked outright.
                if (!PlaybackResourceCache.isWhitelistedUrl(playType, url)) {
                    return new WebResourceResponse(null, null, null);
                }

                if (playType == MtConfig.TYPE_PLAYBACK) {
                    if (firstRequest && MtConfig.isPlayOffline) {
                        DownloadInfoMode infoMode = DownLoadManager.mDownLoadInfoMaps.get(OfflineConfig.offlinePlaybackId);
                        // Offline mode is used only when the download record for
                        // OfflineConfig.offlinePlaybackId has state 5. With any other state, or no record,
                        // requests go to the network.
                        if (infoMode != null && infoMode.state == DownLoadManager.STATUS_COMPLETED) {
                            offlineLoaded = true;
                            //检查播放文件是否存在
                            File offCache = PlaybackResourceCache.getCachedFile(owner.context, url);
                            if (offCache == null || !offCache.exists()) {
                                return new WebResourceResponse(null, null, null);
                            }
                        }
                    }
                    // Cleared after any playback request, so the offline check above runs at most
                    // once per client.
                    firstRequest = false;

                    //如果离线播放，加载离线数据
                    if (offlineLoaded) {
                        // An alternate host is rewritten to the primary host before the offline
                        // lookup.
                        if (url.contains("open.0.com")) {
                            url = url.replace("open.0.com", "open.vendor.example");
                        }
                        //从离线缓存中加载数据
                        OfflineLoader offlineLoader;
                        // URLs with the mp4 extension go to the resource loader, and everything
                        // else goes to the HTML loader.
                        if (url.contains(OfflineConfig.mp4Extension)) {
                            offlineLoader = new OfflineResourceLoader(owner.context);
                        }else {
                            offlineLoader = new OfflineHtmlLoader(owner.context);
                        }

                        // The loader receives the URL in the header body.
                        HeaderInfo headerInfo = new HeaderInfo();
                        headerInfo.setBody(url);
                        HttpResponseData responseData = offlineLoader.load(headerInfo);
                        // A missing offline entry blocks the request instead of falling back to
                        // the network.
                        if (responseData != null) {
                            response = new WebResourceResponse(responseData.getMimeType(), "UTF-8", responseData.getData());
                            response.setResponseHeaders(responseData.getHeaders());
                        } else {
                            return new WebResourceResponse(null, null, null);
                        }
                    }
                }
            } catch (Exception e) {
                // Logs the error and returns whatever response was built so far; null sends the
                // request to the network.
                LogUtil.i(LogUtil.TAG, TextUtils.isEmpty(e.getMessage()) ? "excetion" : e.getMessage());
            }
            return response;
        }

        /**
         * Legacy path: once offline mode is chosen, the WebView is pointed at a local proxy, and
         * only .php pages are served here directly.
         */
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            try {
                LogUtil.i(LogUtil.TAG, "shouldInterceptRequest(WebView view, String url):" + url);
                if (!PlaybackResourceCache.isWhitelistedUrl(playType, url)) {
                    return new WebResourceResponse(null, null, null);
                }

                if (playType == MtConfig.TYPE_PLAYBACK) {
                    // Unlike the newer overload, this also skips the check once offline mode is
                    // on.
                    if (!offlineLoaded && firstRequest && MtConfig.isPlayOffline) {
                        DownloadInfoMode infoMode = DownLoadManager.mDownLoadInfoMaps.get(OfflineConfig.offlinePlaybackId);
                        if (infoMode != null && infoMode.state == DownLoadManager.STATUS_COMPLETED) {
                            //检查播放文件是否存在
                            File offCache = PlaybackResourceCache.getCachedFile(owner.context, url);
                            if (offCache == null || !offCache.exists()) {
                                return new WebResourceResponse(null, null, null);
                            }
                            //启动离线资源
                            PlayerWebViewHelper.setProxy(MtWebView.this.webView, OfflineConfig.localHost, OfflineConfig.localPort, null);
                            offlineLoaded = true;
                        }
                    }

                    firstRequest = false;

                    //如果离线播放，加载离线数据
                    if (offlineLoaded && (url.contains(".php"))) {
                        OfflineHtmlLoader offlineHtmlLoader = new OfflineHtmlLoader(owner.context);
                        HeaderInfo headerInfo = new HeaderInfo();
                        headerInfo.setBody(url);
                        HttpResponseData responseData = offlineHtmlLoader.load(headerInfo);
                        if (responseData != null) {
                            return new WebResourceResponse(responseData.getMimeType(), "UTF-8", responseData.getData());
                        }
                    }
                }
            } catch (Exception e) {

            }

            // Requests not answered above get the default handling, which loads them normally.
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Starts as true, so an exception or a page outside the whitelist cancels the
            // navigation.
            boolean handled = true;
            try {
                String currentUrl = view.getUrl();
                LogUtil.i(LogUtil.TAG, "shouldOverrideUrlLoading:" + url);
                // Only pages whose current URL passes the whitelist have their navigations routed
                // to MessageRouter. Otherwise handled stays true, so the navigation is
                // cancelled.
                if (PlaybackResourceCache.isWhitelistedUrl(playType, currentUrl)) {
                    // MessageRouter decides whether the URL is consumed as a message (true) or
                    // loaded by the WebView (false).
                    handled = MessageRouter.handleMessage(url, owner.context);
                }
            } catch (Exception e) {
                if (!TextUtils.isEmpty(e.getMessage())) {
                    LogUtil.e(LogUtil.TAG, e.getMessage());
                }
            }
            return handled;
        }
    }
}
