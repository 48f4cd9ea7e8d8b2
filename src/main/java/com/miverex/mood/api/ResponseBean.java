/*
 * Wraps a parsed JSON response and reads its status from the statusCode field. A code of 200 means
 * success and any other value means failure. A missing or non-integer code reads as -1, the
 * network-problem marker. The message and any other field are read as strings and fall back to an
 * empty string when absent.
 */
package com.miverex.mood.api;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ResponseBean<T> extends JSONObject {

    private static final String CODE = "statusCode";
    private static final String MSG = "msg";
    private static final int NETPROBLEM = -1;
    private static final int SUCCESS = 200;


    public ResponseBean() {
    }

    public ResponseBean(JSONObject copyFrom, String[] names) throws JSONException {
        super(copyFrom, names);
    }

    public ResponseBean(JSONTokener readFrom) throws JSONException {
        super(readFrom);
    }

    public ResponseBean(Map copyFrom) {
        super(copyFrom);
    }

    public ResponseBean(String json) throws JSONException {
        super(json);
    }

    public boolean isSuccess() {
        return getCode() == SUCCESS;
    }

    /**
     * A network problem (-1) also counts as failure, so callers check isNetProblem first to tell
     * the two cases apart.
     */
    public boolean isFailure() {
        return getCode() !=SUCCESS;
    }

    public boolean isNetProblem() {
        return getCode() == NETPROBLEM;
    }

    public int getCode() {
        int code;
        try {
            // getInt also accepts a numeric string such as "200". Anything else throws and is
            // turned into -1 below.
            code = getInt(CODE);
        } catch (JSONException e) {
            e.printStackTrace();
            code = NETPROBLEM;
        }
        return code;
    }

    public String getMsg() {
        String msg;
        try {
            msg = getString(MSG);
        } catch (JSONException e) {
            e.printStackTrace();
            msg = "";
        }
        return msg;
    }

    /**
     * A missing key gives "", so callers cannot tell an absent field from an empty one.
     */
    public String getData(String key) {
        String data = "";
        try {
            data = getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }
}
