/*
 * Builds a UTF-8 encoded request body through chained add calls, and create then returns the built
 * params. Ints are sent as decimal strings, integer lists as one JSON array string, and files as
 * file body parts.
 */
package com.miverex.mood.api;

import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;

import java.io.File;
import java.util.List;

public class RequestParamsBuilder {

    private RequestParams params;

    private RequestParamsBuilder() {
        params = new RequestParams("utf-8");
    }

    public static RequestParamsBuilder build() {
        return new RequestParamsBuilder();
    }

    public RequestParamsBuilder add(String name, String value) {
        params.addBodyParameter(name, value);
        return this;
    }

    public RequestParamsBuilder add(String name, int value) {
        return add(name, String.valueOf(value));
    }

    /**
     * Gson turns a list such as [3, 7] into the text "[3,7]", which is then sent as an ordinary
     * string field.
     */
    public RequestParamsBuilder add(String name, List<Integer> list){
        Gson gson = new Gson();
        return add(name,gson.toJson(list));
    }

    public RequestParamsBuilder add(String name, File file) {
        params.addBodyParameter(name, file);
        return this;
    }

    /**
     * Returns the builder's own params object, so any add made after this call still changes it.
     */
    public RequestParams create() {
        return params;
    }


}
