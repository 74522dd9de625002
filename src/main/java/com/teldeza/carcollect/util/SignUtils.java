package com.teldeza.carcollect.util;

import java.util.Map;
import java.util.TreeMap;

/**
 * Request signing. Rule: the entries, sorted by key, written as key=value (a null value as an
 * empty text) and joined with "&", then MD5.encoderByMd5 of that text (32 uppercase hex digits).
 * Example: {time=1700000000000, mac=SN1} signs "mac=SN1&time=1700000000000". Callers put "sign"
 * after computing it, so it is not part of its own input; the backend recomputes it the same way.
 */
public class SignUtils {

    /**
     * The current time in milliseconds, as text.
     */
    public static String getTime() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static String getSign(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        return MD5.encoderByMd5(builder.toString());
    }
}
