/*
 * Stands in for Volley's com.android.volley.VolleyError (served: Volley 1.2.1) under the
 * obfuscated name com.b.a.s. Only the members the app calls.
 */
package com.b.a;

import com.android.volley.VolleyError;

/**
 * Volley VolleyError, wrapping the error Volley delivered (same message, the error as cause).
 */
public class s extends VolleyError {

    public s(VolleyError error) {
        super(error.getMessage(), error);
    }
}
