/*
 * Decodes a URL sent by the web view and, when it has the SDK's own form, picks a branch by the
 * URL's address and turns its JSON fragment into calls on the static listener, on the
 * HtMessageListener registered for a broadcast's cmd, or on the Callback stored under a callback's
 * acks number. Seven addresses are built into Command objects whose results return through
 * PresenterCommandListener, and desktop sharing is started a second later through
 * ShareDesktopTask. The static fields are shared with those classes, and listener must be set
 * before handleMessage, or handleMessage returns true without parsing anything.
 */
package com.zalrerex.sdk.presenter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zalrerex.sdk.command.BackCommand;
import com.zalrerex.sdk.command.CameraSectionCommand;
import com.zalrerex.sdk.command.Command;
import com.zalrerex.sdk.command.DataObjectCommand;
import com.zalrerex.sdk.command.EmptyCommand;
import com.zalrerex.sdk.command.JsonObjectCommand;
import com.zalrerex.sdk.command.LiveStartCommand;
import com.zalrerex.sdk.command.MediaStopCommand;
import com.zalrerex.sdk.command.StopCommand;
import com.zalrerex.sdk.command.VideoListCommand;
import com.zalrerex.sdk.config.MtConfig;
import com.zalrerex.sdk.event.Callback;
import com.zalrerex.sdk.event.HtMessageListener;
import com.zalrerex.sdk.event.IMtEventListener;
import com.zalrerex.sdk.http.UrlUtils;
import com.zalrerex.sdk.module.StreamEntity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageRouter {

    /**
     * Scheme that buildStreamUrl puts in front of every URL it builds.
     */
    private static String rtmpPrefix = "rtmp://", httpPrefix = "http://";

    public static void reset() {
    }

    private static final String TAG = MessageRouter.class.getName();
    /**
     * Receiver of nearly every decoded message; while it is null handleMessage returns true before
     * any parsing, so messages that arrive earlier are lost.
     */
    public static IMtEventListener listener = null;
    /**
     * Keyed by the cmd value of broadcast messages; an entry whose value is null is skipped.
     */
    public static Map<String, HtMessageListener> listeners = new HashMap<>();
    /**
     * Keyed by the acks number in callback messages; an entry is removed once an object response
     * has been delivered to it, and kept after an array response.
     */
    public static Map<Integer, Callback> callbacks = new HashMap<>();

    private static int counter = 0;
    /**
     * Stream last read from a live:desktop:start command outside play type 2; its path is also
     * copied to StreamDefaults.path.
     */
    protected static StreamEntity currentStream;

    /**
     * The path of the stream last announced by the web view; node URLs are built with it.
     */
    static class StreamDefaults {
        /**
         * Written together with currentStream on each live:desktop:start that carries a stream.
         */
        static String path;
    }

    public static String buildStreamUrl(String protocol, StreamEntity entity) {
        if (entity == null) {
            return null;
        }

        String prefix = rtmpPrefix;
        // entity.hosts has to be non-null here, or a NullPointerException escapes to the caller.
        String host = entity.hosts.rtmp;
        String domain = entity.domain;
        String app = entity.app;
        // Concatenating with an empty string gives a String whatever the field's type, and a null
        // path becomes the text "null".
        String path = entity.path + "";
        String query = entity.query;
        String url;

        if (!TextUtils.isEmpty(protocol)) {
            url = prefix + protocol + "/" + host + domain + "/" + app + "/" + path + (TextUtils.isEmpty(query) ? "" : "?" + query);
        } else {
            url = prefix + host + domain + "/" + app + "/" + path + (TextUtils.isEmpty(query) ? "" : "?" + query);
        }

        return url;
    }


    /**
     * Returns true for unsupported schemes, when no listener is set, and for SDK-form URLs once a
     * branch has run, except that a command address with no Command returns false; any other URL
     * gives the negation of UrlUtils.isOpenHostUrl. The context is used only by VideoListCommand.
     */
    public static boolean handleMessage(String originUrl, final Context context) {
        try {
            // The whole URL is decoded once before matching, so the address and fragment below are
            // read in decoded form; if decoding throws, the raw string is used as is.
            originUrl = URLDecoder.decode(originUrl, "utf-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        boolean ret = false;
        // An unsupported scheme is answered with true without touching any listener.
        if (!UrlUtils.isSupportedScheme(originUrl)) {
            return true;
        } else {
            if (listener == null) {
                return true;
            }
        }
        // Each branch below matches one address; branches with no explicit return end with ret
        // still true.
        if (UrlUtils.isHtsdkUrl(originUrl)) {
            ret = true;
            if (UrlUtils.isAddressEqual(originUrl, "broadcast")) {
                try {
                    JSONObject argJsonObj = UrlUtils.getJsonObjectFragment(originUrl);
                    String action = argJsonObj.optString("cmd");
                    if (listener != null) {
                        // The listener sees every broadcast first, even one without cmd; the
                        // per-command entry is called only afterwards and only for a non-empty
                        // cmd.
                        listener.dispatchMessage(argJsonObj);
                    }

                    if (TextUtils.isEmpty(action)) {
                        return true;
                    }

                    if (listeners.containsKey(action) && listeners.get(action) != null) {
                        listeners.get(action).receiveBroadcast(argJsonObj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return true;
            } else if (UrlUtils.isAddressEqual(originUrl, "flower:total")) {
                try {
                    JSONObject jsonObject = UrlUtils.getJsonObjectFragment(originUrl);
                    // put replaces any cmd the fragment carries with the address, so the listener
                    // can tell the three flower messages apart by cmd.
                    jsonObject.put("cmd", "flower:total");
                    if (listener != null) {
                        listener.dispatchMessage(jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (UrlUtils.isAddressEqual(originUrl, "flower:get:init")) {
                try {
                    JSONObject jsonObject = UrlUtils.getJsonObjectFragment(originUrl);
                    jsonObject.put("cmd", "flower:get:init");
                    if (listener != null) {
                        listener.dispatchMessage(jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (UrlUtils.isAddressEqual(originUrl, "flower:time:left")) {
                try {
                    JSONObject jsonObject = UrlUtils.getJsonObjectFragment(originUrl);
                    jsonObject.put("cmd", "flower:time:left");
                    if (listener != null) {
                        listener.dispatchMessage(jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (UrlUtils.isAddressEqual(originUrl, "callback")) {
                // For a fragment {"acks":3,"response":{"code":0,"data":{"n":1}}} the Callback
                // under 3 gets success with {"n":1} and is then removed; with code 1 and msg
                // "bad%20x" it gets failed("bad x").
                try {
                    JSONObject argJsonObj = UrlUtils.getJsonObjectFragment(originUrl);
                    try {
                        // getInt throws when acks is missing, so such a message reaches no
                        // callback.
                        int acks = argJsonObj.getInt("acks");
                        JSONObject response = argJsonObj.optJSONObject("response");
                        if (response != null) {
                            // optInt gives 0 for a missing code, so a response without code counts
                            // as success.
                            boolean success = response.optInt("code") == 0;
                            if (callbacks.containsKey(acks)) {
                                if (success) {
                                    // The data object is preferred; without one the whole response
                                    // is passed.
                                    JSONObject data =response.optJSONObject("data");
                                    if (data != null){
                                        (callbacks.get(acks)).success(data);
                                    }else{
                                        (callbacks.get(acks)).success(response);
                                    }
                                } else {
                                    // On failure a non-empty msg is URL-decoded and passed to
                                    // failed, as it is when it does not decode; an empty msg is
                                    // still delivered through success.
                                    String msg = response.getString("msg");
                                    if (!TextUtils.isEmpty(msg)) {
                                        try {
                                            msg = URLDecoder.decode(msg, "utf-8");
                                        } catch (IllegalArgumentException e) {
                                        }
                                        (callbacks.get(acks)).failed(msg);
                                    } else {
                                        (callbacks.get(acks)).success(response);
                                    }
                                }
                                // Removal follows delivery, so a second message with the same acks
                                // finds nothing.
                                callbacks.remove(acks);
                            }
                        } else {
                            // An array response goes to success unchanged, and the entry is not
                            // removed here.
                            JSONArray responseArray = argJsonObj.optJSONArray("response");
                            if (responseArray != null && callbacks.containsKey(acks)) {
                                callbacks.get(acks).success(responseArray);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException ex) {
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (UrlUtils.isAddressEqual(originUrl, "live:start")
                    || UrlUtils.isAddressEqual(originUrl, "live:stop")
                    || UrlUtils.isAddressEqual(originUrl, "goback")
                    || UrlUtils.isAddressEqual(originUrl, "live:video:sections")
                    || UrlUtils.isAddressEqual(originUrl, "live:camera:sections")
                    || UrlUtils.isAddressEqual(originUrl, "live:mode:change")
                    || UrlUtils.isAddressEqual(originUrl, "room:error")) {
                // The address is matched again to choose the Command subclass; each one is given
                // the address and the full decoded URL.
                String address = UrlUtils.getAddress(originUrl);
                Command command = null;
                switch (address) {
                    case "live:start":
                        command = new LiveStartCommand(address, originUrl);
                        break;
                    case "live:stop":
                        command = new StopCommand(address, originUrl);
                        break;
                    case "goback":
                        command = new BackCommand(address, originUrl);
                        break;
                    case "fullScreen":
                        command = new JsonObjectCommand(address, originUrl);
                        break;
                    case "mediaStop":
                        command = new MediaStopCommand(address, originUrl);
                        break;
                    case "live:video:sections":
                        // Only the video list command receives the Context.
                        command = new VideoListCommand(address, originUrl, context);
                        break;
                    case "live:camera:sections":
                        command = new CameraSectionCommand(address, originUrl);
                        break;
                    case "live:mode:change":
                        command = new DataObjectCommand(address, originUrl);
                        break;
                    case "room:error":
                        command = new EmptyCommand(address, originUrl);
                        break;
                }
                if (command == null) {
                    return false;
                }
                // Each handle call gets a fresh PresenterCommandListener, which turns the
                // command's result back into calls on listener.
                command.handle(new PresenterCommandListener());
            } else if (UrlUtils.isAddressEqual(originUrl, "fullScreen")) {
                try {
                    JSONObject json = UrlUtils.getJsonObjectFragment(originUrl);
                    // getInt throws when on is missing, so neither method is called; 1 means full
                    // screen and any other number restores.
                    boolean isFullscreen = json.getInt("on") == 1;
                    if (listener != null) {
                        if (isFullscreen) {
                            listener.onFullScreen();
                        } else {
                            listener.onRestorScreen();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (UrlUtils.isAddressEqual(originUrl, "goback")) {
                if (listener != null) {
                    listener.goback();
                }
            } else if (UrlUtils.isAddressEqual(originUrl, "mediaStop")) {
                if (listener != null) {
                    listener.mediaStop();
                }
            } else if (UrlUtils.isAddressEqual(originUrl, "audioStart")) {
                if (listener != null) {
                    try {
                        JSONObject data = UrlUtils.getJsonObjectFragment(originUrl);

                        // In play type 2 optString turns a missing server or path into an empty
                        // string, so a server "s" alone gives "s" followed by the separator.
                        if (MtConfig.getInstance().playType == 2) {
                            listener.audioStart(data.optString("server") + File.separator + data.optString("path"));
                        } else {
                            JSONObject command = data.optJSONObject("command");
                            if (command == null) {
                                // Here getString throws on a missing server or path, which skips
                                // audioStart.
                                listener.audioStart(data.getString("server") + File.separator + data.getString("path"));
                            } else {
                                // With a streams array the first entry builds the URL, and the
                                // whole parsed list is passed along with it.
                                JSONArray streamArray = command.optJSONArray("streams");
                                if (streamArray != null) {
                                    String streams = streamArray.toString();
                                    StreamListTypeToken token = new StreamListTypeToken();
                                    // The TypeToken subclass keeps the ArrayList<StreamEntity>
                                    // element type, which a plain class literal would lose to
                                    // erasure.
                                    ArrayList<StreamEntity> streamList = new Gson().fromJson(streams, token.getType());
                                    if (streamList != null) {
                                        StreamEntity streamEntity = streamList.get(0);
                                        String url = buildStreamUrl(null, streamEntity);
                                        listener.audioStart(url, streamList);
                                    }
                                } else {
                                    listener.audioStart(data.getString("server") + File.separator + data.getString("path"));
                                }
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            } else if (UrlUtils.isAddressEqual(originUrl, "audioStop")) {
                if (listener != null) {
                    listener.audioStop();
                }
            } else if (UrlUtils.isAddressEqual(originUrl, "cameraStart")) {
                if (listener != null) {
                    try {
                        JSONObject json = UrlUtils.getJsonObjectFragment(originUrl);
                        // The fragment is parsed before the call, so one that fails to parse skips
                        // cameraStart.
                        listener.cameraStart();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (UrlUtils.isAddressEqual(originUrl, "cameraStop")) {
                if (listener != null) {
                    listener.cameraStop();
                }
            } else if (UrlUtils.isAddressEqual(originUrl, "seek")) {
                if (listener != null) {
                    try {
                        JSONObject json = UrlUtils.getJsonObjectFragment(originUrl);
                        // The duration value is multiplied by 1000 before seekTo, so 12 becomes
                        // 12000.
                        listener.seekTo(json.getInt("duration") * 1000);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (UrlUtils.isAddressEqual(originUrl, "play")) {
                if (listener != null) {
                    listener.play();
                }
            } else if (UrlUtils.isAddressEqual(originUrl, "pause")) {
                if (listener != null) {
                    listener.pause();
                }
            } else if (UrlUtils.isAddressEqual(originUrl, "config")) {
                if (listener != null) {
                    try {
                        JSONObject json = UrlUtils.getJsonObjectFragment(originUrl);
                        // videoWidth and videoHeight are required and a missing one skips config;
                        // the camera box defaults to 200 by 150 at 0,0, and missing strings become
                        // empty.
                        int videoWidth = json.getInt("videoWidth");
                        int videoHeight = json.getInt("videoHeight");
                        int cameraWidth = json.optInt("cameraWidth", 200);
                        int cameraHeight = json.optInt("cameraHeight", 150);
                        int cameraLeft = json.optInt("cameraLeft");
                        int cameraTop = json.optInt("cameraTop");
                        String url = json.optString("action");
                        String xid = json.optString("xid");
                        String uid = json.optString("uid");
                        String rid = json.optString("rid");
                        String pid = json.optString("pid");
                        String cid = json.optString("cid");
                        // With no heartbeatInterval the listener gets 60 times 1000, that is
                        // 60000.
                        int heartbeatInterval = json.optInt("heartbeatInterval", 60) * 1000;//将秒转换成毫秒
                        listener.config(videoWidth, videoHeight, cameraWidth, cameraHeight, cameraLeft, cameraTop, url, xid, uid, rid, pid, cid, heartbeatInterval);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (UrlUtils.isAddressEqual(originUrl, "cameraShow")) {
                if (listener != null) {
                    listener.cameraShow();
                }
            } else if (UrlUtils.isAddressEqual(originUrl, "cameraHide")) {
                if (listener != null) {
                    listener.cameraHide();
                }
            } else if (UrlUtils.isAddressEqual(originUrl, "room:init")) {
                try {
                    // A parse failure here is reported through onInitFail with the exception's
                    // message, or "init fail" when that message is empty.
                    JSONObject object = UrlUtils.getJsonObjectFragment(originUrl);
                    if (listener != null) {
                        listener.onInit(object);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        if (!TextUtils.isEmpty(e.getMessage())) {
                            listener.onInitFail(e.getMessage());
                        } else {
                            listener.onInitFail("init fail");
                        }
                    }
                }
            } else if (UrlUtils.isAddressEqual(originUrl, "system:error")) {
                try {
                    JSONObject object = UrlUtils.getJsonObjectFragment(originUrl);
                    // system:error reuses onInitFail, with an empty string when msg is absent.
                    String msg = object.optString("msg");
                    if (listener != null) {
                        listener.onInitFail(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (UrlUtils.isAddressEqual(originUrl, "member:total")) {
                try {
                    // Unlike the flower messages, these wrap the fragment as args under a new
                    // object whose cmd is the address.
                    JSONObject object = new JSONObject();
                    JSONObject args = UrlUtils.getJsonObjectFragment(originUrl);
                    object.put("cmd", "member:total");
                    object.put("args", args);
                    if (listener != null) {
                        listener.dispatchMessage(object);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (UrlUtils.isAddressEqual(originUrl, "question:list")) {
                try {
                    JSONObject object = new JSONObject();
                    JSONObject args = UrlUtils.getJsonObjectFragment(originUrl);
                    object.put("cmd", "question:list");
                    object.put("args", args);
                    if (listener != null) {
                        listener.dispatchMessage(object);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (UrlUtils.isAddressEqual(originUrl, "live:questions:append")) {
                try {
                    JSONObject object =
                            UrlUtils.getJsonObjectFragment(originUrl);
                    JSONObject message = new JSONObject();
                    message.put("cmd", "live:questions:append");
                    message.put("args", object);
                    if (listener != null) {
                        listener.dispatchMessage(message);
                    }
                } catch (JSONException e) {
                    e.getMessage();
                }
            } else if (UrlUtils.isAddressEqual(originUrl, "live:message:append")) {
                try {
                    // This address carries a JSON array rather than an object, read with
                    // getJsonArrayFragment; live:chapter:list is handled the same way.
                    JSONArray args = UrlUtils.getJsonArrayFragment(originUrl);
                    JSONObject message = new JSONObject();
                    message.put("cmd", "live:message:append");
                    message.put("args", args);
                    if (listener != null) {
                        listener.dispatchMessage(message);
                    }
                } catch (JSONException e) {
                    e.getMessage();
                }
            }else if (UrlUtils.isAddressEqual(originUrl, "live:chapter:list")) {
                try {
                    JSONArray args = UrlUtils.getJsonArrayFragment(originUrl);
                    JSONObject message = new JSONObject();
                    message.put("cmd", "live:chapter:list");
                    message.put("args", args);
                    if (listener != null) {
                        listener.dispatchMessage(message);
                    }
                } catch (JSONException e) {
                    e.getMessage();
                }
            }else if (UrlUtils.isAddressEqual(originUrl, "live:info")) {
                try {
                    JSONObject object =
                            UrlUtils.getJsonObjectFragment(originUrl);
                    JSONObject message = new JSONObject();
                    message.put("cmd", "live:info");
                    message.put("args", object);
                    if (listener != null) {
                        listener.dispatchMessage(message);
                    }
                } catch (JSONException e) {
                    e.getMessage();
                }
            }else if (UrlUtils.isAddressEqual(originUrl, "errorPop")) {
                try {
                    JSONObject json = UrlUtils.getJsonObjectFragment(originUrl);
                    String errorStr = json.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if (UrlUtils.isAddressEqual(originUrl, "live:desktop:start")) {
                try {
                    // In play type 2 the URL is taken from videoUrl; otherwise command.stream is
                    // parsed into currentStream, its path is stored in StreamDefaults.path, and
                    // the URL is built from it.
                    JSONObject json = UrlUtils.getJsonObjectFragment(originUrl);
                    String url = "";
                    if(MtConfig.getInstance().playType == 2){
                        url = json.optString("videoUrl");
                    }else{
                        JSONObject command = json.optJSONObject("command");
                        JSONObject stream = command.optJSONObject("stream");
                        String msg = stream.toString();
                        currentStream = new Gson().fromJson(msg, StreamEntity.class);
                        StreamDefaults.path = currentStream.path;
                        url = buildStreamUrl(null, currentStream);
                    }
                    // new Handler() binds to the looper of the thread running handleMessage, which
                    // needs one; startShareDesktop runs there about one second later, and only if
                    // listener is set at that moment.
                    new Handler().postDelayed(new ShareDesktopTask(url),1000);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if(UrlUtils.isAddressEqual(originUrl, "live:desktop:stop")){
                // Stopping calls stopShareDesktop at once, without the delay used for starting.
                if (listener != null) {
                    listener.stopShareDesktop();
                }
            }
        } else {
            // Outside the SDK form nothing is dispatched; only the result of isOpenHostUrl is
            // used.
            ret = !UrlUtils.isOpenHostUrl(originUrl);
        }
        return ret;
    }

}
