/*
 * Tests AndroidIdInterface through Stub.asInterface. An AndroidIdBinder answers getAndroidId with
 * idFor(key), 16 characters long. A plain Binder leaves the reply empty, which reads as null,
 * until the Proxy's static default implementation is set; the test sets that default by reflection
 * and then clears it.
 */
package device.id;

import android.os.Binder;
import android.os.IBinder;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AndroidIdInterfaceTest {

    @Test
    public void proxyGetsTheIdForAKey() throws Exception {
        AndroidIdInterface service = AndroidIdInterface.Stub.asInterface(new AndroidIdBinder());
        String id = service.getAndroidId("carcollect");
        assertEquals(AndroidIdBinder.idFor("carcollect"), id);
        assertEquals(16, id.length());
        System.out.println("android id for carcollect: " + id);
    }

    @Test
    public void unhandledCallFallsBackToTheDefaultImpl() throws Exception {
        // A plain Binder does not handle the call: with no default the empty reply reads as null.
        AndroidIdInterface service = AndroidIdInterface.Stub.asInterface(new Binder());
        assertNull(service.getAndroidId("carcollect"));

        // The stub has no setter for the default, so it is set on the Proxy's field.
        Field defaultImpl = Class.forName("device.id.AndroidIdInterface$Stub$Proxy").getField("sDefaultImpl");
        defaultImpl.setAccessible(true);
        defaultImpl.set(null, new AndroidIdInterface() {
            @Override
            public String getAndroidId(String key) {
                return "default-" + key;
            }

            @Override
            public IBinder asBinder() {
                return null;
            }
        });
        try {
            assertEquals("default-carcollect", service.getAndroidId("carcollect"));
            System.out.println("fallback: " + service.getAndroidId("carcollect"));
        } finally {
            // The default is static, so it is cleared in finally even when the assertion fails,
            // keeping it from reaching other tests in the same JVM.
            defaultImpl.set(null, null);
        }
    }
}
