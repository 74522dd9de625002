/*
 * Reads an entire response body as UTF-8 text, closes it, and parses it with fastjson into the
 * Type Retrofit asked for.
 */
package com.zalrivio.gisq.upload.network.converter;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;

import retrofit2.Converter;

public class JsonResponseConverter<T> implements Converter<ResponseBody, T> {

    private final Type type;

    public JsonResponseConverter(Type type) {
        this.type = type;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        BufferedSource bufferedSource = Okio.buffer(value.source());
        String json = bufferedSource.readUtf8();
        bufferedSource.close();
        // Malformed JSON throws fastjson's JSONException, which ProgressObserver turns into its
        // JSON error text.
        return JSON.parseObject(json, type);
    }
}
