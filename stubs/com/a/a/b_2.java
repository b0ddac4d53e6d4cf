/*
 * Stands in for fastjson's com.alibaba.fastjson.JSONArray (served: fastjson 1.2.83) under the
 * obfuscated name com.a.a.b_2. Only the members the app calls.
 */
package com.a.a;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * fastjson JSONArray over the given list.
 */
public class b_2 extends JSONArray {

    public b_2(List<Object> list) {
        super(list);
    }

    /** getJSONObject(index) */
    public e_2 a(int index) {
        JSONObject value = getJSONObject(index);
        return value == null ? null : new e_2(value.getInnerMap());
    }

    /** JSON.parseArray(text, clazz) */
    public static <T> List<T> b(String text, Class<T> clazz) {
        return parseArray(text, clazz);
    }
}
