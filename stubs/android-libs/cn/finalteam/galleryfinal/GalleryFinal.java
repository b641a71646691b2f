// Stand-in for GalleryFinal (cn.finalteam.galleryfinal): picks one photo through the platform's picker / camera
// (started by PhotoPickActivity); needs GalleryFinal.init(Context) once, e.g. in the Application.
package cn.finalteam.galleryfinal;

import android.content.Context;
import android.content.Intent;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.util.List;

public class GalleryFinal {
    private static Context context;
    static OnHanlderResultCallback callback;

    /**
     * The library's init takes a CoreConfig; this stub takes a Context and keeps only its
     * application context.
     */
    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static void openGallerySingle(int requestCode, OnHanlderResultCallback cb) {
        open(requestCode, cb, false);
    }

    public static void openCamera(int requestCode, OnHanlderResultCallback cb) {
        open(requestCode, cb, true);
    }

    private static void open(int requestCode, OnHanlderResultCallback cb, boolean camera) {
        callback = cb;
        context.startActivity(new Intent(context, PhotoPickActivity.class).putExtra("code", requestCode)
                .putExtra("camera", camera).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }
}
