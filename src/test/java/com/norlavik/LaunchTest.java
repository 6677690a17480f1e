/*
 * Tests the launch path from first run to a signed-in start. The splash seeds the category table,
 * asks for the phone permission, and routes only after the grant. A stored session goes straight
 * to MainActivity. The tests drive the app through Launcher's freshInstall, grant and launch, and
 * read state back through DatabaseHelper, Utils and Preferences. The main looper is advanced by
 * hand, so the timed routing can be checked to within 100 ms.
 */
package com.norlavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;

import com.norlavik.Activity.LoginActivity;
import com.norlavik.Activity.SplashActivity;
import com.norlavik.Database.DatabaseHelper;
import com.norlavik.utils.Constants;
import com.norlavik.utils.Preferences;
import com.norlavik.utils.Utils;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

public class LaunchTest extends AppTestBase {

    /**
     * Counts the rows getAllData returns, through a new helper on the application context; the
     * cursor is closed here so that repeated calls leave none open.
     */
    private static int rows() {
        Cursor cursor = new DatabaseHelper(RuntimeEnvironment.getApplication()).getAllData();
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * After freshInstall both run-time permissions are denied, so the splash has to ask before it
     * can route anywhere.
     */
    @Test
    public void firstRunSeedsAsksForPhoneStateAndOpensLoginOnceGranted() throws Exception {
        Launcher.freshInstall();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The table is already seeded once the splash is set up, before any permission is granted;
        // 132 is the seeded row count.
        assertEquals(132, rows());
        ShadowActivity shadow = shadowOf(splash);
        assertTrue(Arrays.asList(shadow.getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_PHONE_STATE));
        // Three seconds pass with no grant. getNextStartedActivity takes started intents off a
        // queue one at a time, so the permission dialog comes out first, and the null that follows
        // shows nothing else was started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // only the permission dialog opened, no screen
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadow.getNextStartedActivity().getAction());
        assertNull(shadow.getNextStartedActivity());

        // After the grant the splash waits two seconds before routing: at 1900 ms nothing has
        // started, and the last 100 ms, reaching 2000 ms, brings up LoginActivity.
        Launcher.grant(splash);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadow.getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(LoginActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // A second launch must not seed again; the count stays at 132 rather than doubling to 264.
        Launcher.launch();
        assertEquals(132, rows());
    }

    /**
     * The rationale flag is what tells a plain denial apart from don't ask again. While it is
     * true, the splash requests again after each denial; once it is false, the splash stops
     * asking, finishes and points the user to Settings.
     */
    @Test
    public void aPhonePermissionDeniedForGoodIsNotAskedForAgainAndAgain() throws Exception {
        Launcher.freshInstall();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowPackageManager packages = shadowOf(splash.getPackageManager());
        packages.setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        // Each phoneDenied call pulls the next dialog intent off the queue. The second call
        // therefore also proves that a new request followed the first denial; had none been
        // started, it would fail on a null intent.
        phoneDenied(splash);
        phoneDenied(splash); // denied once: asked again

        packages.setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, false); // "don't ask again"
        phoneDenied(splash);
        // The third denial started neither a dialog nor a screen.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
        assertEquals("Please allow the Phone permission in Settings", ShadowToast.getTextOfLatestToast());
    }

    /** The user allows storage and denies the phone permission in the dialog the splash opened last. */
    private static void phoneDenied(SplashActivity splash) {
        // The dialog intent carries the requested names. names[1] must be the phone permission, so
        // the results below grant the entry at index 0 and deny the one at index 1.
        Intent dialog = shadowOf(splash).getNextStartedActivity();
        String[] names = dialog.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertEquals(Manifest.permission.READ_PHONE_STATE, names[1]);
        // The answer goes back to the splash through receiveResult, with the same names and one
        // result per name in the same order.
        shadowOf(splash).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}));
    }

    /**
     * Works on the table directly, without the splash. The row is found again by C_ID, so
     * updateCat_Data must match on that column.
     */
    @Test
    public void aCategoryRowIsUpdatedByItsCategoryId() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        ContentValues row = new ContentValues();
        row.put(DatabaseHelper.COL_CATEGORY_C_ID, "7");
        row.put(DatabaseHelper.COL_CATEGORY_NAME, "Old");
        db.getWritableDatabase().insert(DatabaseHelper.TABLE_CATEGORY, null, row);
        // The joined string checks the argument order: name Bangles, image bangles.png, SR_NO 3
        // (read back as an int) and TOTALGIF 12.
        db.updateCat_Data("7", "Bangles", "bangles.png", 3, "12");
        Cursor cursor = db.getReadableDatabase().rawQuery(
                "select NAME, IMAGE, SR_NO, TOTALGIF from tbl_category where C_ID = ?", new String[]{"7"});
        assertTrue(cursor.moveToFirst());
        assertEquals("Bangles bangles.png 3 12", cursor.getString(0) + " " + cursor.getString(1) + " "
                + cursor.getInt(2) + " " + cursor.getString(3));
        cursor.close();
    }

    /**
     * A token and an id in preferences make the launcher route to MainActivity with no login. The
     * ad settings come in after the route, so the test waits for key1 before reading it, the ad
     * type and the stored balance of 285.
     */
    @Test
    public void storedSessionOpensMainAndRefreshesAdSettings() throws Exception {
        Utils.setPref(Constants.token, "tok-asha", RuntimeEnvironment.getApplication());
        Utils.setPref(Constants.id, "1", RuntimeEnvironment.getApplication());
        Intent next = Launcher.launch();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        await(() -> Preferences.getKey1() != null);
        assertEquals("[\"g-banner-home\",\"g-banner-lists\"]", Preferences.getKey1());
        assertEquals("0", Utils.adtype(RuntimeEnvironment.getApplication()));
        assertEquals("285", Utils.getPref(Constants.balance, RuntimeEnvironment.getApplication()));
    }
}
