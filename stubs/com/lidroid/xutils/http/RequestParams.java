/* Replacement for xUtils 2's RequestParams (not served by any registry): query-string and body
   parameters (text or file) of a request, with the charset they are encoded in. */
package com.lidroid.xutils.http;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RequestParams {
    private final String charset;
    private final List<Map.Entry<String, String>> queryStringParams = new ArrayList<Map.Entry<String, String>>();
    /** Values are String or File. */
    private final List<Map.Entry<String, Object>> bodyParams = new ArrayList<Map.Entry<String, Object>>();

    public RequestParams(String charset) {
        this.charset = charset;
    }

    public void addQueryStringParameter(String name, String value) {
        queryStringParams.add(new AbstractMap.SimpleEntry<String, String>(name, value));
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new AbstractMap.SimpleEntry<String, Object>(name, value));
    }

    public void addBodyParameter(String name, File file) {
        bodyParams.add(new AbstractMap.SimpleEntry<String, Object>(name, file));
    }

    public List<Map.Entry<String, String>> getQueryStringParams() {
        return queryStringParams;
    }

    public List<Map.Entry<String, Object>> getBodyParams() {
        return bodyParams;
    }

    public String getCharset() {
        return charset;
    }
}
