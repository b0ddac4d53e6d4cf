package com.eldalia.p2p.faq;

import android.content.Context;
import android.graphics.Bitmap;

import com.eldalia.p2p.model.PersistentCookieStore;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

/**
 * HTTP管理类
 */

public class HttpManager {

    private static HttpManager instance;
    private static com.b.a.m requestQueue;
    private static com.b.a.a.h imageLoader;
    private Context context;

    private HttpManager(Context context) {
        this.context = context;
    }

    public static HttpManager getInstance(Context context) {
        if (instance == null) {
            instance = new HttpManager(context);
        }

        return instance;
    }

    public <T> void addToRequestQueue(com.android.volley.Request<T> request) {
        getRequestQueue().a(request);
    }

    public com.b.a.m getRequestQueue() {
        if (requestQueue == null) {

            DefaultHttpClient newHttpClient = new DefaultHttpClient();

            ClientConnectionManager ccm = newHttpClient.getConnectionManager();
            HttpParams params = newHttpClient.getParams();
            DefaultHttpClient httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, ccm.getSchemeRegistry()), params);

            httpClient.setCookieStore(new PersistentCookieStore(context));
            com.b.a.a.d httpStack = new com.b.a.a.d(httpClient);
            requestQueue = com.b.a.a.k.a(context, httpStack);
        }

        return requestQueue;
    }

    public com.b.a.a.h getImageLoader(){
        if (imageLoader == null) {
            imageLoader = new com.b.a.a.h(getRequestQueue(), new com.b.a.a.h.b_2() {
                @Override
                public Bitmap a(String url) {
                    return BitmapCache.getCache().get(url);
                }

                @Override
                public void a(String url, Bitmap bitmap) {
                    BitmapCache.getCache().put(url, bitmap);
                }
            });
        }
        return imageLoader;
    }
}
