package icl.com.yrqz.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/** 软键盘弹出时把底部的 View 推到键盘上方 */
public class KeyBoardInit implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View root;
    private final View bottom;

    public KeyBoardInit(Activity activity, View bottom) {
        this.root = activity.getWindow().getDecorView();
        this.bottom = bottom;
        root.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public KeyBoardInit getKeyBoardHelper() {
        return this;
    }

    @Override
    public void onGlobalLayout() {
        if (bottom == null) return;
        Rect r = new Rect();
        root.getWindowVisibleDisplayFrame(r);
        int keyboard = root.getHeight() - r.bottom;
        bottom.setTranslationY(keyboard > root.getHeight() / 5 ? -keyboard : 0);
    }

    public void onDestory() {
        root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
