/*
 * Callback for tapping one picture inside a list item, with both indexes and paths.
 */
package icl.com.yrqz.interfaces;

import android.widget.ImageView;

import java.util.List;

/**
 * Item的图片点击监听器
 */

public interface OnItemPictureClickListener {

    void onItemPictureClick(int position, int picPosition, String picPath, List<String> pathList, ImageView imageView);
}
