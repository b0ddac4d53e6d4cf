/*
 * Lazily builds one Volley RequestQueue backed by an Apache HTTP client that keeps its cookies in
 * a PersistentCookieStore, and one ImageLoader on that queue whose memory cache is BitmapCache's
 * LRU. Callers get the singleton with getInstance and then enqueue requests through
 * addToRequestQueue. The queue and the loader are created on first use and kept for the life of
 * the process.
 */
package com.eldalia.p2p.faq;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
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
    private static RequestQueue requestQueue;
    private static ImageLoader imageLoader;
    private Context context;

    private HttpManager(Context context) {
        this.context = context;
    }

    /**
     * Only the first context passed is kept; later calls ignore their argument.
     */
    public static HttpManager getInstance(Context context) {
        if (instance == null) {
            instance = new HttpManager(context);
        }

        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {

            DefaultHttpClient newHttpClient = new DefaultHttpClient();

            ClientConnectionManager ccm = newHttpClient.getConnectionManager();
            HttpParams params = newHttpClient.getParams();
            // The second client reuses the first one's params and scheme registry but gets a
            // thread-safe connection manager, so Volley's network threads can share it.
            DefaultHttpClient httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, ccm.getSchemeRegistry()), params);

            httpClient.setCookieStore(new PersistentCookieStore(context));
            HttpClientStack httpStack = new HttpClientStack(httpClient);
            requestQueue = Volley.newRequestQueue(context, httpStack);
        }

        return requestQueue;
    }

    public ImageLoader getImageLoader(){
        if (imageLoader == null) {
            // The ImageCache keys entries by the string ImageLoader passes, so hits and evictions
            // follow BitmapCache's byte budget.
            imageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return BitmapCache.getCache().get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    BitmapCache.getCache().put(url, bitmap);
                }
            });
        }
        return imageLoader;
    }
}
