/*
 * Static helpers that collect the app's version name and code and the device's Android ID for the
 * token registration query. The two version lookups catch any failure and return an empty string.
 */
package com.selterio.direct_chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;

public class DeviceInfo  {
    /**
     * Base endpoint; registerToken appends "?" and its query string to it.
     */
    public static String tokenUrl = "https://www.tokenhost.example/token.php";

    /**
     * Delegates to MainActivity.getVersionCode and turns the int into text by concatenation, so 7
     * becomes "7", and a failed lookup there becomes "0".
     */
    public static String getVersionCode(Context context) {
        String version = "";

        try {
            version += MainActivity.getVersionCode();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return version;
    }

    public static String getVersionName(Context context) {
        String version = "";

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return version;
    }


    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
