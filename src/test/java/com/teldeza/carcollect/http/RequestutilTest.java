/*
 * Checks how Requestutil.sendPostRequest hands a backend answer to its ResponseListener. Each form
 * callback records its kind and arguments in calls; send clears that list, posts the request with
 * tag "t" and runs the main looper until the first record arrives. Requests are signed by signed
 * the way TestHost.post signs them. Each test gets a fresh TestHost, whose backend listens on a
 * free port. The one test stops that backend part way through, so its last request gets no answer.
 */
package com.teldeza.carcollect.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.teldeza.carcollect.API;
import com.teldeza.carcollect.TestHost;
import com.teldeza.carcollect.util.SignUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Requestutil's branches: status 10001000 -> onSuccess, other status -> onFaild, no answer -> onError; cancelled -> nothing. */
@RunWith(RobolectricTestRunner.class)
public class RequestutilTest {
    private TestHost host;
    /**
     * Records in arrival order. Element 0 is the kind ("success", "faild" or "error") and the
     * callback's arguments follow, so index 2 is the flag and index 3 the params map.
     */
    private final List<Object[]> calls = new ArrayList<>();

    private final ResponseListener listener = new ResponseListener() {
        public void onSuccess(JSONObject response, String flag, Map<String, String> params) {
            calls.add(new Object[]{"success", response, flag, params});
        }

        public void onFaild(JSONObject response, String flag) {
            calls.add(new Object[]{"faild", response, flag});
        }

        public void onError(String error, String flag, Map<String, String> params) {
            calls.add(new Object[]{"error", error, flag, params});
        }

        // The JSON callbacks record nothing. A request routed to one of them would leave calls
        // empty and make send's wait fail.
        public void onJsonSuccess(JSONObject response, String flag, JSONObject request) {
        }

        public void onJsonFaild(JSONObject response, String flag) {
        }

        public void onJsonError(String flag, String error) {
        }
    };

    @Before
    public void setUp() throws Exception {
        host = TestHost.start("TEG9300");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void answersGoToTheirCallbackWithThePathAsFlag() throws Exception {
        Map<String, String> params = signed("username", "collector", "pwd", "123456");
        Object[] call = send(API.LOGIN, params);
        assertEquals("success", call[0]);
        assertEquals("张师傅", ((JSONObject) call[1]).getJSONObject("data").getString("fullName"));
        assertEquals(API.LOGIN, call[2]);
        // assertSame shows the listener gets back the very map that was sent, not an equal one.
        assertSame(params, call[3]);

        call = send(API.LOGIN, signed("username", "collector", "pwd", "000000"));
        assertEquals("faild", call[0]);
        assertEquals("账号或密码错误", ((JSONObject) call[1]).getString("msg"));
        assertEquals(API.LOGIN, call[2]);

        // A cancelled request (the screen paused) calls nothing back.
        calls.clear();
        // The request is cancelled under the same tag before the looper runs. The 1000 ms wait
        // never succeeds; it only keeps the looper running long enough for a late callback to show
        // up.
        Requestutil.sendPostRequest(API.HOST + API.LOGIN, params, API.LOGIN, listener, "t");
        Requestutil.cancleAll("t");
        TestHost.waitFor(() -> false, 1000);
        assertTrue(calls.isEmpty());

        // With the backend stopped there is no answer at all, and that ends in onError. The path
        // still comes back as the flag, and the same params map comes back with it.
        host.stop();
        params = signed("mac", "SN1");
        call = send(API.GET_REQUEST_URL, params);
        assertEquals("error", call[0]);
        assertEquals(API.GET_REQUEST_URL, call[2]);
        assertSame(params, call[3]);
    }

    /**
     * The wait is capped at 20000 ms, and a timeout fails the assert instead of returning an empty
     * record.
     */
    private Object[] send(String path, Map<String, String> params) throws Exception {
        calls.clear();
        Requestutil.sendPostRequest(API.HOST + path, params, path, listener, "t");
        assertTrue(TestHost.waitFor(() -> !calls.isEmpty(), 20000));
        return calls.get(0);
    }

    private static Map<String, String> signed(String... pairs) {
        TreeMap<String, String> params = new TreeMap<>();
        // The arguments are read as key, value, key, value. An odd count would run past the array
        // at pairs[i + 1].
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        // time goes in before signing so the sign covers it along with the pairs. sign is put
        // last, so it is not part of its own input.
        params.put("time", SignUtils.getTime());
        params.put("sign", SignUtils.getSign(params));
        return params;
    }
}
