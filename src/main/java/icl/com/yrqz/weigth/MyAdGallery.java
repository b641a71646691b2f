package icl.com.yrqz.weigth;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;

/** 首页轮播图：定时翻页，下方小圆点标出当前页 */
public class MyAdGallery extends ViewFlipper {
    private LinearLayout dots;
    private int dotNormal, dotFocused;

    public MyAdGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start(Context context, String[] urls, int[] ids, int millis, LinearLayout dots, int dotNormal, int dotFocused) {
        stopFlipping();
        removeAllViews();
        this.dots = dots;
        this.dotNormal = dotNormal;
        this.dotFocused = dotFocused;
        if (dots != null) dots.removeAllViews();
        int size = urls == null ? 0 : urls.length;
        int gap = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < size; i++) {
            ImageView iv = new ImageView(context);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (ids != null && i < ids.length) iv.setImageResource(ids[i]);
            else Glide.with(context.getApplicationContext()).load(urls[i]).into(iv);
            addView(iv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (dots != null) {
                ImageView dot = new ImageView(context);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.setMargins(gap, 0, gap, 0);
                dots.addView(dot, lp);
            }
        }
        setDisplayedChild(0);
        if (size > 1) {
            setFlipInterval(millis);
            startFlipping();
        }
    }

    @Override
    public void setDisplayedChild(int whichChild) {
        super.setDisplayedChild(whichChild);
        if (dots == null) return;
        for (int i = 0; i < dots.getChildCount(); i++) {
            dots.getChildAt(i).setBackgroundResource(i == getDisplayedChild() ? dotFocused : dotNormal);
        }
    }
}
