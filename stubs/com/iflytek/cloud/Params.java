// Part of the iFlytek speech SDK stand-in (com.iflytek.cloud): the engines' parameters, set one by
// one or as "key=value,key=value" under "params" (null clears them all).
package com.iflytek.cloud;

import java.util.HashMap;
import java.util.Map;

final class Params {
    private final Map<String, String> values = new HashMap<>();

    boolean set(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key)) {
            if (value == null) {
                values.clear();
                return true;
            }
            for (String pair : value.split(",")) {
                int eq = pair.indexOf('=');
                if (eq > 0) values.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        } else if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
        return true;
    }

    String get(String key) {
        return values.get(key);
    }

    int getInt(String key, int orElse) {
        try {
            return Integer.parseInt(values.get(key));
        } catch (Exception e) {
            return orElse;
        }
    }
}
