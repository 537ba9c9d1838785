/*
 * Wraps one socket.io client connection to a list of server URLs and turns incoming socket events
 * into application events kept in listenerMap. init stores the token, query and URLs and creates a
 * main-looper ReconnectHandler. connect opens a socket to the next URL and registers the listener
 * objects, which share this instance's package-private state: socket, isConnected,
 * reconnectAttempts, urlIndex, totalMembers and handler. When the client's own retries run out,
 * those listeners drop the socket and post a delayed message so connect tries the next URL. emit
 * wraps outgoing commands into an "income" event, except questions, which go over HTTP.
 */
package com.zalrerex.sdk.socket;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zalrerex.sdk.http.ApiService;
import com.zalrerex.sdk.log.ZalreRexLogger;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * socket连接封装类
 *
 */
public class LiveSocket {
    /**
     * Dispatched with a copy of the URL list once connect has moved past the last server URL.
     */
    public static final String EVENT_RECONNECT_FAIL = "custom:connect:fail";
    //socket连接地址
    private List<String> serverUrls;
    //accessToken
    private String accessToken;
    //查询参数
    private Map<String, String> queryParams;
    //socket对象
    Socket socket;
    //记录重连次数
    int reconnectAttempts = 0;
    //服务器列表地址索引
    int urlIndex = -1;
    //当前是否是连接状态
    boolean isConnected = false;
    //房间总人数
    int totalMembers = 0;
    //最大重连次数
    private static int reconnectLimit = 0;
    /**
     * Delay in milliseconds before a scheduled reconnect message is handled; the error listeners
     * read it.
     */
    static long reconnectDelay = 1000L;
    //记录重连次数
    static int reconnectCount = 0;

    /**
     * Created by init on the main looper, so reconnect messages run connect on the main thread. It
     * is null before init and after release, which stops scheduling.
     */
    Handler handler = null;


    public LiveSocket() {
        //连接超时监听对象只创建，不注册
        new ConnectTimeoutListener(this);
    }

    /**
     * Each listener object is kept in a field so that removeSocketListeners can pass off the same
     * instance that connect passed to on.
     */
    private Emitter.Listener onConnectListener = new ConnectListener(this);
    private Emitter.Listener onConnectErrorListener = new ConnectErrorListener(this);
    private Emitter.Listener onReconnectAttemptListener = new ReconnectAttemptListener(this);
    private Emitter.Listener onDisconnectListener = new DisconnectListener(this);
    private Emitter.Listener onErrorListener = new ErrorListener(this);
    private Emitter.Listener onMemberJoinMeListener = new MemberJoinMeListener(this);
    private Emitter.Listener onBroadcastListener = new BroadcastListener(this);


    /**
     * Maps an application event name to its listeners. The concurrent types let listeners be added
     * or removed while another thread dispatches events.
     */
    private ConcurrentMap<String, ConcurrentLinkedQueue<Emitter.Listener>> listenerMap = new ConcurrentHashMap<>();


    static int getReconnectLimit() {
        return reconnectLimit;
    }


    /**
     * Calls every listener registered for the event, in insertion order, with args; an unknown
     * event does nothing. Iterating a ConcurrentLinkedQueue does not throw if a listener calls on
     * or off during dispatch.
     */
    void dispatchEvent(String event, Object... args) {
        ConcurrentLinkedQueue<Emitter.Listener> listeners = listenerMap.get(event);
        if (listeners != null) {
            for (Emitter.Listener listener : listeners) {
                listener.call(args);
            }
        }
    }


    /**
     * Each Ack argument becomes the callback and each other argument is cast to JSONObject. With
     * several of either, the last one wins, and a non-JSONObject throws ClassCastException. The
     * "msg" field is sent through ApiService and the response reaches the callback via
     * ApiCallback. When no params object was given, a callback instead receives {"code": -1001}
     * with an error message.
     */
    private void askQuestion(final Object... args) throws JSONException {
        JSONObject params = null;
        Ack callback = null;

        int length = args.length;

        //过滤参数
        for (int i = 0; i < length; i++) {
            if (args[i] instanceof Ack) {
                callback = (Ack) args[i];
                continue;
            }
            params = (JSONObject) args[i];
        }

        if (params != null && params.optString("msg") != null && params.optString("replyid") != null) {
            String question = params.optString("msg");
            params.optString("replyid", "");
            ApiService.askQuestion(accessToken, question, new ApiCallback(this, callback));
        } else if (callback != null) {
            JSONObject data = new JSONObject();
            data.put("code", -1001);
            data.put("msg", "回复内容格式错误");
            callback.call(data);
        }
    }


    /**
     * Mirrors the registrations made in connect, including onConnectErrorListener for the timeout
     * event. socket must be non-null, and every caller checks this first.
     */
    final void removeSocketListeners() {
        socket.off(Socket.EVENT_CONNECT, onConnectListener);
        socket.off(Socket.EVENT_DISCONNECT, onDisconnectListener);
        socket.off(Socket.EVENT_RECONNECT_ATTEMPT, onReconnectAttemptListener);
        socket.off(Socket.EVENT_CONNECT_ERROR, onConnectErrorListener);
        socket.off(Socket.EVENT_CONNECT_TIMEOUT, onConnectErrorListener);
        socket.off("_broadcast", onBroadcastListener);
        socket.off(Socket.EVENT_ERROR, onErrorListener);
        socket.off("member:join:me", onMemberJoinMeListener);
    }


    /**
     * 连接socket
     */
    public void connect() {
        // Does nothing without a token and at least one URL, or while a socket already exists. The
        // error listeners null the socket before scheduling this call so that the retry can
        // proceed.
        ZalreRexLogger.i("socket 连接");
        if (!TextUtils.isEmpty(accessToken)
                && serverUrls != null && serverUrls.size() > 0) {
            if (socket != null) {
                return;
            }

            // Resets the client's retry count so the listeners' threshold of 2 applies afresh to
            // the new socket. The index below moves one URL per call: with three URLs it goes -1
            // to 0, 1, then 2. The call after 2 resets it to -1, dispatches EVENT_RECONNECT_FAIL
            // and returns without connecting, so the next call starts again at 0. A single URL
            // always stays at 0 and never raises the failure event.
            reconnectAttempts = 0;

            //服务器url地址索引
            if (urlIndex < 0 || serverUrls.size() == 1) {
                urlIndex = 0;
            } else if (urlIndex >= serverUrls.size() - 1) {
                urlIndex = -1;
                // A copy is passed so that listeners cannot alter serverUrls.
                dispatchEvent(EVENT_RECONNECT_FAIL, new ArrayList(serverUrls));
                return;
            } else {
                urlIndex++;
            }

            try {
                IO.Options opts = new IO.Options();
                // forceNew gives each connect its own manager. The client retries twice at 1 to 3
                // second delays, and ReconnectAttemptListener records each attempt so the error
                // listeners know when these retries are spent.
                opts.forceNew = true;
                opts.reconnection = true;
                opts.reconnectionDelay = 1000;
                opts.reconnectionDelayMax = 3000;
                opts.reconnectionAttempts = 2;
                opts.transports = new String[]{"websocket"};
                // Builds the query string without encoding; for example, token t and params
                // {room=5} give "access_token=t&room=5".
                StringBuilder queryBuilder = new StringBuilder("access_token=" + accessToken);

                if (queryParams != null) {
                    for (Map.Entry<String, String> entry : queryParams.entrySet()) {
                        queryBuilder.append("&").append(entry.getKey()).append("=").append(entry.getValue());
                    }
                }
                opts.query = queryBuilder.toString();

                // If IO.socket throws, socket stays null and no connection is made.
                socket = IO.socket(serverUrls.get(urlIndex), opts);
            } catch (Exception e) {
                e.printStackTrace();
                ZalreRexLogger.i("socket", e);
                return;
            }

            // Listeners are attached before socket.connect so that early connect or error events
            // reach them.
            socket.on(Socket.EVENT_CONNECT, onConnectListener);
            socket.on(Socket.EVENT_DISCONNECT, onDisconnectListener);
            socket.on(Socket.EVENT_RECONNECT_ATTEMPT, onReconnectAttemptListener);
            socket.on(Socket.EVENT_CONNECT_ERROR, onConnectErrorListener);
            socket.on(Socket.EVENT_CONNECT_TIMEOUT, onConnectErrorListener);
            socket.on("_broadcast", onBroadcastListener);
            socket.on("member:join:me", onMemberJoinMeListener);
            socket.on(Socket.EVENT_ERROR, onErrorListener);

            socket.connect();
        }
    }

    /**
     * socket是否已经连接
     *
     * @return 是否已连接
     */
    public boolean connected() {
        // Returns false before the first connect and after any teardown, since both leave socket
        // null.
        if (socket == null) {
            return false;
        }
        return socket.connected();
    }

    /**
     * socket断开连接
     */
    public void disConnect() {
        // Resetting urlIndex makes the next connect start at the first URL.
        totalMembers = 0;
        urlIndex = -1;
        if (handler != null) {
            // Clearing the handler's queue drops any pending reconnect, so it cannot reopen the
            // socket after this call.
            handler.removeCallbacksAndMessages(null);
        }
        if (socket == null) {
            return;
        }

        removeSocketListeners();

        socket.disconnect();
        socket = null;
    }

    /**
     * 发送事件消息
     *
     * @param event 事件
     * @param args  消息参数
     * @throws Throwable socket未初始化
     */
    public void emit(String event, Object... args) throws Throwable {
        // Throws when no socket exists, but only logs and returns while the socket is not
        // connected, so a message emitted then is not sent and its ack is never called.
        if (socket == null) {
            ZalreRexLogger.e("socket未初始化");
            throw new Throwable("socket未初始化");
        }
        if (!socket.connected()) {
            ZalreRexLogger.e("socket未连接");
            return;
        }

        // Questions go over HTTP instead of the socket.
        if ("question:ask".equals(event)) {
            askQuestion(args);
            return;
        }

        // Other events are sent as "income" with the body {"cmd": event, "args": [...]}. For
        // example, emit("e", obj, ack) sends {"cmd":"e","args":[obj]}. Ack arguments are left out
        // of args, and the last one receives the acknowledgement.
        JSONObject main = new JSONObject();
        main.put("cmd", event);
        JSONArray jsonArray = new JSONArray();
        main.put("args", jsonArray);

        Ack ack = null;
        int length = args.length;
        for (int i = 0; i < length; i++) {
            if (args[i] instanceof Ack) {
                ack = (Ack) args[i];
                continue;
            }
            jsonArray.put(args[i]);
        }
        // AckWrapper accepts a null ack, so an emit without a callback still passes one to the
        // client.
        socket.emit("income", main, new AckWrapper(this, ack));
    }

    /**
     * 初始化socket
     *
     * @param accessToken token
     * @param query       查询参数
     * @param urls        服务器地址列表
     */
    public void init(String accessToken, Map<String, String> query, List<String> urls) {
        this.accessToken = accessToken;
        this.queryParams = query;
        this.serverUrls = urls;

        // Restarts URL selection at the first server of the new list.
        urlIndex = -1;

        // The handler is kept across repeated init calls.
        if (handler == null)
            handler = new ReconnectHandler(this, Looper.getMainLooper());
    }

    /**
     * 移除所有socket监听事件
     */
    public void off() {
        listenerMap.clear();
    }

    /**
     * 移除事件
     *
     * @param event 事件名
     */
    public void off(String event) {
        ConcurrentLinkedQueue<Emitter.Listener> listeners = listenerMap.get(event);
        if (listeners != null) {
            // Clears the queue but keeps the map entry, so later on calls reuse it.
            listeners.clear();
        }
    }

    /**
     * 移除监听
     *
     * @param event    事件
     * @param listener 要移除的监听回调
     */
    public void off(String event, Emitter.Listener listener) {
        ConcurrentLinkedQueue<Emitter.Listener> listeners = listenerMap.get(event);
        if (listeners != null) {
            Iterator<Emitter.Listener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                Emitter.Listener item = iterator.next();
                // Removes only the first match, so a listener added twice stays registered once.
                if (item.equals(listener)) {
                    iterator.remove();
                    return;
                }
            }
        }
    }


    /**
     * 监听事件
     *
     * @param event    事件
     * @param callback 监听回调
     */
    public void on(String event, Emitter.Listener callback) {
        ConcurrentLinkedQueue<Emitter.Listener> callbacks = listenerMap.get(event);

        if (callbacks == null) {
            ConcurrentLinkedQueue<Emitter.Listener> newCallbacks = new ConcurrentLinkedQueue<>();
            // putIfAbsent settles a race with another thread adding the same event: whichever
            // queue entered the map first is the one used.
            callbacks = listenerMap.putIfAbsent(event, newCallbacks);
            if (callbacks == null) {
                callbacks = newCallbacks;
            }
        }

        // Duplicates are allowed, and each copy is called on dispatch.
        callbacks.add(callback);
    }

    public void release() {
        // Disconnects and then drops the handler, so the listeners' handler checks skip any later
        // reconnect scheduling.
        disConnect();
        handler = null;
    }
}
