/*
 * Checks that ads take their unit ids from the keys that match the stored ad type: with "0", a
 * banner gets key1's id through UtilsGoogle, and with "1" it gets key3's id through Utils.
 */
package com.norlavik;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdActivity;
import com.norlavik.Activity.FullPageActivity;
import com.norlavik.utils.Constants;
import com.norlavik.utils.Preferences;
import com.norlavik.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

public class AdsTest extends AppTestBase {

    /**
     * Each key is a one-element JSON array, so index 0 picks its only id. AppTestBase clears the
     * keys before every test, so tests that expect ads store them first.
     */
    private static void storeKeys() {
        Preferences.setKey1("[\"g-banner-home\"]");
        Preferences.setKey2("[\"g-fullscreen-0\"]");
        Preferences.setKey3("[\"n-banner-home\"]");
        Preferences.setKey4("[\"n-fullscreen-0\"]");
    }

    private static LinearLayout banner(MainActivity main, int navId) throws InterruptedException {
        return open(main, navId).getView().findViewById(R.id.adViewLayout);
    }

    @Test
    public void bannersFollowTheAdTypeAndItsKeys() throws Exception {
        storeKeys();
        MainActivity main = mainAs("tok-asha", "1");
        // With no ad type stored, the banner layout gets no view.
        assertEquals(0, banner(main, R.id.nav_Home).getChildCount());

        Utils.setPref(Constants.ad_type, "0", main);
        assertEquals("Ad: g-banner-home", ((TextView) banner(main, R.id.nav_Home).getChildAt(0)).getText().toString());
        Utils.setPref(Constants.ad_type, "1", main);
        // Each screen is opened after the ad type is set, so it loads the banner of the new type.
        assertEquals("Ad: n-banner-home", ((TextView) banner(main, R.id.nav_ReferFriend).getChildAt(0)).getText().toString());
    }

    @Test
    public void theViewerShowsTheLoadedFullScreenAdOnce() throws Exception {
        storeKeys();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullPageActivity.class)
                .putExtra(Utils.id, "0").putExtra(Utils.image_name, "best_interior1");
        FullPageActivity viewer = Robolectric.buildActivity(FullPageActivity.class, intent).setup().get();
        // The viewer loads key4's unit at index 0 and shows it, which starts the ad's activity
        // from the application with that unit id.
        Intent ad = Shadows.shadowOf(viewer.getApplication()).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals("n-fullscreen-0", ad.getStringExtra("adUnitId"));
        // The image pager stays visible behind the ad.
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.pager).getVisibility());
    }
}
