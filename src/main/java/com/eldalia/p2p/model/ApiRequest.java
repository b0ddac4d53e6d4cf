/*
 * A Volley request that AppUtils builds for each of its server calls. It always POSTs, sends the
 * given map as form fields and hands the parsed reply to one success listener. Errors go to the
 * ErrorListener kept by Volley's base class.
 */
package com.eldalia.p2p.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 接口请求：以表单POST参数（可为null），应答的JSON文本（UTF-8）解析为JSONObject交给监听器
 */
public class ApiRequest extends Request<JSONObject> {

    private final Map<String, String> params;
    private final Response.Listener<JSONObject> listener;

    public ApiRequest(String url, Map<String, String> params, Response.Listener<JSONObject> listener,
                      Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.params = params;
        this.listener = listener;
    }

    // Volley sends no body when the params are null.
    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // The body is decoded as UTF-8 whatever charset the headers name, and the cache entry
        // follows the server's caching headers.
        String json = new String(response.data, StandardCharsets.UTF_8);
        return Response.success(JSON.parseObject(json), HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }
}
