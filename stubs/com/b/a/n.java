/*
 * Stands in for Volley's com.android.volley.Response (served: Volley 1.2.1) under the obfuscated
 * name com.b.a.n: its ErrorListener (n.a_2) and Listener (n.b_2). Only the members the app calls.
 */
package com.b.a;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Volley Response listeners. Each extends Volley's own interface and hands the call on to the
 * obfuscated method, so a request takes either form.
 */
public class n {

    /** Response.ErrorListener: a(error) = onErrorResponse(error) */
    public interface a_2 extends Response.ErrorListener {
        void a(s error);

        @Override
        default void onErrorResponse(VolleyError error) {
            a(new s(error));
        }
    }

    /** Response.Listener: a(response) = onResponse(response) */
    public interface b_2<T> extends Response.Listener<T> {
        void a(T response);

        @Override
        default void onResponse(T response) {
            a(response);
        }
    }
}
