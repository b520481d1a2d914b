package com.miui.zeus.columbus.util;

import com.miui.zeus.columbus.remote.NameValuePair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Xiaomi columbus' SignUtils (the columbus SDK is not served): a request's sign is
 * the digest of its method, base URL, its parameters sorted by name ("k=v" joined by "&") and the
 * app token.
 */
public final class SignUtils {

    private SignUtils() {
    }

    public static String generateSign(String method, String baseUrl, List<NameValuePair> params, String token) {
        List<String> pairs = new ArrayList<>();
        if (params != null) {
            for (NameValuePair pair : params) {
                pairs.add(pair.getName() + "=" + pair.getValue());
            }
        }
        Collections.sort(pairs);
        return DigestUtils.digest(method + "&" + baseUrl + "&" + String.join("&", pairs) + "&" + token);
    }
}
