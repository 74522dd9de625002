/*
 * Robolectric tests of UploadManager against the bureau served by TestHost. Every callback outcome
 * is turned into a string ("ok", "server" or "error" followed by the message) and queued in
 * results. next() waits up to 30 s for the oldest outcome and removes it, so each call is checked
 * in the order it was made. In the first test the fetch depends on the upload before it, and the
 * server is stopped last to produce a network error.
 */
package com.zalrivio.gisq.upload.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.teldeza.carcollect.TestHost;
import com.zalrivio.gisq.upload.net.retrofit.subject.GisqObjResponse;
import com.zalrivio.gisq.upload.network.client.callback.ResponseCallback;
import com.zalrivio.gisq.upload.util.GisqUploadWorker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** UploadManager.fetch asks the bureau relative to the library's base URL. */
@RunWith(RobolectricTestRunner.class)
public class UploadManagerTest {
    private TestHost host;
    /**
     * Outcomes in arrival order, consumed by next().
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = TestHost.start("TEG9300");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void fetchGivesSuccessServerFailureAndNetworkError() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The worker's setting gives the library its base URL, as GisImp.init does.
        new GisqUploadWorker.Builder().setContext(context).build();
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // The full URL, the record as JSON, the photo, the field name "file" and the photo's file
        // name.
        UploadManager.getInstance().uploadFile(context, host.server.bureauUrl(), "{\"orderId\":\"A1\"}", photo,
                "file", photo.getName(), callback);
        assertEquals("ok 上传成功", next());

        UploadManager.getInstance().fetch(context, "record?orderId=A1", callback);
        // The record uploaded just above is found by its order id.
        assertEquals("ok 已收到：A1", next());
        // The bureau's "success": false comes through onError with the unknown-error text.
        UploadManager.getInstance().fetch(context, "record?orderId=B2", callback);
        // B2 was never uploaded; the message holds the unknown-error text followed by the server's
        // own reason.
        assertTrue(next().matches("error 未知错误.*记录不存在"));
        // With the server down, the same fetch fails without any answer and gives the
        // network-error text.
        host.stop();
        UploadManager.getInstance().fetch(context, "record?orderId=A1", callback);
        assertTrue(next().startsWith("error 网络错误"));
    }

    @Test
    public void uploadWithoutFileOrOfUnknownTypeAnswersTheCallback() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // No file: only the data goes up, and the bureau's "missing picture" comes back as an error.
        UploadManager.getInstance().uploadFile(context, host.server.bureauUrl(), "{\"orderId\":\"A2\"}", null,
                "file", null, callback);
        // An upload with a null file still answers, through onError.
        assertTrue(next().matches("error 未知错误.*缺少图片"));
        // An empty file whose .txt extension is what sets it apart from the photo uploads; the
        // answer is the unsupported-type text.
        File text = File.createTempFile("photo", ".txt");
        UploadManager.getInstance().uploadFile(context, host.server.bureauUrl(), "{\"orderId\":\"A3\"}", text,
                "file", text.getName(), callback);
        assertTrue(next().startsWith("error 不支持的文件类型"));
    }

    private String next() throws InterruptedException {
        // Fails the test if no outcome arrives within 30 s.
        assertTrue(TestHost.waitFor(() -> !results.isEmpty(), 30000));
        return results.remove(0);
    }

    private final ResponseCallback<GisqObjResponse> callback = new ResponseCallback<GisqObjResponse>() {
        @Override
        public void onSuccess(GisqObjResponse response) {
            results.add("ok " + response.getMessage());
        }

        @Override
        public void onServerError(String code, String msg) {
            // No test here expects this branch; the bureau's refusals arrive through onError.
            results.add("server " + code + " " + msg);
        }

        @Override
        public void onError(String msg) {
            results.add("error " + msg);
        }
    };
}
