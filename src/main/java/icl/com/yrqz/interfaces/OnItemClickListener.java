/*
 * Callback for a tap on a list item, given its view and position.
 */
package icl.com.yrqz.interfaces;

import android.view.View;

/**
 * 普通Item点击监听器
 */

public interface OnItemClickListener {

    void onItemClick(View view, int position);
}
