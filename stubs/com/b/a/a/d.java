/*
 * Stands in for Volley's com.android.volley.toolbox.HttpClientStack (served: Volley 1.2.1) under
 * the obfuscated name com.b.a.a.d. Only the members the app calls.
 */
package com.b.a.a;

import com.android.volley.toolbox.HttpClientStack;

import org.apache.http.client.HttpClient;

/**
 * Volley HttpClientStack: requests go through the given HttpClient (and its cookie store).
 */
public class d extends HttpClientStack {

    public d(HttpClient client) {
        super(client);
    }
}
