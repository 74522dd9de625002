/*
 * Holds one process-wide Retrofit for the upload calls, built on an OkHttp client with 60-second
 * timeouts, full-body logging sent to LogUtil, fixed request headers, RxJava2 call adapting and
 * the JSON converter. Callers take it from getInstance(), may call setBaseUrl, then create() a
 * service interface. setBaseUrl swaps the shared retrofit field, so it changes the address for
 * every later create() by any caller, while services made earlier stay bound to the old one.
 */
package com.zalrivio.gisq.upload.network.client;

import com.zalrivio.gisq.upload.network.converter.JsonConverterFactory;
import com.zalrivio.gisq.upload.util.LogUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class RetrofitClient {
    // 定义一个 Retrofit 类型的成员变量
    private Retrofit retrofit;
    // 定义一个 OkHttpClient.Builder 类型的成员变量
    OkHttpClient.Builder httpBuilder;
    // 定义一个 String 类型的成员变量，表示基地址
    public String baseUrl = "http://203.0.113.10:8184/";

    // 定义一个内部静态类，用于初始化 RetrofitClient 实例
    private static class InstanceHolder {
        /**
         * Built on the first getInstance() call; class initialization makes it only once.
         */
        private final static RetrofitClient instance = new RetrofitClient();
    }

    // 获取 RetrofitClient 的单例实例
    public static RetrofitClient getInstance() {
        return InstanceHolder.instance;
    }

    // 私有构造函数，用于初始化 OkHttpClient 和 Retrofit
    private RetrofitClient() {

        // 初始化 httpBuilder 并设置连接、读取和写入的超时时间
        httpBuilder = new OkHttpClient.Builder();
        // Each limit is separate: 60 s to connect, 60 s per read and 60 s per write.
        httpBuilder.connectTimeout(60, TimeUnit.SECONDS);
        httpBuilder.readTimeout(60, TimeUnit.SECONDS);
        httpBuilder.writeTimeout(60, TimeUnit.SECONDS);

        // 创建一个 HTTP 日志拦截器
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLogger());
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        httpBuilder.addInterceptor(logging);
        // As a network interceptor this runs after the logging application interceptor, so these
        // headers are not in the logged request; addHeader appends, so a request that already set
        // Content-Type keeps that value as well.
        httpBuilder.addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request oldRequest = chain.request();
                Request newRequest = oldRequest.newBuilder()
                        .addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                        .addHeader("Accept", "*/*")
                        .addHeader("Connection", "close")
                        .method(oldRequest.method(), oldRequest.body())
                        .build();
                return chain.proceed(newRequest);
            }
        });
        // 初始化 Retrofit，并设置 client、CallAdapterFactory、ConverterFactory 和 baseUrl
        retrofit = new Retrofit.Builder()
                .client(httpBuilder.build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(JsonConverterFactory.create())
                .baseUrl(baseUrl)
                .build();
    }

    // 创建一个常用的服务接口
    public <T> T create(Class<T> service) {
        // Builds the proxy over whichever Retrofit is current at the moment of the call.
        return retrofit.create(service);
    }

    // 设置基地址
    public RetrofitClient setBaseUrl(String baseUrl) {
        // Null or the current address returns early with no rebuild; otherwise Retrofit's baseUrl
        // rejects an address that cannot be parsed or whose path does not end in '/'.
        if (baseUrl == null || this.baseUrl.equals(baseUrl)) {
            return this;
        }
        this.baseUrl = baseUrl;
        retrofit = new Retrofit.Builder()
                .client(httpBuilder
                        .build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(JsonConverterFactory.create())
                .baseUrl(this.baseUrl)
                .build();
        return this;
    }

    // HTTP 日志记录器
    public static class HttpLogger implements HttpLoggingInterceptor.Logger {
        @Override
        public void log(String content) {
            // Every line the interceptor emits, bodies included, goes out under the tag "upload
            // debug".
            LogUtil.d("upload debug", content);
        }
    }
}
