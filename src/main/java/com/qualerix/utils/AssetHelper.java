/*
 * Copies a single file out of the app's assets into a folder on disk, once: CopyAsset skips the
 * work when the target already exists, streams the asset through copyFile in 1 KB chunks, and on a
 * read or write failure removes the partial target and rethrows.
 */
package com.qualerix.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 用于拷贝assets下的文件
 *
 */
public class AssetHelper {
    private final static String TAG = "AssetHelper";

    public static void CopyAsset(Context context, File destinationFolder, String fileName) throws IOException {

        AssetManager assetManager = context.getAssets();
        String destinationFile = destinationFolder.toString() + "/" + fileName;

        // An existing target is kept as it is, so a changed asset is never copied over it here.
        if (!new File(destinationFile).exists()) {

            InputStream in = null;
            OutputStream out = null;

            try {

                in = assetManager.open(fileName);
                out = new FileOutputStream(destinationFolder.toString() + "/" + fileName);
                copyFile(in, out);

            } catch (IOException e) {
                android.util.Log.e(TAG, e.getMessage());
                new File(destinationFile).delete(); // no part copy: the next call copies again
                throw e;

            } finally {

                if (in != null) {
                    in.close();
                }

                if (out != null) {
                    out.flush();
                    out.close();
                }
            }
        }

    }

    private static void copyFile(InputStream in, OutputStream out) throws IOException {

        byte[] buffer = new byte[1024];
        int read;

        // read returns -1 only at end of stream, and a short read writes just the bytes it got.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
