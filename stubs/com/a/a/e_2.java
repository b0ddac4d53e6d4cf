/*
 * Stands in for fastjson's com.alibaba.fastjson.JSONObject (served: fastjson 1.2.83) under the
 * obfuscated name com.a.a.e_2. Only the members the app calls.
 */
package com.a.a;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * fastjson JSONObject. Nested objects and arrays come back as e_2 and b_2, sharing the data of
 * this object.
 */
public class e_2 extends JSONObject {

    public e_2(Map<String, Object> map) {
        super(map);
    }

    /** toJSONString() */
    public String a() {
        return toJSONString();
    }

    /** getJSONObject(key) */
    public e_2 c(String key) {
        JSONObject value = getJSONObject(key);
        return value == null ? null : new e_2(value.getInnerMap());
    }

    /** getJSONArray(key) */
    public b_2 d(String key) {
        JSONArray value = getJSONArray(key);
        return value == null ? null : new b_2(value);
    }

    /** getBooleanValue(key) */
    public boolean e(String key) {
        return getBooleanValue(key);
    }

    /** getIntValue(key) */
    public int f(String key) {
        return getIntValue(key);
    }

    /** getString(key) */
    public String g(String key) {
        return getString(key);
    }

    /** JSON.parseObject(text, clazz) */
    public static <T> T a(String text, Class<T> clazz) {
        return parseObject(text, clazz);
    }

    /** JSON.parseObject(text) */
    public static e_2 b(String text) {
        JSONObject value = parseObject(text);
        return value == null ? null : new e_2(value.getInnerMap());
    }
}
