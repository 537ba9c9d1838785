/*
 * Central entry for HTTP calls: init stores the application context and a CompositeDisposable and
 * builds the Retrofit-backed ApiRequest, which stays cached in a static field. Each public request
 * method picks an endpoint and hands it to subscribe, which runs the call on the io scheduler and
 * delivers to the observer on the Android main thread. setProxy and clearProxy drop the cached
 * client, and the next request rebuilds it with the current baseUrl and proxy.
 */
package com.zalrerex.sdk.http;

import android.content.Context;

import com.zalrerex.sdk.consts.MtConsts;
import com.zalrerex.sdk.module.NetWorkEntity;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * 网络请求入口: 请求在 io 线程执行, 结果回到主线程
 */
public final class ApiService {
    /**
     * 开放接口地址 (不带结尾的 /)
     */
    public static String baseUrl = "https://" + MtConsts.OPEN_ORIGIANL_DOMAIN;

    /**
     * Holds the application context rather than the one passed in, so this static field does not
     * keep an Activity alive.
     */
    private static Context context;
    /**
     * Cached client; null means the next getApiRequest rebuilds it from the current baseUrl and
     * proxy settings.
     */
    private static ApiRequest apiRequest;
    private static CompositeDisposable compositeDisposable;
    /**
     * A non-null host means requests use the local proxy and playback addresses are forced to
     * http.
     */
    private static String proxyHost;
    private static int proxyPort;

    /**
     * sdk 与离线下载都会调用, 重复调用不会重建
     */
    public static void init(Context ctx) {
        // Only the first context is kept; later calls with another context do not replace it.
        if (context == null) {
            context = ctx.getApplicationContext();
        }
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        getApiRequest();
    }

    /**
     * 取消未完成的请求
     */
    public static void release() {
        if (compositeDisposable != null) {
            // A disposed CompositeDisposable disposes anything added later, so the field is
            // cleared and the next init creates a fresh one.
            compositeDisposable.dispose();
            compositeDisposable = null;
        }
    }

    public static CompositeDisposable getCompositeDisposable() {
        return compositeDisposable;
    }

    /**
     * 通过本地代理 (离线播放) 请求
     */
    public static void setProxy(String host, int port) {
        proxyHost = host;
        proxyPort = port;
        // Dropping the cached client makes the next request rebuild it with this proxy.
        apiRequest = null;
    }

    public static void clearProxy() {
        proxyHost = null;
        proxyPort = 0;
        apiRequest = null;
    }

    public static boolean isProxyEnabled() {
        return proxyHost != null;
    }

    /**
     * 走代理时只能使用 http
     */
    public static boolean isHttpOnly() {
        return isProxyEnabled();
    }

    public static void setHostGroup(List<List<String>> hostGroup) {
        // Only forwards the groups to RetrofitGenerator; the cached client is not reset here.
        RetrofitGenerator.setHostGroups(hostGroup);
    }

    private static ApiRequest getApiRequest() {
        if (apiRequest == null) {
            apiRequest = RetrofitGenerator.createRetrofit(context, baseUrl + "/", proxyHost, proxyPort).create(ApiRequest.class);
        }
        return apiRequest;
    }

    private static <T> void subscribe(Observable<T> observable, Observer<T> observer) {
        // The network call runs on the io scheduler and observer callbacks run on the main thread,
        // so observers can update views directly.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Plain GET on the given address; requestUrl, getRequest and requestPlaybackCommands below
     * issue the same request.
     */
    public static void getResponseBody(String url, Observer<ResponseBody> observer) {
        subscribe(getApiRequest().get(url), observer);
    }

    public static void requestUrl(String url, Observer<ResponseBody> observer) {
        subscribe(getApiRequest().get(url), observer);
    }

    public static void getRequest(String url, Observer<ResponseBody> observer) {
        subscribe(getApiRequest().get(url), observer);
    }

    public static void requestPlaybackCommands(String url, Observer<ResponseBody> observer) {
        subscribe(getApiRequest().get(url), observer);
    }

    public static void sendRequest(String url, Observer<Response<Void>> observer) {
        subscribe(getApiRequest().send(url), observer);
    }

    public static void postBody(String url, RequestBody body, Observer<Response<Void>> observer) {
        subscribe(getApiRequest().post(url, body), observer);
    }

    public static void request(String url, Map<String, String> params, Observer<ResponseBody> observer) {
        subscribe(getApiRequest().get(url, params), observer);
    }

    /**
     * 回放初始化 (JSONP). seek 为 0 时地址与离线缓存的地址相同
     */
    public static void requestPlaybackInit(String callback, String token, int seek, Observer<ResponseBody> observer) {
        // With callback cb, token t and seek 30 this yields baseUrl +
        // /live/playback.php?callback=cb&access_token=t&seek=30; with seek 0 the seek parameter is
        // left off.
        String url = baseUrl + "/live/playback.php?callback=" + callback + "&access_token=" + token;
        if (seek != 0) {
            url += "&seek=" + seek;
        }
        if (isHttpOnly()) {
            url = url.replace("https://", "http://");
        }
        subscribe(getApiRequest().get(url), observer);
    }

    public static void requestLiveInit(String token, Observer<ResponseBody> observer) {
        subscribe(getApiRequest().liveInit(token), observer);
    }

    public static void getCommand(String token, int page, Observer<ResponseBody> observer) {
        subscribe(getApiRequest().command(token, page), observer);
    }

    public static void getLiveEvents(String type, String token, int timeStamp, Observer<ResponseBody> observer) {
        subscribe(getApiRequest().liveEvents(token, type, timeStamp), observer);
    }

    /**
     * 获取线路列表 (列表格式版本 1)
     */
    public static void getCdnOperators(String pullUrl, String token, Observer<NetWorkEntity> observer) {
        // Fills the format with token, pullUrl and list version 1, in that order.
        subscribe(getApiRequest().getNetWork(String.format(MtConsts.GET_NETWORK_URL, token, pullUrl, 1)), observer);
    }

    public static void switchCdnOperator(String type, String sourceName, String token, Observer<ResponseBody> observer) {
        // The format receives token, type and sourceName, an order that differs from this method's
        // parameters.
        subscribe(getApiRequest().get(String.format(MtConsts.GET_NETWORK_IP_URL, token, type, sourceName)), observer);
    }

    /**
     * 用邀请码换取 access token
     */
    public static void requestAccessAuth(String accessAuth, Observer<ResponseBody> observer) {
        subscribe(getApiRequest().get(String.format(MtConsts.GET_ACCESSTOKEN_URL, accessAuth)), observer);
    }

    public static void askQuestion(String token, String question, Observer<ResponseBody> observer) {
        subscribe(getApiRequest().askQuestion(token, question), observer);
    }

    public static void vote(String vid, String option, String token, Observer<ResponseBody> observer) {
        subscribe(getApiRequest().vote(token, vid, option), observer);
    }

    public static void getQuestionList(String token, Observer<ResponseBody> observer) {
        subscribe(getApiRequest().questionList(token), observer);
    }

    public static void signIn(String token, String signId, Observer<ResponseBody> observer) {
        subscribe(getApiRequest().signIn(token, signId), observer);
    }

    public static void sendFlower(String token, Observer<ResponseBody> observer) {
        subscribe(getApiRequest().sendFlower(token), observer);
    }
}
