/*
 * Turns a failed request into a toast on the current screen, choosing the text from the response
 * code or the exception type.
 */
package icl.com.yrqz.net;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import icl.com.yrqz.base.Constant;
import icl.com.yrqz.utils.ShowToast;
import okhttp3.Call;
import okhttp3.Response;

public class HttpErrorCallback {
    public static void handleError(Call call, Response response, Exception e) {
        String msg;
        // A non-2xx response takes precedence over the exception; for example code 500 gives
        // 服务器异常(500). Otherwise timeout, connection and generic messages are tried in turn.
        if (response != null && !response.isSuccessful()) {
            msg = "服务器异常(" + response.code() + ")";
        } else if (e instanceof SocketTimeoutException) {
            msg = "网络连接超时，请稍后重试";
        } else if (e instanceof ConnectException || e instanceof UnknownHostException) {
            msg = "网络连接失败，请检查网络";
        } else {
            msg = "请求失败" + (e != null && e.getMessage() != null ? "：" + e.getMessage() : "");
        }
        // Skipped when no context has been registered yet.
        if (Constant.nowContext != null) ShowToast.showTips(msg, Constant.nowContext);
    }
}
