/*
 * Builds a version label as "v" plus the app's versionName, falling back to a bare "v" when the
 * package lookup throws.
 */
package com.qualerix.utils;

import android.content.Context;

public class AndroidHelper {
    /** "v" + 应用的 versionName */
    public static String getApplicationVersionString(Context context) {
        try {
            return "v" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "v";
        }
    }
}
