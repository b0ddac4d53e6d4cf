/*
 * Stands in for Volley's com.android.volley.toolbox.ImageLoader (served: Volley 1.2.1) under the
 * obfuscated name com.b.a.a.h, with ImageCache as h.b_2, ImageContainer as h.c and ImageListener
 * as h.d. Only the members the app calls.
 */
package com.b.a.a;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.b.a.m;
import com.b.a.n;
import com.b.a.s;

/**
 * Volley ImageLoader.
 */
public class h extends ImageLoader {

    public h(m queue, b_2 cache) {
        super(queue, cache);
    }

    /** get(url, listener) */
    public c a(String url, d listener) {
        return new c(get(url, listener));
    }

    /** get(url, listener, maxWidth, maxHeight) */
    public c a(String url, d listener, int maxWidth, int maxHeight) {
        return new c(get(url, listener, maxWidth, maxHeight));
    }

    /** getImageListener(view, defaultImageResId, errorImageResId) */
    public static d a(ImageView view, int defaultImageResId, int errorImageResId) {
        final ImageListener listener = getImageListener(view, defaultImageResId, errorImageResId);
        return new d() {
            @Override
            public void a(c response, boolean isImmediate) {
                listener.onResponse(response.container, isImmediate);
            }

            @Override
            public void a(s error) {
                listener.onErrorResponse(error);
            }
        };
    }

    /** ImageCache: a(url) = getBitmap(url), a(url, bitmap) = putBitmap(url, bitmap) */
    public interface b_2 extends ImageCache {
        Bitmap a(String url);

        void a(String url, Bitmap bitmap);

        @Override
        default Bitmap getBitmap(String url) {
            return a(url);
        }

        @Override
        default void putBitmap(String url, Bitmap bitmap) {
            a(url, bitmap);
        }
    }

    /** ImageContainer: a() = getBitmap() */
    public static class c {
        private final ImageContainer container;

        c(ImageContainer container) {
            this.container = container;
        }

        public Bitmap a() {
            return container.getBitmap();
        }
    }

    /** ImageListener: a(response, isImmediate) = onResponse(...), a(error) = onErrorResponse(error) */
    public interface d extends ImageListener, n.a_2 {
        void a(c response, boolean isImmediate);

        @Override
        default void onResponse(ImageContainer response, boolean isImmediate) {
            a(new c(response), isImmediate);
        }
    }
}
