/*
 * Stands in for Volley's com.android.volley.RequestQueue (served: Volley 1.2.1) under the
 * obfuscated name com.b.a.m. Only the members the app calls.
 */
package com.b.a;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

/**
 * Volley RequestQueue; made and started by com.b.a.a.k.
 */
public class m extends RequestQueue {

    public m(Cache cache, Network network) {
        super(cache, network);
    }

    /** add(request) */
    public <T> Request<T> a(Request<T> request) {
        return add(request);
    }
}
