/*
 * Launch screen that prepares local and remote state and then routes to the login screen or the
 * main screen. onCreate seeds the local database on the first run. When a token and id are stored,
 * it starts a background refresh of ad settings. It reads the device IMEI and asks for permissions
 * when that fails. It registers for GCM when Play services are usable and no registration id is
 * saved. Routing follows a successful IMEI read, or on devices below Android M the end of
 * onCreate, and the stored token and id pick the target.
 */
package com.norlavik.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.norlavik.Database.DatabaseHelper;
import com.norlavik.MainActivity;
import com.norlavik.R;
import com.norlavik.json.JSONParserAuth;
import com.norlavik.utils.Constants;
import com.norlavik.utils.Preferences;
import com.norlavik.utils.Utils;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds for each of the two chained postDelayed steps in NextScreenIntent and
     * NextScreenMainIntent, so the splash shows for about 1000 + 1000 = 2000 ms before routing.
     */
    private static int SPLASH_TIME_OUT = 1000;
    /**
     * Set true once getDeviceId returns without throwing; imeiNumberGetMethod routes onward only
     * in that case and otherwise requests permissions.
     */
    private Boolean isPermission = false;
    private Intent intent;
    /**
     * Login token and user id read from preferences; both must be non-null for the user to count
     * as logged in.
     */
    private String token, uuid;
    private GoogleCloudMessaging gcm;
    private DatabaseHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        setContentView(R.layout.activity_splash);
        dbHelper = new DatabaseHelper(getApplicationContext());
        // A null or empty cursor marks the first run and triggers the seeding below; the cursor is
        // closed afterwards on both paths.
        Cursor cursor = dbHelper.getAllData();
        if (cursor == null || !cursor.moveToFirst()) {
            // First run: seed one favourite row per interior image
            for (int i = 1; i <= 132; i++) {
                dbHelper.insertData("best_interior" + i, "1");
            }
        } else {
            while (cursor.moveToNext()) {
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        token = Utils.getPref(Constants.token, SplashActivity.this);
        uuid = Utils.getPref(Constants.id, SplashActivity.this);
        // The ad-settings refresh sends the stored token with its request, so it only starts when
        // the user looks logged in; it runs alongside routing and does not hold it up.
        if (token != null && uuid != null) {
            new GetAdsPrefsAsyncTask().execute();
        }
        // Reads the IMEI and, on success, schedules the move to the next screen; on failure it
        // requests permissions and the flow continues in onRequestPermissionsResult.
        imeiNumberGetMethod();
        // After a successful register the id is saved under registration_id, so later launches
        // find it here and skip registerInBackground.
        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(this.getApplicationContext());
            Utils.gcm_id = Utils.getPref("registration_id", this.getApplicationContext());
            if (Utils.gcm_id == null) {
                registerInBackground();
            }
        }

        // getPhoneCount and getDeviceId(int) exist only from Android M, so on older systems
        // imeiNumberGetMethod ends in its NoSuchMethodError catch without routing; the route is
        // chosen here from the stored token and id instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            token = Utils.getPref(Constants.token, SplashActivity.this);
            uuid = Utils.getPref(Constants.id, SplashActivity.this);

            if (token != null && uuid != null) {
                NextScreenMainIntent();
            } else {
                NextScreenIntent();
            }
        }
    }

    /**
     * Returns true only when Play services report SUCCESS. A user-recoverable error shows the
     * platform's resolution dialog with request code 9000 and still returns false, so GCM setup is
     * skipped on this launch.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        9000).show();
            } else {
                return false;
            }
            return false;
        }
        return true;
    }

    /**
     * getDeviceId without a slot throws a SecurityException when READ_PHONE_STATE is not granted,
     * and the catch turns that into isPermission false and a permission request. On success the
     * IMEI is read per SIM slot: both slots when getPhoneCount is 2, otherwise only IMEI1, leaving
     * IMEI2 as it was. The next screen is then chosen from the stored token and id.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void imeiNumberGetMethod() {
        try {
            Utils.IMEI1 = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
            isPermission = true;

        } catch (Exception e) {
            e.printStackTrace();
            isPermission = false;
        }

        if (isPermission) {
            try {
                TelephonyManager telephonyManager = ((TelephonyManager)
                        getSystemService(TELEPHONY_SERVICE));
                try {
                    if (telephonyManager.getPhoneCount() == 2) {

                        Utils.IMEI1 = telephonyManager.getDeviceId(0);
                        Utils.IMEI2 = telephonyManager.getDeviceId(1);

                    } else {
                        Utils.IMEI1 = telephonyManager.getDeviceId(0);
                    }
                    Log.e("Mobile imei", "Single 1 " + Utils.IMEI1);
                    Log.e("Mobile imei", "Single 2 " + Utils.IMEI2);

                    String token = Utils.getPref(Constants.token, SplashActivity.this);
                    String uuid = Utils.getPref(Constants.id, SplashActivity.this);
                    if (token != null && uuid != null) {
                        NextScreenMainIntent();
                    } else {
                        NextScreenIntent();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (NoClassDefFoundError e) {
                e.printStackTrace();
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
            }
        } else {
            marshmallowPermission();
        }
    }

    /**
     * Requests storage and phone-state permissions together under request code 100, which
     * onRequestPermissionsResult matches.
     */
    public void marshmallowPermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE},
                100);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100:
                // grantResults[1] belongs to READ_PHONE_STATE, the second name requested.
                if (grantResults.length > 1
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    isPermission = true;
                    imeiNumberGetMethod();
                } else if (grantResults.length > 1 && !ActivityCompat.shouldShowRequestPermissionRationale(
                        this, Manifest.permission.READ_PHONE_STATE)) {
                    // Denied for good ("don't ask again"): a new request would be refused at once.
                    Toast.makeText(getApplicationContext(), "Please allow the Phone permission in Settings", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    // Reached on a plain denial, or when grantResults has fewer than two entries
                    // (it is empty when the request is interrupted); both cases simply ask again.
                    isPermission = false;
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_PHONE_STATE},
                            100);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens LoginActivity after two nested SPLASH_TIME_OUT delays, about 2000 ms in all, and
     * finishes the splash so Back does not return to it.
     */
    private void NextScreenIntent() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    @SuppressLint("NewApi")
                    public void run() {
                        Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        finish();
                    }
                }, SPLASH_TIME_OUT);
            }
        }, SPLASH_TIME_OUT);
    }

    /**
     * Same timing and finish as NextScreenIntent, but the target is MainActivity, used when a
     * token and id are stored.
     */
    private void NextScreenMainIntent() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    @SuppressLint("NewApi")
                    public void run() {
                        Intent i = new Intent(getApplicationContext(), MainActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        finish();
                    }
                }, SPLASH_TIME_OUT);
            }
        }, SPLASH_TIME_OUT);
    }

    /**
     * Registers with GCM on a worker thread using Constants.SENDER_ID. The id is saved in
     * preferences only when register returns non-null. This method runs only when Utils.gcm_id was
     * null, so an IOException leaves it null and the next launch tries again.
     */
    private void registerInBackground() {
        AsyncTask task = new AsyncTask() {
            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
            }

            @Override
            protected Object doInBackground(Object[] params) {
                String msg = "";
                try {
                    // gcm is normally set in onCreate before this runs; the check obtains an
                    // instance if it is still null.
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
                    }
                    Utils.gcm_id = gcm.register(Constants.SENDER_ID);

                    if (Utils.gcm_id != null) {
                        Utils.setPref("registration_id", Utils.gcm_id, getApplicationContext());
                    }
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return null;
            }
        };
        task.execute(null, null, null);
    }

    /**
     * Fetches the user's data with the stored token and caches ad settings. Ad type and balance go
     * to preferences, the four key arrays and the min/max ad seconds go to Preferences, and the
     * click counts go to static Utils fields.
     */
    class GetAdsPrefsAsyncTask extends AsyncTask<String, String, JSONObject> {
        JSONParserAuth jsonParser = new JSONParserAuth();
        JSONObject json;
        private JSONObject jsonobject;
        private JSONObject Detailjsonobject;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected JSONObject doInBackground(String... args) {

            HashMap<String, String> KeyParams = new HashMap<>();
            try {
                // A GET with no parameters, with the stored token passed as the last argument. Any
                // exception or a null response yields null, which onPostExecute reports as a
                // connection problem.
                json = jsonParser.makeHttpRequest(Constants.Url + Constants.getuserdata, "GET", KeyParams, Utils.getPref(Constants.token, SplashActivity.this));
                if (json != null) {
                    Log.d("JSON result", json.toString());
                    return json;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                jsonobject = json;
                if (jsonobject != null) {
                    // Code "5" clears the stored ad type first, and a true flag below can set it
                    // again. getString throws JSONException when code or flag is absent, and that
                    // skips the rest of this method.
                    if (jsonobject.getString(Constants.code).equals("5")) {
                        Utils.setPref(Constants.ad_type, null, getApplicationContext());
                    }

                    if (jsonobject.getString(Constants.flag).equals("true")) {                                                                    // True
                        // data is read as JSON text and reparsed into jsonobject, and every
                        // setting below is read from that inner object.
                        String dataobject = jsonobject.getString(Constants.data);
                        String message = jsonobject.getString(Constants.message);
                        jsonobject = new JSONObject(dataobject);
                        Utils.setPref(Constants.ad_type, jsonobject.getString(Constants.ad_type), SplashActivity.this);
                        String balance = jsonobject.getString(Constants.balance);
                        Utils.setPref(Constants.balance, balance, SplashActivity.this);
                        // Only key1 is checked; key2 to key4 are read as if present with it, and a
                        // missing one throws JSONException, which leaves the keys before it
                        // already saved.
                        if (jsonobject.has(Constants.key1)) {
                            Preferences.setKey1(jsonobject.getJSONArray(Constants.key1).toString());
                            Preferences.setKey2(jsonobject.getJSONArray(Constants.key2).toString());
                            Preferences.setKey3(jsonobject.getJSONArray(Constants.key3).toString());
                            Preferences.setKey4(jsonobject.getJSONArray(Constants.key4).toString());
                        }
                        // Each setting below is optional and is stored only when the response
                        // contains its key, so absent ones keep their earlier values.
                        if (jsonobject.has(Constants.current_click)) {
                            Utils.current_click = jsonobject.getInt(Constants.current_click);
                        }
                        if (jsonobject.has(Constants.max_click)) {
                            Utils.max_click = jsonobject.getInt(Constants.max_click);
                        }
                        if (jsonobject.has(Constants.min_ad_second)) {
                            Preferences.setMinSecond(jsonobject.getInt(Constants.min_ad_second));
                        }
                        if (jsonobject.has(Constants.max_ad_second)) {
                            Preferences.setMaxSecond(jsonobject.getInt(Constants.max_ad_second));
                        }
                    } else {                                                                    // False
                        Toast.makeText(getApplicationContext(), jsonobject.getString(Constants.message), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Check Your Internet Connection", Toast.LENGTH_LONG).show();
                }

            } catch (JSONException e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
        }

    }

}
