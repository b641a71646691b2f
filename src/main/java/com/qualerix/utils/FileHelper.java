/*
 * Reads and writes text files on external storage and unpacks a bundled zip asset there. copyFile
 * checks that storage is mounted, streams the swd.zip asset into a temp file under the .7color
 * folder, and hands it to upZipFile. upZipFile extracts the entries under that folder, skips any
 * entry whose canonical path falls outside it, and reports a root directory derived from the first
 * extracted file. The saveLog helpers append lines on background threads through
 * writeFileSdcardFile, and getConfigInfo reads config.dat through readFileSdcardFile.
 */
package com.qualerix.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.util.EncodingUtils;

public class FileHelper {
    static final int BUFFER_SIZE = 4096;
    /**
     * The pattern uses hh without an AM/PM marker, so 1 am and 1 pm both print as 01.
     */
    static SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss");

    /**
     * Reads the stream to its end and decodes all the bytes as UTF-8; the input stream itself is
     * left open for the caller.
     */
    public static String InputStreamTOString(InputStream in) throws Exception {

        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] data = new byte[BUFFER_SIZE];
        int count = -1;
        while ((count = in.read(data, 0, BUFFER_SIZE)) != -1)
            outStream.write(data, 0, count);
        outStream.flush();
        outStream.close();
        return new String(outStream.toByteArray(), "UTF-8");
    }

    /**
     * Reads the file into one buffer sized by available() and decodes it as UTF-8; any failure is
     * printed and the empty string is returned instead of an exception.
     */
    public static String readFileSdcardFile(String filename) throws IOException {
        String res = "";
        try {
            FileInputStream fin = new FileInputStream(filename);

            int length = fin.available();

            byte[] buffer = new byte[length];
            fin.read(buffer);

            res = EncodingUtils.getString(buffer, "UTF-8");

            fin.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Each call starts its own thread, so lines from quick successive calls may reach the file in
     * any order; the stamp comes from the passed time, not the moment of writing.
     */
    public static void saveLog(final String filename, final String str, final long time) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String stamp;
                    synchronized (sdf) { // one formatter for every log thread
                        stamp = sdf.format(time);
                    }
                    writeFileSdcardFile(filename, str + stamp + "\n");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    public static void saveLog(final String filename, final String str) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    writeFileSdcardFile(filename, str + "\n");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Opens in append mode, so each call adds to the end of the file; text is encoded with the
     * platform default charset, and errors are printed rather than thrown.
     */
    public static void writeFileSdcardFile(String fileName, String write_str) throws IOException {
        try {

            FileOutputStream fout = new FileOutputStream(fileName, true);
            byte[] bytes = write_str.getBytes();

            fout.write(bytes);

            fout.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when external storage is not mounted; otherwise it returns whatever upZipFile
     * reports as the root of the extracted files.
     */
    public static String copyFile(final Context context, final int version) throws IOException {

        final AssetManager assetManager = context.getAssets();
        String sdStatus = Environment.getExternalStorageState();
        String path = null;
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
            return null;
        } else {
            Log.i(sdStatus);
            {
                File ex_path = Environment.getExternalStorageDirectory();
                File swd = new File(ex_path + "/.7color");
                if (!swd.exists()) {
                    swd.mkdirs();
                }
                path = swd.getPath() + "/" + "temp";
                // The asset is first written to a real file because ZipFile opens a path, not a
                // stream.
                InputStream in = new BufferedInputStream(assetManager.open("swd.zip"));
                BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(path));
                byte[] buf = new byte[BUFFER_SIZE];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                out.flush();
                in.close();
                out.close();
                final String root = upZipFile(path, swd.getPath());
                // The temp zip is removed only when the VM exits, not right after extraction.
                new File(path).deleteOnExit();
                return root;
            }
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static String upZipFile(String zipFile, String upZipPath) {
        int fileCount = 0;
        String dirname = null;
        // A trailing slash lets entry names be appended directly to form each target path.
        if (!upZipPath.endsWith("/")) {
            upZipPath += "/";
        }
        try {
            ZipFile zFile = new ZipFile(zipFile);
            // The canonical form resolves links and .. segments, so the inside check compares real
            // paths.
            File baseDir = new File(upZipPath).getCanonicalFile();
            Enumeration e = zFile.entries(); // 得到ZIP文件信息列表
            ZipEntry entry = null;
            int readedBytes;
            byte[] buf = new byte[1024];
            while (e.hasMoreElements()) {
                entry = (ZipEntry) e.nextElement();
                File file = new File(upZipPath + entry.getName());
                // Entries whose names climb out of the target folder, such as ../x, are skipped
                // rather than written.
                if (!isInsideDir(baseDir, file)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    file.mkdir();
                    continue;
                }
                File fileparent = file.getParentFile();
                if (fileparent.exists() == false) {
                    fileparent.mkdirs();
                }

                // The result is the grandparent of the first file's folder: with upZipPath
                // /sd/.7color/ and first entry a/b/c.txt, the folder is /sd/.7color/a/b and the
                // result is /sd/.7color.
                if (fileCount == 0) {
                    dirname = fileparent.getParentFile().getParent();
                }
                fileCount++;
                OutputStream os = new BufferedOutputStream(new FileOutputStream(file));
                InputStream is = new BufferedInputStream(zFile
                        .getInputStream(entry));
                while ((readedBytes = is.read(buf, 0, 1024)) != -1) {
                    os.write(buf, 0, readedBytes);
                }
                is.close();
                os.close();
            }
            zFile.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return dirname;
    }

    private static boolean isInsideDir(File baseDir, File file) throws IOException {
        String base = baseDir.getPath();
        String target = file.getCanonicalPath();
        // Adding the separator stops a sibling such as /sd/.7colorX from counting as inside
        // /sd/.7color.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    /**
     * Returns the text of config.dat inside inPath, or null when storage is unmounted or the file
     * is absent.
     */
    public static String getConfigInfo(String inPath) throws IOException {
        String path = null;
        String sdStatus = Environment.getExternalStorageState();
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
            return null;
        } else {
            Log.i(sdStatus);

            path = inPath + "/" + "config.dat";
            File swd = new File(path);
            if (swd.exists()) {
                return readFileSdcardFile(path);
            } else {
                return null;
            }
        }

    }
}
