// Stand-in for EasyProtectorLib (com.lahm.library): checks the device's Build values for an emulator.
package com.lahm.library;

import android.content.Context;
import android.os.Build;

public class EasyProtectorLib {
    public static boolean checkIsRunningInEmulator(Context context, EmulatorCheckCallback callback) {
        String info = "FINGERPRINT=" + Build.FINGERPRINT + " MODEL=" + Build.MODEL + " MANUFACTURER=" + Build.MANUFACTURER
                + " BRAND=" + Build.BRAND + " DEVICE=" + Build.DEVICE + " PRODUCT=" + Build.PRODUCT + " HARDWARE=" + Build.HARDWARE;
        // This reads only Build values; the library also probes hardware traits such as sensors
        // and the camera flash.
        boolean emulator = Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("unknown")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK") || Build.MODEL.contains("google_sdk")
                || Build.MANUFACTURER.contains("Genymotion") || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu")
                || Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic") || "google_sdk".equals(Build.PRODUCT);
        if (emulator && callback != null) callback.findEmulator(info);
        return emulator;
    }
}
