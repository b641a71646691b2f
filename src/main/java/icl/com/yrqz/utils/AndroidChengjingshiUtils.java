/*
 * Makes the status bar translucent and, if asked, pushes a top view down by the status bar height.
 */
package icl.com.yrqz.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/** 沉浸式状态栏：状态栏透明，顶部标题栏向下让出状态栏的高度 */
public class AndroidChengjingshiUtils {
    private final Activity activity;

    public AndroidChengjingshiUtils(Activity activity) {
        this.activity = activity;
    }

    public void setImmerseLayout(View view, boolean padTop) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (!padTop || view == null) return;
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Read from the system dimen status_bar_height, or 0 if that resource is absent.
        int h = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Only a fixed height grows, for example 48 px plus 24 px gives 72 px; the padding applies
        // in every case.
        if (lp != null && lp.height > 0) {
            lp.height += h;
            view.setLayoutParams(lp);
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + h, view.getPaddingRight(), view.getPaddingBottom());
    }
}
