package com.norlavik;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.norlavik.utils.Constants;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTelephonyManager;

import stubserver.StubServer;

/**
 * The start (README): the stand-in server on a free port, and the app as a device's launcher
 * starts it in Robolectric, its host here. Run with: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    static final String[] RUNTIME_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Test
    public void start() throws Exception {
        StubServer server = new StubServer(0, "stubs/stubserver/seed.txt", System.out);
        server.start();
        Constants.Url = "http://localhost:" + server.getPort();
        try {
            freshInstall();
            System.out.println("Screen reached: " + launch().getComponent().getClassName());
        } finally {
            server.stop();
        }
    }

    /** As on a device after install: the permissions the app asks for at run time are not granted. */
    static void freshInstall() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(RUNTIME_PERMISSIONS);
        telephony().setReadPhoneStatePermission(false);
    }

    /**
     * Starts the launcher activity, grants the permissions it asks for as a user would, and runs
     * its main looper until it routes; returns the intent of the screen it opened.
     */
    static Intent launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.norlavik");
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        if (shadowOf(activity).getLastRequestedPermission() != null) {
            grant(activity);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The user allows what the activity asked for last. */
    static void grant(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        telephony().setReadPhoneStatePermission(true);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private static ShadowTelephonyManager telephony() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class));
    }
}
