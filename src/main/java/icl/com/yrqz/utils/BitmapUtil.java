/*
 * Downscales an image so its longer side is about 800 px at most and writes it as a JPEG at
 * quality 80 into a temp file.
 */
package icl.com.yrqz.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtil {
    private static final int MAX_SIDE = 800;

    /** 缩小并压缩成 JPEG，返回新文件路径（失败时返回原路径） */
    public static String compressImage(String path) {
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, o);
            int sample = 1;
            while (Math.max(o.outWidth, o.outHeight) / sample > MAX_SIDE) sample *= 2;
            o.inJustDecodeBounds = false;
            o.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(path, o);
            // A file that can't be decoded returns the input path unchanged.
            if (bitmap == null) return path;
            File out = File.createTempFile("head", ".jpg");
            try (FileOutputStream fos = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            }
            bitmap.recycle();
            return out.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return path;
        }
    }
}
