package com.zalrivio.gisq.upload.network.observer;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.SocketTimeoutException;

/** The failure texts GisImp sorts into its error types: "网络请求超时" 1, "未知错误" 2, "网络错误" 3. */
@RunWith(RobolectricTestRunner.class)
public class ProgressObserverTest {
    private String text;

    @Test
    public void timeoutGivesTheTimeoutText() {
        // The other two types come end to end in GisImpTest; a real timeout takes 60 s.
        assertTrue(text(new SocketTimeoutException()).startsWith("网络请求超时"));
    }

    private String text(Throwable e) {
        new ProgressObserver<Object>(null, new ProgressObserver.ErrorCallback() {
            @Override
            public void onServerError(String code, String msg) {
            }

            @Override
            public void onRequestError(String msg) {
                text = msg;
            }
        }, RuntimeEnvironment.getApplication(), false).onError(e);
        return text;
    }
}
