/* Replacement for xUtils 2's HttpCache (not served by any registry): this HttpUtils keeps no
   response cache, so the switch is only recorded. */
package com.lidroid.xutils.http;

import com.lidroid.xutils.http.client.HttpRequest;

import java.util.EnumMap;
import java.util.Map;

public class HttpCache {
    private final Map<HttpRequest.HttpMethod, Boolean> enabled =
            new EnumMap<HttpRequest.HttpMethod, Boolean>(HttpRequest.HttpMethod.class);

    public void setEnabled(HttpRequest.HttpMethod method, boolean enabled) {
        this.enabled.put(method, enabled);
    }
}
