/*
 * Implements the Apache HttpClient CookieStore over an in-memory map that is mirrored to
 * SharedPreferences. The constructor loads a JSON array saved under a single key. Each change
 * (add, clear, and clearExpired when it removes something) rewrites the whole array with apply(),
 * which writes asynchronously. A cookie with the same name, domain and path replaces the old one,
 * and the LinkedHashMap keeps insertion order.
 */
package com.eldalia.p2p.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 保存在SharedPreferences中的Cookie，登录会话在应用重启后仍然有效
 */
public class PersistentCookieStore implements CookieStore {

    private static final String COOKIE_PREFS = "CookiePrefsFile";
    private static final String COOKIES_KEY = "cookies";

    private final SharedPreferences preferences;
    // key: name, domain and path, which together identify a cookie
    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    public PersistentCookieStore(Context context) {
        preferences = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
        String saved = preferences.getString(COOKIES_KEY, null);
        if (!TextUtils.isEmpty(saved)) {
            JSONArray array = JSON.parseArray(saved);
            for (int i = 0; i < array.size(); i++) {
                JSONObject item = array.getJSONObject(i);
                // Only name, value, domain, path and expiry are restored. A cookie saved without
                // an expiry gets none, so isExpired never reports it as expired.
                BasicClientCookie cookie = new BasicClientCookie(item.getString("name"), item.getString("value"));
                cookie.setDomain(item.getString("domain"));
                cookie.setPath(item.getString("path"));
                if (item.containsKey("expiry")) {
                    cookie.setExpiryDate(new Date(item.getLongValue("expiry")));
                }
                cookies.put(keyOf(cookie), cookie);
            }
        }
    }

    @Override
    public synchronized void addCookie(Cookie cookie) {
        // An expired cookie is the server deleting it.
        if (cookie.isExpired(new Date())) {
            cookies.remove(keyOf(cookie));
        } else {
            cookies.put(keyOf(cookie), cookie);
        }
        save();
    }

    @Override
    public synchronized List<Cookie> getCookies() {
        // Returns a copy, so callers can iterate while other threads add or clear cookies.
        return new ArrayList<>(cookies.values());
    }

    @Override
    public synchronized boolean clearExpired(Date date) {
        boolean cleared = false;
        for (Iterator<Cookie> it = cookies.values().iterator(); it.hasNext(); ) {
            if (it.next().isExpired(date)) {
                // Removing through the iterator avoids a ConcurrentModificationException on the
                // map's value view.
                it.remove();
                cleared = true;
            }
        }
        if (cleared) {
            save();
        }
        return cleared;
    }

    @Override
    public synchronized void clear() {
        cookies.clear();
        save();
    }

    private static String keyOf(Cookie cookie) {
        // Example: name SID, domain d and path / give the key "SID;d;/". A null domain or path
        // appears as the text null.
        return cookie.getName() + ";" + cookie.getDomain() + ";" + cookie.getPath();
    }

    private void save() {
        JSONArray array = new JSONArray();
        for (Cookie cookie : cookies.values()) {
            JSONObject item = new JSONObject();
            item.put("name", cookie.getName());
            item.put("value", cookie.getValue());
            item.put("domain", cookie.getDomain());
            item.put("path", cookie.getPath());
            if (cookie.getExpiryDate() != null) {
                // Stored as milliseconds since the epoch, the form the constructor turns back into
                // a Date.
                item.put("expiry", cookie.getExpiryDate().getTime());
            }
            array.add(item);
        }
        preferences.edit().putString(COOKIES_KEY, array.toJSONString()).apply();
    }
}
