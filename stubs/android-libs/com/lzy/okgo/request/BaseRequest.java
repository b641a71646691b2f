// Stand-in for OkGo 2.x (com.lzy.okgo): the common request builder; GET params go in the query, others in a form body.
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

@SuppressWarnings("unchecked")
public abstract class BaseRequest<R extends BaseRequest<R>> {
    private final String url, method;
    private final Map<String, String> params = new LinkedHashMap<>();
    private Object tag;

    BaseRequest(String url, String method) {
        this.url = url;
        this.method = method;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    /**
     * The isReplace flag is ignored, so a key keeps only its last value; in OkGo, passing false
     * adds another value under the same key instead.
     */
    public R params(String key, String value, boolean... isReplace) {
        params.put(key, value == null ? "" : value);
        return (R) this;
    }

    public R params(Map<String, ?> map) {
        for (Map.Entry<String, ?> e : map.entrySet()) params(e.getKey(), e.getValue() == null ? null : e.getValue().toString());
        return (R) this;
    }

    private Request build() {
        HttpUrl.Builder u = HttpUrl.get(url).newBuilder();
        FormBody.Builder form = new FormBody.Builder();
        boolean get = "GET".equals(method);
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (get) u.addQueryParameter(e.getKey(), e.getValue());
            else form.add(e.getKey(), e.getValue());
        }
        return new Request.Builder().url(u.build()).method(method, get ? null : form.build()).tag(tag).build();
    }

    public <T> void execute(final AbsCallback<T> callback) {
        callback.onBefore(this);
        try {
            OkGo.client.newCall(build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    fail(callback, call, null, e);
                }

                @Override
                public void onResponse(final Call call, final Response response) {
                    try {
                        if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                        final T t = callback.convertSuccess(response);
                        OkGo.MAIN.post(() -> {
                            callback.onSuccess(t, call, response);
                            callback.onAfter(t, null);
                        });
                    } catch (Exception e) {
                        response.close();
                        fail(callback, call, response, e);
                    }
                }
            });
        } catch (IllegalArgumentException e) {
            fail(callback, null, null, e);
        }
    }

    private static <T> void fail(final AbsCallback<T> callback, final Call call, final Response response, final Exception e) {
        OkGo.MAIN.post(() -> {
            callback.onError(call, response, e);
            callback.onAfter(null, e);
        });
    }
}
