/*
 * Chooses the stream address the player should use and moves to alternative sources on each
 * further call. getUrl first advances a state machine over playMode, but only when the call is not
 * the first since a reset. It then resolves the mode into urlType, urlIndex and currentUrl, builds
 * an rtmp or https URL from currentStream and hands it to the callback. In the IP-list mode with
 * no list yet, it fetches a list over HTTP, parses it with parseResponse, and re-enters getUrl
 * when the request ends. setStream, setStreamList and reset set needsReset, so the next getUrl
 * keeps the current mode instead of advancing.
 */
package com.zalrerex.sdk.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zalrerex.sdk.log.ZalreRexLogger;
import com.zalrerex.sdk.model.bean.StreamBean;

import io.reactivex.Observer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;

public class MediaUrlConfig {

    /**
     * Copied into urlType for the CDN-switch and no-list cases; with 1, the built URL uses the
     * https prefix, the flv host and the flv path extension.
     */
    private static int fallbackMode = 1; //回落时使用的地址类型

    //流模式
    private static final int NGB_STREAM = 1; //ip列表流模式
    private static final int CDN_STREAM = 3; //cdn流模式
    private static final int CDN_SWITCH_STREAM = 4; //cdn切换流模式
    private static final int IP_STREAM = 5;  //ip流模式，直接取ip

    private static MediaUrlConfig instance;
    private static int unusedCount;

    private static String rtmpPrefix = "rtmp://";
    private static String httpsPrefix = "https://";

    /**
     * The advance step moves CDN to NGB, NGB to CDN_SWITCH once its list is exhausted, and
     * CDN_SWITCH back to CDN. IP_STREAM is entered only through useUrlList and is never left by
     * the state machine.
     */
    private int playMode = CDN_STREAM; //当前首选加载流地址模式

    private String currentUrl = null;  //播放地址
    private StreamBean currentStream;  //当前使用的cdn
    private List<StreamBean> streamList; //cdn列表
    private int streamIndex;           //当前cdn的索引
    private int urlType = 0;            //0为rtmp 1为http
    private List<String> urlList = new ArrayList<>();  //url列表
    /**
     * getUrl clears it whenever it answers the callback, so only the first call after a setter or
     * reset skips the advance step.
     */
    private boolean needsReset = true; //为true时本次获取不切换流模式
    /**
     * -1 means no urlList entry is chosen yet; the NGB and IP resolution branches clamp it to 0
     * before reading the list.
     */
    int urlIndex = -1; //地址索引

    public static MediaUrlConfig getInstance() {
        if (instance == null) {
            synchronized (MediaUrlConfig.class) {
                if (instance == null) {
                    instance = new MediaUrlConfig();
                }
            }
        }
        return instance;
    }

    /**
     * 取消请求任务
     */
    Observer<ResponseBody> requestObserver = null;
    /**
     * Only forgets the pending observer; the HTTP call itself keeps running, and its callbacks
     * then find they are no longer pending and do nothing.
     */
    private void cancelRequest() {
        if (requestObserver == null)
            return;

        requestObserver = null;
    }

    /**
     * 获取播放地址，必要时先加载IP地址列表
     * @param callback 回调
     */
    final public void getUrl(final GetUrlCallback callback) {
        // Drops any earlier list fetch first, so a late response to a previous call cannot answer
        // a second time alongside this call.
        cancelRequest();
        // Every call after the first is treated as a request for the next address, so the mode or
        // index advances before resolution.
        if (!needsReset) {
            switch (playMode) {
                case NGB_STREAM: //ip列表流模式
                    // With 3 addresses and urlIndex 1, the index moves to 2. When urlIndex is
                    // already 2 the list is exhausted and the mode drops to CDN_SWITCH_STREAM.
                    if (urlList.size() > 0 && urlIndex < urlList.size() - 1) {
                        urlIndex++;
                    } else {
                        playMode = CDN_SWITCH_STREAM;
                    }
                    break;
                case CDN_STREAM:
                    playMode = NGB_STREAM;
                    break;
                case IP_STREAM:
                    // In IP_STREAM the index only moves forward within the list, and the mode is
                    // never changed here.
                    if (urlList.size() > 0 && urlIndex < urlList.size() - 1) {
                        urlIndex++;
                    }
                    break;
                case CDN_SWITCH_STREAM:
                    boolean isCut = false;
                    // index remembers the starting position so isCut can tell whether the CDN
                    // really changed. At the last CDN streamIndex stays put, and the old
                    // currentStream and URL list are kept.
                    int index = streamIndex;

                    if (streamList != null && streamList.size() > 0) {
                        if (streamIndex >= 0 && streamIndex < streamList.size() - 1) {

                            streamIndex = streamIndex + 1;
                        }

                        if (streamIndex != index) {
                            isCut = true;
                            currentStream = streamList.get(streamIndex);
                            ZalreRexLogger.i("切换cdn，当前cdn为:%d" + currentStream.type);
                        }
                    }
                    if (isCut) {
                        // A new CDN makes addresses fetched for the old one useless, so the list
                        // is emptied to force a fresh fetch when NGB mode is reached again.
                        urlList.clear();
                        urlIndex = -1;
                    }
                    playMode = CDN_STREAM;
                    break;

                default:
                    break;
            }
        }

        // Resolves the mode into urlType, urlIndex and currentUrl; a null currentUrl means the
        // final URL is built from the stream's host alone.
        switch (playMode) {
            case NGB_STREAM:
                if (urlList.size() > 0 && urlIndex < urlList.size()) {
                    urlType = 0;
                    if (urlIndex < 0) urlIndex = 0;
                    currentUrl = urlList.get(urlIndex);
                } else {
                    // With no cached list, the list endpoint depends on currentStream.type. Type 4
                    // substitutes the stream path into the request URL, type 1 uses a fixed
                    // endpoint, and any other type or a missing stream leaves url empty.
                    String url = null;
                    if (this.currentStream != null) {
                        if (this.currentStream.type == 4) {
                            url = "http://live-pulld.media-sdk.example/live/channel?get_url=0".replace("channel", this.currentStream.path);
                        } else if (currentStream.type == 1) {
                            url = "http://dnlive.fastcdn.com/dnget";
                        }
                    }

                    if (!TextUtils.isEmpty(url)) {
                        ZalreRexLogger.i("加载ngb ip地址");
                        // The anonymous observer compares itself with requestObserver, so a
                        // response arriving after cancelRequest or a newer getUrl is ignored.
                        requestObserver = new BaseObserver<ResponseBody>() {
                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                                if (requestObserver != this) return;
                                // A failed fetch re-enters getUrl with the same callback, and the
                                // state machine there decides what comes next.
                                getUrl(callback);
                                requestObserver = null;
                            }

                            @Override
                            public void onNext(ResponseBody res) {
                                if (requestObserver != this) return;
                                // Cleared before parsing. The finally block then re-enters getUrl
                                // whether parsing succeeded or not, so this fetch still leads to a
                                // callback or a further fetch.
                                requestObserver = null;
                                try {
                                    String body = res.string();
                                    if (!TextUtils.isEmpty(body)) {
                                        parseResponse(body);
                                        // Set to -1 so the re-entered getUrl lands on the first
                                        // address: the advance step moves -1 to 0, or, right after
                                        // a reset, resolution clamps -1 to 0.
                                        urlIndex = -1;
                                    }
                                } catch (Exception e) {
                                    ZalreRexLogger.e(e.getMessage());

                                    e.printStackTrace();
                                } finally {
                                    getUrl(callback);
                                }
                            }
                        };

                        ApiService.getResponseBody(url, requestObserver);
                        // Returns without calling the callback; the observer's re-entry into
                        // getUrl delivers the answer instead.
                        return;
                    } else {
                        // With no list source, this call falls back to the CDN-switch settings so
                        // it still answers with a host-only URL.
                        playMode = CDN_SWITCH_STREAM;
                        urlType = fallbackMode;
                        urlIndex = -1;
                        currentUrl = null;
                    }
                }
                break;
            case CDN_STREAM:
                urlType = 0;
                urlIndex = -1;
                currentUrl = null;
                break;
            case CDN_SWITCH_STREAM:
                urlType = fallbackMode;
                urlIndex = -1;
                currentUrl = null;
                break;
            case IP_STREAM:
                if (urlList.size() > 0 && urlIndex < urlList.size() - 1) {
                    urlType = 0;
                    if (urlIndex < 0) urlIndex = 0;
                    currentUrl = urlList.get(urlIndex);
                } else {
                    urlType = 0;
                    urlIndex = -1;
                    currentUrl = null;
                }
                break;
        }
        ZalreRexLogger.i(String.format("当前播放视频流模式：%d", playMode));
        // Only reached on calls that did not return early for a fetch; from here on, later calls
        // advance the mode.
        needsReset = false;
        if (callback != null) {
            int type = urlType; //0 rtmp 1 httpflv
            StreamBean stream = this.currentStream;
            String currentUrl = this.currentUrl;
            String url = null;  //最终生成的播放地址

            // With no currentStream the callback receives null.
            if (stream != null) {
                String prefix = type == 0? rtmpPrefix : httpsPrefix;
                String host = type == 0 ? stream.hosts.rtmp : stream.hosts.flv;
                String domain = stream.domain;
                String app = stream.app;
                String path = stream.path + (type == 0? "" : stream.ext.flv);
                String query = stream.query;

                url = TextUtils.isEmpty(currentUrl) ?
                        prefix + host + domain + "/" + app + "/" + path + (TextUtils.isEmpty(query) ? "" : "?" + query) :
                        prefix + currentUrl + "/" + host + domain + "/" + app + "/" + path + (TextUtils.isEmpty(query) ? "" : "?" + query);
            }
            callback.onGetUrl(url);
        }
    }

    /**
     * Replaces the current CDN without touching urlList or playMode. needsReset makes the next
     * getUrl resolve the current mode without advancing, and any pending list fetch is dropped.
     */
    public final void setStream(StreamBean stream) {
        currentStream = stream;
        needsReset = true;
        cancelRequest();
    }

    /** ngb gson解析类 */
    class DNNGBGson {
        public String type;
        public List<String> sug;
        public List<String> bak;
    }
    /**
     * 返回请求结果处理
     * @param response 请求返回值
     */
    final public void parseResponse(String response) {

        if (TextUtils.isEmpty(response)) return;
        ZalreRexLogger.i("解析ngb ip地址");
        if (currentStream.type == 4) {
            // Type 4 responses are plain text with one entry per line.
            setUrlList(Arrays.asList(response.split("\n")));
        } else if (currentStream.type == 1) {
            DNNGBGson dnNGBGson = new Gson().fromJson(response, DNNGBGson.class);
            if (dnNGBGson != null) {
                List<String> ipArr = new ArrayList<>();

                // sug entries come first and bak entries after, so this order becomes the try
                // order in NGB mode.
                if (dnNGBGson.sug != null && dnNGBGson.sug.size() > 0) {
                    ipArr.addAll(dnNGBGson.sug);
                }

                if (dnNGBGson.bak != null && dnNGBGson.bak.size() > 0) {
                    ipArr.addAll(dnNGBGson.bak);
                }

                //最多保留四个地址
                int size = ipArr.size();
                // Trims from the end: 3 sug and 3 bak entries give 6, which is cut to the three
                // sug entries and the first bak entry.
                while (size > 4) {
                    size--;
                    ipArr.remove(size);
                }
                setUrlList(ipArr);
            }
        }
    }

    /**
     * 设置CDN列表
     * @param streamList 流列表
     */
    final public void setStreamList(List<StreamBean> streamList) {
        this.streamList = streamList;
        // streamIndex is reset even when the list is null or empty, in which case currentStream
        // keeps its previous value.
        this.streamIndex = 0;
        if (this.streamList != null && !this.streamList.isEmpty()) {
            this.currentStream = this.streamList.get(this.streamIndex);
        }

        this.needsReset = true;
        this.cancelRequest();
    }

    /**
     * 设置IP地址
     * @param list ip地址
     */
    final public void setUrlList(List<String> list) {
        // Copies the entries into the owned list, so later changes to the caller's list do not
        // affect it.
        urlList.clear();
        urlList.addAll(list);
    }

    /**
     * 重置数据
     */
    final public void reset() {
        // Returns to the initial CDN_STREAM state with no stream, so getUrl answers null until a
        // stream is set again.
        cancelRequest();

        urlList.clear();
        currentStream = null;
        streamList = null;
        needsReset = true;
        urlIndex = -1;
        playMode = CDN_STREAM;
        urlType = 0;
    }

    /**
     * 使用IP列表直出流
     * @param type 加载类型
     */
    final public void useUrlList(int type) {
        // Switches getUrl to IP_STREAM, which reads addresses from the list given earlier through
        // setUrlList.
        playMode = IP_STREAM;
    }

    /**
     * 获取URL接口回调
     */
    public interface GetUrlCallback {
        void onGetUrl(String url);
    }
}
