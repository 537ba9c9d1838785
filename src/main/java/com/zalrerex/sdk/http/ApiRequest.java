package com.zalrerex.sdk.http;

import com.zalrerex.sdk.event.OnAccessAuthCallback;
import com.zalrerex.sdk.module.NetWorkEntity;

import java.util.Map;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * 开放接口 (相对地址基于 ApiService.baseUrl)
 */
public interface ApiRequest {
    @GET
    Observable<ResponseBody> get(@Url String url);

    @GET
    Observable<ResponseBody> get(@Url String url, @QueryMap Map<String, String> params);

    /**
     * Returns only the HTTP response with its body discarded, so callers can check the status
     * alone.
     */
    @GET
    Observable<Response<Void>> send(@Url String url);

    @POST
    Observable<Response<Void>> post(@Url String url, @Body RequestBody body);

    /**
     * Yields a NetWorkEntity instead of a raw body, so the Retrofit instance needs a converter
     * able to produce that type.
     */
    @GET
    Observable<NetWorkEntity> getNetWork(@Url String url);

    /**
     * Relative path, so it is appended to the base url; a leading slash here would replace the
     * base path instead.
     */
    @GET("live/init.php")
    Observable<ResponseBody> liveInit(@Query("access_token") String token);

    @GET("live/command.php")
    Observable<ResponseBody> command(@Query("access_token") String token, @Query("page") int page);

    @GET("live/event.php")
    Observable<ResponseBody> liveEvents(@Query("access_token") String token, @Query("type") String type, @Query("time") int time);

    @GET("live/question.php")
    Observable<ResponseBody> questionList(@Query("access_token") String token);

    /**
     * Fields travel in a form-encoded POST body, not in the query string.
     */
    @FormUrlEncoded
    @POST("live/question.php")
    Observable<ResponseBody> askQuestion(@Field("access_token") String token, @Field("msg") String question);

    @FormUrlEncoded
    @POST("live/vote.php")
    Observable<ResponseBody> vote(@Field("access_token") String token, @Field("vid") String vid, @Field("option") String option);

    @FormUrlEncoded
    @POST("live/sign.php")
    Observable<ResponseBody> signIn(@Field("access_token") String token, @Field("sign_id") String signId);

    @FormUrlEncoded
    @POST("live/flower.php")
    Observable<ResponseBody> sendFlower(@Field("access_token") String token);

    /**
     * 分发鉴权结果, 与 AccessAuthObserver 的解析相同
     */
    static void dispatchOnAccessAuthEvent(String response, OnAccessAuthCallback callback) {
        // Wraps the raw string in a body with no media type and feeds it to
        // AccessAuthObserver.onNext, so the callback sees exactly what a real auth response would
        // produce.
        new AccessAuthObserver(callback).onNext(ResponseBody.create(null, response));
    }
}
