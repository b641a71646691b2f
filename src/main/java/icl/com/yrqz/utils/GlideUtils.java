package icl.com.yrqz.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

public class GlideUtils {

    public static void LoadCircleImage(Context context, String url, ImageView iv) {
        load(context, url, iv, -1);
    }

    public static void LoadCornerImage(Context context, String url, ImageView iv) {
        load(context, url, iv, 8 * context.getResources().getDisplayMetrics().density);
    }

    // 用 Application 的 Context，不依赖页面的 Fragment
    private static void load(Context context, String url, ImageView iv, final float radius) {
        Glide.with(context.getApplicationContext()).load(url).asBitmap().into(new BitmapImageViewTarget(iv) {
            @Override
            protected void setResource(Bitmap resource) {
                if (resource != null) view.setImageBitmap(round(resource, radius));
            }
        });
    }

    /** 圆角图，radius < 0 时裁成居中的圆 */
    static Bitmap round(Bitmap src, float radius) {
        int w = src.getWidth(), h = src.getHeight();
        if (radius < 0) {
            int d = Math.min(w, h);
            src = Bitmap.createBitmap(src, (w - d) / 2, (h - d) / 2, d, d);
            w = h = d;
            radius = d / 2f;
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
        return out;
    }
}
