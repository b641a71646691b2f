// Stand-in for AndroidPicker (cn.qqtheme.framework.picker): a single-choice list dialog.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.List;

public class SinglePicker<T> {
    private final Activity activity;
    private final List<T> items;
    private CharSequence title;
    private OnItemPickListener<T> listener;

    public SinglePicker(Activity activity, List<T> items) {
        this.activity = activity;
        this.items = items;
    }

    public void setTitleText(CharSequence title) {
        this.title = title;
    }

    public void setOnItemPickListener(OnItemPickListener<T> listener) {
        this.listener = listener;
    }

    public void show() {
        CharSequence[] labels = new CharSequence[items.size()];
        for (int i = 0; i < labels.length; i++) labels[i] = String.valueOf(items.get(i));
        // This picks as soon as an item is tapped; the library's wheel picker reports only on its
        // confirm button.
        new AlertDialog.Builder(activity).setTitle(title).setItems(labels, (d, which) -> {
            if (listener != null) listener.onItemPicked(which, items.get(which));
        }).setNegativeButton("取消", null).show();
    }

    public interface OnItemPickListener<T> {
        void onItemPicked(int index, T item);
    }
}
