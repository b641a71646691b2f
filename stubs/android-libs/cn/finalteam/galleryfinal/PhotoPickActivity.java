// Stand-in for GalleryFinal (cn.finalteam.galleryfinal): a headless activity that starts ACTION_PICK or
// ACTION_IMAGE_CAPTURE and reports the photo's file path to GalleryFinal's callback.
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

public class PhotoPickActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        startActivityForResult(getIntent().getBooleanExtra("camera", false) ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                : new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        finish();
        GalleryFinal.OnHanlderResultCallback cb = GalleryFinal.callback;
        int code = getIntent().getIntExtra("code", 0);
        if (cb == null) return;
        try {
            String path = resultCode == RESULT_OK && data != null ? save(data) : null;
            if (path == null) {
                cb.onHanlderFailure(code, "没有选择照片");
                return;
            }
            PhotoInfo info = new PhotoInfo();
            info.setPhotoPath(path);
            cb.onHanlderSuccess(code, Collections.singletonList(info));
        } catch (Exception e) {
            cb.onHanlderFailure(code, "读取照片失败");
        }
    }

    private String save(Intent data) throws Exception {
        Uri uri = data.getData();
        if (uri != null && "file".equals(uri.getScheme())) return uri.getPath();
        File file = new File(getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            if (uri != null) {
                try (InputStream in = getContentResolver().openInputStream(uri)) {
                    in.transferTo(out);
                }
            } else {
                // Without EXTRA_OUTPUT the camera app returns only a small thumbnail in the "data"
                // extra, so camera photos here are smaller than the library's full-size capture.
                Bitmap bitmap = data.getParcelableExtra("data");
                if (bitmap == null) return null;
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        return file.getPath();
    }
}
