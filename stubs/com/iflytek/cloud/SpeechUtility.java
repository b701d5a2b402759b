// Stands in for the speech SDK and its cloud: registers the app; engines need its appid.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    static String appid;

    /** params is "key=value" pairs joined by ','; only appid is kept. */
    public static SpeechUtility createUtility(Context context, String params) {
        for (String pair : params.split(",")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && kv[0].trim().equals("appid") && !kv[1].trim().isEmpty()) {
                appid = kv[1].trim();
            }
        }
        return new SpeechUtility();
    }
}
