/*
 * Reads the param string from the page's JSON. A missing key gives an empty string, and so does
 * malformed JSON, after its stack trace is printed.
 */
package com.sollanor.aistest.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析web传来的JSON
 */
public class JsonUtil {

    /**
     * @param data web数据，如 {"param":"token"}
     * @return token，没有时为""
     */
    public static String tokenResult(String data) {
        try {
            return new JSONObject(data).optString("param", "");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
}
