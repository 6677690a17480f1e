package com.norlavik.json;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * JSONParser for the calls of a logged-in user, which carry his token.
 */
public class JSONParserAuth {

    public JSONObject makeHttpRequest(String url, String method, HashMap<String, String> params, String token) {
        return JSONParser.request(url, method, params, token);
    }
}
