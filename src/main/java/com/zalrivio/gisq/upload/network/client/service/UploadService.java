/*
 * Retrofit interface whose calls return RxJava Observables carrying the server's GisqObjResponse;
 * relative paths resolve against the base URL of the Retrofit instance that creates it.
 */
package com.zalrivio.gisq.upload.network.client.service;

import com.zalrivio.gisq.upload.net.retrofit.subject.GisqObjResponse;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

public interface UploadService {

    // 上传记录和图片：POST <baseUrl>upload，part "data" 为记录 JSON，file part 由调用方命名
    @Multipart
    @POST("upload")
    Observable<GisqObjResponse> upload(@Part("data") RequestBody data, @Part MultipartBody.Part file);

    // GET，url 相对当前的基地址
    @GET
    Observable<GisqObjResponse> get(@Url String url);
}
