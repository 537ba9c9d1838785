/*
 * Builds the Retrofit client used for API calls and gives it host failover. Each request passes
 * through UserAgentInterceptor, which sets the User-Agent and, on a missing or error response,
 * retries the same URL on other hosts. Those hosts come from the groups given to setHostGroups,
 * and findHostGroup caches the group found for each host name. The client uses Gson conversion,
 * RxJava2 call adapters, 10-second timeouts and an optional HTTP proxy.
 */
package com.zalrerex.sdk.http;

import android.content.Context;
import android.text.TextUtils;

import com.zalrerex.sdk.consts.MtConsts;
import com.zalrerex.sdk.data.NetworkChecker;
import com.zalrerex.sdk.log.ZalreRexLogger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public final class RetrofitGenerator {
    /** 真实host列表缓存，可以减少查找 */
    private static Map<String, List<String>> hostCache = new HashMap<>();

    /** host分组列表，这样可以根据host定位到所在的组，从而获取到所有可以用于切换的host */
    private static List<List<String>> hostGroups;

    /**
     * Returns every host of each group containing the URL's host, concatenated, and null while no
     * groups are set. A host in no group gets an empty list, and each result, even an empty one,
     * is cached per host; cached entries outlive a later setHostGroups call.
     */
    public static List<String> findHostGroup(URL url) {
        if (hostGroups != null) {
            String host = url.getHost();

            List<String> cache = hostCache.get(host);
            if (cache != null)
                return cache;

            List<String> list = new ArrayList<>();

            for (int i = 0; i < hostGroups.size(); i++) {
                for (String groupHost : hostGroups.get(i)) {
                    if (groupHost.equals(host)) {
                        list.addAll(hostGroups.get(i));
                        break;
                    }
                }
            }

            hostCache.put(host, list);
            return list;
        } else {
            return null;
        }
    }

    public static void setHostGroups(List<List<String>> hostGroups) {
        RetrofitGenerator.hostGroups = hostGroups;
    }

    public static class UserAgentInterceptor implements Interceptor {
        private final String userAgent;

        public UserAgentInterceptor(String userAgent) {
            this.userAgent = userAgent;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            URL url = chain.request().url().url();

            List<String> hosts = findHostGroup(url);
            return proceedWithRetry(chain, userAgent, hosts);
        }
    }

    /**
     * Sends the request and, while the response is missing or has a status of 400 or more,
     * rewrites the host and tries again. An IOException from chain.proceed is outside the try and
     * propagates to OkHttp. The last response is returned unclosed, so the caller sees the final
     * error response.
     */
    public static Response proceedWithRetry(Interceptor.Chain chain, String userAgent, List<String> hosts) throws IOException {
        Request request = chain.request();
        Response res;
        Request.Builder builder = request.newBuilder().header("User-Agent", userAgent);
        request = builder.build();

        // count indexes the host group. With group [a, b] and a failing request to a, the retries
        // go to hosts[0] and then hosts[1], which is a and then b, and the loop stops after that.
        int count = 0;
        while (true) {
            res = chain.proceed(request);
            try {
                if (res == null || res.code() >= 400) {
                    //请求失败，尝试下一个
                    URL url = request.url().url();
                    // The main API domain keeps retrying even without a group, while any other
                    // host needs a group of at least two.
                    if (MtConsts.OPEN_ORIGIANL_DOMAIN.equals(url.getHost())) {
                        if (hosts != null && count >= hosts.size())
                            break;
                    } else {//其他地址
                        if (hosts == null || hosts.size() < 2 || count >= hosts.size())
                            break;
                    }
                    String newUrl = "";
                    if (hosts != null && hosts.size() >= 2 || !url.getHost().equals(MtConsts.OPEN_ORIGIANL_DOMAIN)) { // 换用分组中的下一个host
                        if (hosts != null && count < hosts.size()) {
                            newUrl = url.toString().replace(url.getHost(),hosts.get(count));
                            count++;
                        }
                    } else{ // 主地址
                        // The main domain with no usable group gets one attempt on the backup
                        // domain. A failure there stops the loop, because the backup host has no
                        // group of two or more.
                        newUrl = url.toString().replace(MtConsts.OPEN_ORIGIANL_DOMAIN,MtConsts.OPEN_BACKUP_DOMAIN);
                    }
                    if (TextUtils.isEmpty(newUrl)) {
                        break;
                    }

                    request = request.newBuilder()
                            .url(newUrl)
                            .header("User-Agent", userAgent)
                            .build();
                    // Each failed response is closed before the next attempt so its connection is
                    // released.
                    res.close();
                } else
                    break;
            } catch (Exception e) {
                e.printStackTrace();
                ZalreRexLogger.e(e.getMessage());
                break;
            }
        }

        return res;
    }

    public static Retrofit createRetrofit(Context context, String baseUrl, String proxyHost, int
            proxyPort) {
        String systemAgent = NetworkChecker.getUserAgent(context);
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(systemAgent)) {
            builder.append(systemAgent);
        }
        // When no system agent is available, the string starts with the leading space of the SDK
        // suffix.
        String agent = builder.append(" Mediasdk-android-sdk/3.0.9").toString();

        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder()
                .addInterceptor(new UserAgentInterceptor(agent))
                .retryOnConnectionFailure(true)
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS);

        // The proxy is only applied when a host and a positive port are both given.
        if (!TextUtils.isEmpty(proxyHost) && proxyPort > 0)
            httpClientBuilder.proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort)));

        OkHttpClient httpClient = httpClientBuilder.build();

        return new Retrofit.Builder()
                .client(httpClient)
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }
}
