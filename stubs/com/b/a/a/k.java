/*
 * Stands in for Volley's com.android.volley.toolbox.Volley (served: Volley 1.2.1) under the
 * obfuscated name com.b.a.a.k. Only the members the app calls.
 */
package com.b.a.a;

import android.content.Context;

import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;
import com.b.a.m;

import java.io.File;

/**
 * Volley: makes the request queue.
 */
public class k {

    /** Volley.newRequestQueue(context, stack): a started queue with a disk cache in "volley". */
    public static m a(Context context, HttpStack stack) {
        m queue = new m(new DiskBasedCache(new File(context.getCacheDir(), "volley")), new BasicNetwork(stack));
        queue.start();
        return queue;
    }
}
