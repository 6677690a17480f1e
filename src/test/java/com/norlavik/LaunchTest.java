package com.norlavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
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

public class LaunchTest extends AppTestBase {

    private static int rows() {
        Cursor cursor = new DatabaseHelper(RuntimeEnvironment.getApplication()).getAllData();
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void firstRunSeedsAsksForPhoneStateAndOpensLoginOnceGranted() throws Exception {
        Launcher.freshInstall();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(132, rows());
        ShadowActivity shadow = shadowOf(splash);
        assertTrue(Arrays.asList(shadow.getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_PHONE_STATE));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // only the permission dialog opened, no screen
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadow.getNextStartedActivity().getAction());
        assertNull(shadow.getNextStartedActivity());

        Launcher.grant(splash);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadow.getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(LoginActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        Launcher.launch();
        assertEquals(132, rows());
    }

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
