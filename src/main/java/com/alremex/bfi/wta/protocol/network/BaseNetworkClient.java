/*
 * Builds one Retrofit TaApi service on the configured server URL, over an OkHttp client whose
 * connect and read timeouts both come from NetworkConfig. An interceptor adds the appId header to
 * each request, then the headers last given to setHeaders. It reads the map when the request is
 * sent, so new headers apply to later calls without rebuilding the client. Construction throws
 * INVALID_PARAM when the URL is null or doesn't parse, the app id is empty or the network settings
 * are null.
 */
package com.alremex.bfi.wta.protocol.network;

import android.text.TextUtils;

import com.alremex.bfi.wta.protocol.codeError.CodeErrorHighLevel;
import com.alremex.bfi.wta.protocol.exception.HighLevelCodeException;
import com.ta.android.network.NetworkConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client of the token server: every call goes to the server URL with the application id
 * and the headers set by the application.
 */
public class BaseNetworkClient {

    private final TaApi service;
    /**
     * setHeaders replaces the whole map rather than editing it, so the interceptor, which may run
     * on OkHttp threads, iterates a map that is no longer being changed.
     */
    private volatile Map<String, String> headers = new HashMap<>();

    public BaseNetworkClient(String serverUrl, final String appId, NetworkConfig networkConfig) throws HighLevelCodeException {
        // HttpUrl.parse returns null for a string that is not a well-formed http or https URL, so
        // a bad address fails the same check as a null one.
        HttpUrl url = serverUrl == null ? null : HttpUrl.parse(serverUrl);
        if (url == null || TextUtils.isEmpty(appId) || networkConfig == null) {
            throw new HighLevelCodeException(CodeErrorHighLevel.ERROR_INVALID_PARAM);
        }
        OkHttpClient http = new OkHttpClient.Builder()
                .connectTimeout(networkConfig.getTimeoutMillis(), TimeUnit.MILLISECONDS)
                .readTimeout(networkConfig.getTimeoutMillis(), TimeUnit.MILLISECONDS)
                .addInterceptor(chain -> {
                    Request.Builder request = chain.request().newBuilder().header("appId", appId);
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        // header() replaces an existing value of the same name, so an application
                        // header named appId overrides the one set just above.
                        request.header(header.getKey(), header.getValue());
                    }
                    return chain.proceed(request.build());
                })
                .build();
        service = new Retrofit.Builder()
                .baseUrl(url)
                .client(http)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(TaApi.class);
    }

    public TaApi getService() {
        return service;
    }

    /**
     * Replaces the headers sent with every later call; empty values are left out.
     */
    public void setHeaders(Map<String, String> headers) {
        Map<String, String> kept = new HashMap<>();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (!TextUtils.isEmpty(header.getKey()) && !TextUtils.isEmpty(header.getValue())) {
                kept.put(header.getKey(), header.getValue());
            }
        }
        this.headers = kept;
    }
}
