/*
 * Resolves a data directory and creates it if needed: a hidden folder on external storage, or the
 * parent of the app's database path. getDataBase looks up an already copied database file there
 * and throws FileNotFoundException when it is absent.
 */
package com.qualerix.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;

public class ActivityHelper {

	/**
	 * 数据目录
	 * @param external true: 外部存储的 .7color 目录; false: 应用的数据库目录
	 */
	public static File getPath(Context context, boolean external) {
		File dir = external ? new File(Environment.getExternalStorageDirectory(), ".7color")
				: context.getDatabasePath("111").getParentFile();
		dir.mkdirs();
		return dir;
	}

	/** 已拷贝的数据库路径, 不存在时抛出 FileNotFoundException */
	public static String getDataBase(Context context, String name) throws FileNotFoundException {
		// Only a regular file passes, so a directory with this name also throws.
		File db = new File(getPath(context, false), name);
		if (!db.isFile()) throw new FileNotFoundException(db.getPath());
		return db.getPath();
	}
}
