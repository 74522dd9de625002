/*
 * Robolectric test that simulates two NMEA sentences through the shadow LocationManager. After
 * each one it checks that getLastNmea, on an object built from the application context, returns
 * that sentence, so the second replaces the first.
 */
package com.baidu.location.c;

import android.content.Context;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NmeaListenerTest {

    @Test
    public void sentencesReachTheOwner() {
        Context context = RuntimeEnvironment.getApplication();
        // Constructed before either sentence is simulated; no other setup call is made before the
        // first check.
        f owner = new f(context);
        ShadowLocationManager location = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        String gga = "$GPGGA,092750.000,5321.6802,N,00630.3372,W,1,8,1.03,61.7,M,55.2,M,,*76";
        String rmc = "$GPRMC,092751.000,A,5321.6802,N,00630.3371,W,0.06,31.66,280511,,,A*45";

        // Each sentence is sent with its own timestamp, 1000 ms and then 2000 ms.
        location.simulateNmeaMessage(gga, 1000L);
        assertEquals(gga, owner.getLastNmea());
        System.out.println(owner.getLastNmea());
        location.simulateNmeaMessage(rmc, 2000L);
        assertEquals(rmc, owner.getLastNmea());
        System.out.println(owner.getLastNmea());
    }
}
