/*
 * Base OkGo callback that turns the response body into T: it returns the raw string when T is
 * String and otherwise parses JSON with Gson. Errors are only printed to the log.
 */
package icl.com.yrqz.net;

import android.app.Activity;

import com.google.gson.Gson;
import com.lzy.okgo.callback.AbsCallback;

import okhttp3.Call;
import okhttp3.Response;

/** 不显示加载框的请求回调：把响应体转成 T（String 时原样返回） */
public abstract class NoDialogCallback<T> extends AbsCallback<T> {
    protected final Activity activity;
    private final Class<T> clazz;

    public NoDialogCallback(Activity activity, Class<T> clazz) {
        this.activity = activity;
        this.clazz = clazz;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T convertSuccess(Response response) throws Exception {
        // Reads the body once; an OkHttp body can't be read again after this.
        String body = response.body().string();
        return clazz == String.class ? (T) body : new Gson().fromJson(body, clazz);
    }

    @Override
    public void onError(Call call, Response response, Exception e) {
        if (e != null) e.printStackTrace();
    }
}
