package com.eldalia.p2p.model;

import com.a.a.e_2;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 接口请求：以表单POST参数（可为null），应答的JSON文本（UTF-8）解析为e_2交给监听器
 */
public class ApiRequest extends Request<e_2> {

    private final Map<String, String> params;
    private final Response.Listener<? super e_2> listener;

    public ApiRequest(String url, Map<String, String> params, Response.Listener<? super e_2> listener,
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
    protected Response<e_2> parseNetworkResponse(NetworkResponse response) {
        String json = new String(response.data, StandardCharsets.UTF_8);
        return Response.success(e_2.b(json), HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(e_2 response) {
        listener.onResponse(response);
    }
}
