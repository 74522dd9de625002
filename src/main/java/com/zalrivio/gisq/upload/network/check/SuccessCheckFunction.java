/*
 * Rx map step: passes a successful response through unchanged, otherwise throws a RuntimeException
 * with its message so the stream errors.
 */
package com.zalrivio.gisq.upload.network.check;

import com.zalrivio.gisq.upload.net.retrofit.subject.GisqObjResponse;

import io.reactivex.functions.Function;

public class SuccessCheckFunction<T extends GisqObjResponse> implements Function<T, T> {

    @Override
    public T apply(T baseResponse) throws Exception {
        if (!baseResponse.isSuccess()) {
            throw new RuntimeException(baseResponse.getMessage());
        }
        return baseResponse;
    }
}
