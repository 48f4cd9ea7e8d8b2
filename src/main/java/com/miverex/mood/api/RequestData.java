/*
 * Collects request parameters in a string-keyed map, optionally seeded with pageNum and
 * numPerPage. put returns the same object so calls chain, and getParamMap hands back the live map
 * itself, so later puts still show in it.
 */
package com.miverex.mood.api;

import java.util.HashMap;
import java.util.Map;

public class RequestData {

    private Map<String, Object> datas;

    public RequestData() {
        datas = new HashMap<>();
    }

    public RequestData(int pageNum, int numPerPage) {
        // this() must run first so that datas exists before the paging keys are stored.
        this();
        datas.put("pageNum", pageNum);
        datas.put("numPerPage", numPerPage);
    }

    public static RequestData getInstance() {
        return new RequestData();
    }

    public static RequestData getInstance(int pageNum, int numPerPage) {
        return new RequestData(pageNum, numPerPage);
    }


    public RequestData put(String key, Object value) {
        datas.put(key, value);
        return this;
    }

    public Map<String, Object> getParamMap() {
        return datas;
    }
}
