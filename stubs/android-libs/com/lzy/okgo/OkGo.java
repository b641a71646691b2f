// Stand-in for OkGo 2.x (com.lzy.okgo): request builders handed to okhttp3, cookies kept per host,
// callbacks on the main thread. Uses the JVM's default proxy selector.
package com.lzy.okgo;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.request.DeleteRequest;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.PutRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class OkGo {
    private static final Map<String, Map<String, Cookie>> cookies = new HashMap<>();
    public static final OkHttpClient client = new OkHttpClient.Builder().cookieJar(new CookieJar() {
        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> list) {
            synchronized (cookies) {
                Map<String, Cookie> host = cookies.computeIfAbsent(url.host(), h -> new LinkedHashMap<>());
                for (Cookie c : list) {
                    if (c.expiresAt() < System.currentTimeMillis()) host.remove(c.name());
                    else host.put(c.name(), c);
                }
            }
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> out = new ArrayList<>();
            synchronized (cookies) {
                Map<String, Cookie> host = cookies.get(url.host());
                if (host != null) for (Cookie c : host.values())
                    if (c.expiresAt() >= System.currentTimeMillis()) out.add(c);
            }
            return out;
        }
    }).build();
    public static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public static PutRequest put(String url) {
        return new PutRequest(url);
    }

    public static DeleteRequest delete(String url) {
        return new DeleteRequest(url);
    }
}
