/*
 * Checked exception wrapping an ObjResponse; ProgressObserver reports it as a server error using
 * the wrapped response's message.
 */
package com.zalrivio.gisq.upload.network.observer;

import com.zalrivio.gisq.upload.net.retrofit.subject.ObjResponse;

public class ApiException extends Exception {
    private ObjResponse response;

    public ApiException(ObjResponse resultResponse) {
        response = resultResponse;
    }

    public ObjResponse getResponse() {
        return response;
    }
}
