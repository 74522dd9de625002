/*
 * Passes each NMEA message Android's location manager reports to f.access$3500 with the owner,
 * dropping the timestamp.
 */
package com.baidu.location.c;

import android.location.OnNmeaMessageListener;

class g implements OnNmeaMessageListener {
    final f a;

    g(f owner) {
        this.a = owner;
    }

    @Override
    public void onNmeaMessage(String message, long timestamp) {
        f.access$3500(this.a, message);
    }
}
