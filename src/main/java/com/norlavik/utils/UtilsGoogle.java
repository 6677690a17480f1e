package com.norlavik.utils;

import android.content.Context;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Ads of ad type "0": banners with the unit ids of key1 and full-screen ads with those of key2,
 * the index picking one. Utils loads ad type "1" the same way, from key3 and key4.
 */
public class UtilsGoogle {

    /**
     * The full-screen ad loaded last, of either ad type; Utils.onCloseMethod shows it.
     */
    static InterstitialAd interstitialAd;

    public static void BannerAdLoad(int index, LinearLayout layout, Context context) {
        showBanner(unitId(Preferences.getKey1(), index), layout, context);
    }

    public static void FullScreenAdLoad(int index, Context context) {
        loadFullScreen(unitId(Preferences.getKey2(), index), context);
    }

    /**
     * The unit id at index in a stored key, or null when the key or that entry is missing.
     */
    static String unitId(String key, int index) {
        try {
            return key == null ? null : new JSONArray(key).optString(index, null);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    static void showBanner(String unitId, LinearLayout layout, Context context) {
        if (unitId == null) {
            return;
        }
        AdView adView = new AdView(context);
        adView.setAdUnitId(unitId);
        layout.removeAllViews();
        layout.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    static void loadFullScreen(String unitId, Context context) {
        if (unitId == null) {
            return;
        }
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(unitId);
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
