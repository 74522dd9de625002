// Stand-in for the Baidu location SDK's com.baidu.location.c.f (owner of the NMEA listener g): registers g and keeps the last sentence.
package com.baidu.location.c;

import android.content.Context;
import android.location.LocationManager;

public class f {
    private final g nmeaListener = new g(this);
    private volatile String lastNmea;

    public f(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Sentences are handled on the thread that delivers them.
        lm.addNmeaListener(Runnable::run, nmeaListener);
    }

    public String getLastNmea() {
        return lastNmea;
    }

    static void access$3500(f owner, String nmea) {
        owner.lastNmea = nmea;
    }
}
