package com.norlavik.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norlavik.Database.DatabaseHelper;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/**
 * Stored preferences, device details, the network check, and the ads of ad type "1".
 */
public class Utils {

    // Columns of DatabaseHelper's table, also used as the keys of the rows read from it
    public static final String id = DatabaseHelper.COL_CATEGORY_ID;
    public static final String image_name = DatabaseHelper.COL_CATEGORY_NAME;
    public static final String fav_status = DatabaseHelper.COL_SUB_CATEGORY_STATUS;

    public static String IMEI1, IMEI2, gcm_id, googleAdvertiseId;
    public static int current_click, max_click;
    /**
     * True while FullPageActivity is resumed.
     */
    public static boolean checkFullscreen = false;

    public static String getPref(String key, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }

    /**
     * A null value removes the key.
     */
    public static void setPref(String key, String value, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }

    public static String adtype(Context context) {
        return getPref(Constants.ad_type, context);
    }

    /**
     * With showMessage, a missing connection is also told in a toast.
     */
    public static boolean isNetworkAvailable(Context context, boolean showMessage) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return true;
        }
        if (showMessage) {
            Toast.makeText(context, "No Internet Connection", Toast.LENGTH_LONG).show();
        }
        return false;
    }

    /**
     * The advertising id of this install, made once per run of the app.
     */
    public static String getGoogleAdvertiseId() {
        if (googleAdvertiseId == null) {
            googleAdvertiseId = UUID.randomUUID().toString();
        }
        return googleAdvertiseId;
    }

    /**
     * The Wi-Fi MAC address, or 02:00:00:00:00:00, the address Android gives apps that can't read
     * it.
     */
    public static String getMacAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = networkInterface.getHardwareAddress();
                if (networkInterface.getName().equalsIgnoreCase("wlan0") && mac != null && mac.length > 0) {
                    StringBuilder address = new StringBuilder();
                    for (byte b : mac) {
                        address.append(String.format("%02X:", b));
                    }
                    return address.substring(0, address.length() - 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static void BannerAdLoad(int index, LinearLayout layout, Context context) {
        UtilsGoogle.showBanner(UtilsGoogle.unitId(Preferences.getKey3(), index), layout, context);
    }

    public static void FullScreenAdLoad(int index, Context context) {
        UtilsGoogle.loadFullScreen(UtilsGoogle.unitId(Preferences.getKey4(), index), context);
    }

    /**
     * Shows the full-screen ad that was loaded, if any; each loaded ad shows once.
     */
    public static void onCloseMethod() {
        if (UtilsGoogle.interstitialAd != null && UtilsGoogle.interstitialAd.isLoaded()) {
            UtilsGoogle.interstitialAd.show();
        }
    }
}
