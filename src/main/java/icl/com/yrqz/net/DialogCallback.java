/*
 * Request callback that adds a progress dialog to NoDialogCallback, showing it in onBefore and
 * dismissing it in onAfter.
 */
package icl.com.yrqz.net;

import android.app.Activity;
import android.app.ProgressDialog;

import com.lzy.okgo.request.BaseRequest;

/** 请求进行时显示“加载中”对话框 */
public abstract class DialogCallback<T> extends NoDialogCallback<T> {
    private ProgressDialog dialog;

    public DialogCallback(Activity activity, Class<T> clazz) {
        super(activity, clazz);
    }

    @Override
    public void onBefore(BaseRequest<?> request) {
        // No dialog for a missing or finishing activity; dialog stays null, so onAfter has nothing
        // to dismiss.
        if (activity == null || activity.isFinishing()) return;
        dialog = new ProgressDialog(activity);
        dialog.setMessage("加载中...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onAfter(T t, Exception e) {
        try {
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
        } catch (IllegalArgumentException ignored) {
            // 页面已销毁
        }
        // Cleared so a later request on this same callback starts without a stale dialog.
        dialog = null;
    }
}
