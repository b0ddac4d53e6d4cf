/*
 * Stands in for fastjson's com.alibaba.fastjson.JSON (served: fastjson 1.2.83) under the
 * obfuscated name com.a.a.a_2. Only the members the app calls.
 */
package com.a.a;

import com.alibaba.fastjson.JSON;

/**
 * fastjson JSON: parsing text.
 */
public class a_2 {

    /** JSON.parseObject(text, clazz) */
    public static <T> T a(String text, Class<T> clazz) {
        return JSON.parseObject(text, clazz);
    }

    /** JSON.parseObject(text) */
    public static e_2 b(String text) {
        return e_2.b(text);
    }
}
