/*
 * Drives user sign-up in two server round trips. The register button checks the form fields in
 * order and, when a network is available, runs PostRegServerAsync, which reads device identifiers
 * on a background thread and posts them with the form. A success response stores the entered
 * mobile number and opens the OTP dialog, whose OK button runs PostVerifyOtpServerAsync. That task
 * reads the number back, posts the code, and on success saves the account id, balance and ad
 * settings before moving to LoginActivity. Separately, onCreate sets up GCM and fetches a
 * registration id in the background when none is cached, and registration later reads that same
 * preference.
 */
package com.norlavik.Activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.norlavik.R;
import com.norlavik.json.JSONParser;
import com.norlavik.utils.Constants;
import com.norlavik.utils.Preferences;
import com.norlavik.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationActivity extends AppCompatActivity {
    private ActionBar actionBar;
    private EditText edt_username, edt_mobile, edt_pwd, edt_cpwd, edt_refralCode;
    private ProgressDialog mProgressDialog;
    private Button btn_reg;
    private TextView tv_catname;
    private ImageView img_profile;
    private Spinner sp_profession;
    private Bitmap ImageBitmap;
    private String userChoosenTask;
    private int REQUEST_CAMERA = 0, SELECT_FILE = 1;
    private String imageString;
    private GoogleCloudMessaging gcm;
    /**
     * Holds the most recent OTP dialog. showOtpDialog replaces both fields on every call, and
     * onBackPressed and the verify task dismiss through otpDialog.
     */
    AlertDialog.Builder dialogBuilder;
    AlertDialog otpDialog;
    List<String> listContents = new ArrayList<String>();

    private EditText edt_imei1, edt_imei2;

    /**
     * Set true when reading the device id succeeds and false when it throws. imeiNumberGetMethod
     * uses it to choose between reading both SIM slots and asking for permissions.
     */
    private Boolean isPermission = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        actionBar = getSupportActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.Registration);

        edt_username = findViewById(R.id.edt_username);
        edt_mobile = findViewById(R.id.edt_mobile);
        edt_pwd = findViewById(R.id.edt_pwd);
        edt_cpwd = findViewById(R.id.edt_cpwd);
        edt_refralCode = findViewById(R.id.edt_refralCode);
        btn_reg = findViewById(R.id.btn_reg);

        //for google advertise id
        Utils.googleAdvertiseId = Utils.getGoogleAdvertiseId();

        btn_reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order and only the first failing field gets an error, so the
                // user sees errors one at a time. Username, mobile and referral code are trimmed,
                // but the passwords are compared exactly: "abc" and "abc " fail as a mismatch, and
                // a password of two spaces counts as filled.
                String password = edt_pwd.getText().toString();
                String conpassword = edt_cpwd.getText().toString();
                if (edt_username.getText().toString().trim().equals("")) {
                    edt_username.setError("Please Enter Username");
                } else if (edt_mobile.getText().toString().trim().equals("")) {
                    edt_mobile.setError("Please Enter Mobile Number");
                } else if (edt_pwd.getText().toString().equals("")) {
                    edt_pwd.setError("Please Enter Password");
                } else if (edt_cpwd.getText().toString().equals("")) {
                    edt_cpwd.setError("Please Enter Confirm Password");
                } else if (!conpassword.equals(password)) {
                    edt_cpwd.setError("Password do not match");
                } else if (edt_refralCode.getText().toString().trim().equals("")) {
                    edt_refralCode.setError("Please Enter Referal code");
                } else {
                    // Registration starts only when Utils reports a network. Otherwise no task
                    // runs and the form stays as it is.
                    if (Utils.isNetworkAvailable(RegistrationActivity.this, true)) {
                        new PostRegServerAsync().execute();
                    }
                }
            }
        });

        // GCM is set up only when Play Services is usable. A cached id under "registration_id"
        // skips network registration, while a null one calls registerInBackground, which stores
        // its result under the same key.
        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
            Utils.gcm_id = Utils.getPref("registration_id", getApplicationContext());

            if (Utils.gcm_id == null) {
                registerInBackground();
            }
        }
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. For errors the user can resolve, it also
     * shows Google's error dialog with request code 9000. Every failing case returns false, so
     * onCreate skips GCM.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, 9000).show();
            }
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // dialogBuilder is non-null only after showOtpDialog has run, and that method also sets
        // otpDialog, so the dismiss call reaches a created dialog.
        if (dialogBuilder != null) {
            dialogBuilder.setCancelable(true);
            otpDialog.dismiss();

        }

    }

    /**
     * Builds a new non-cancelable dialog on each call and overwrites dialogBuilder and otpDialog,
     * so only the latest dialog is tracked. msg is kept in case the dialog has to be reopened.
     */
    public void showOtpDialog(String msg) {
        dialogBuilder = new AlertDialog.Builder(RegistrationActivity.this);
        dialogBuilder.setCancelable(false);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.otp_checkr, null);
        dialogBuilder.setView(dialogView);
        final EditText edt = dialogView.findViewById(R.id.et_otp);
        dialogBuilder.setTitle("OTP Verification");
        dialogBuilder.setMessage(msg);
        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // AlertDialog buttons close the dialog after their listener runs, so an empty code
                // reopens it with the same message. Otherwise the typed code goes to
                // PostVerifyOtpServerAsync as args[0].
                if (edt.getText().toString().length() == 0) {
                    showOtpDialog(msg);
                } else {
                    new PostVerifyOtpServerAsync().execute(edt.getText().toString());
                }

            }
        });
        // The empty listener still lets the button close the dialog. The user returns to the form
        // with the mobile number already saved in preferences.
        dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        otpDialog = dialogBuilder.create();
        otpDialog.show();
    }

    //Verify Otp...
    class PostVerifyOtpServerAsync extends AsyncTask<String, String, JSONObject> {
        JSONObject jsonobject;
        JSONParser jsonParser = new JSONParser();
        String email;

        @Override
        protected void onPreExecute() {
            // Replaces the shared mProgressDialog field, so onPostExecute dismisses the one shown
            // here. Because it is not cancelable, it blocks input until the request ends.
            mProgressDialog = new ProgressDialog(RegistrationActivity.this);
            mProgressDialog.setMessage("Please Wait OTP is Verfiying...");
            mProgressDialog.setCancelable(false);
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                HashMap<String, String> KeyParams = new HashMap<>();
                // The number comes from preferences, which PostRegServerAsync writes on a
                // successful registration, not from the form field.
                String Mobilenumber = Utils.getPref(Constants.mobileno, RegistrationActivity.this);
                KeyParams.put(Constants.password, args[0]);
                KeyParams.put(Constants.otp, args[0]);
                KeyParams.put(Constants.mobileno, Mobilenumber);
                // These are the static values filled during registration. IMEI2 is set only on
                // two-slot devices, so otherwise it carries whatever Utils already held.
                KeyParams.put(Constants.mob_imei, Utils.IMEI1);
                KeyParams.put(Constants.mob_imei2, Utils.IMEI2);
                Log.d("request", "starting");
                // A null parser response and any exception both end as a null result, which
                // onPostExecute treats as a failed request.
                JSONObject json = jsonParser.makeHttpRequest(Constants.Url + Constants.verifyotp, "POST", KeyParams);
                if (json != null) {
                    Log.d("JSON result", json.toString());
                    return json;
                }
                return null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;

        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            try {
                jsonobject = json;
                if (jsonobject != null) {
                    // A code of "5" clears the stored ad type by writing null. This check runs
                    // before the flag check, so it applies whether or not verification succeeded.
                    if (jsonobject.getString(Constants.code).equals("5")) {
                        Utils.setPref(Constants.ad_type, null, getApplicationContext());
                    }
                    String msg = jsonobject.getString(Constants.message);

                    // The flag is compared as text. Android's getString coerces values, so a JSON
                    // boolean true also becomes "true" and matches.
                    String flag = jsonobject.getString(Constants.flag);
                    if (flag.equals("true")) {
                        // data may arrive as a nested object or as a string. getString yields its
                        // text, which is reparsed and replaces jsonobject, so the reads below come
                        // from the nested object.
                        String data = jsonobject.getString(Constants.data);
                        jsonobject = new JSONObject(data);
                        String id = jsonobject.getString(Constants.id);
                        String balance = jsonobject.getString(Constants.balance);
                        Utils.setPref(Constants.id, id, RegistrationActivity.this);
                        Utils.setPref(Constants.balance, balance, RegistrationActivity.this);

                        // The four key arrays are saved only when key1 is present. If any of key2
                        // to key4 is then absent, getJSONArray throws and the catch below logs it,
                        // skipping the remaining steps and the move to login.
                        if (jsonobject.has(Constants.key1)) {
                            Preferences.setKey1(jsonobject.getJSONArray(Constants.key1).toString());
                            Preferences.setKey2(jsonobject.getJSONArray(Constants.key2).toString());
                            Preferences.setKey3(jsonobject.getJSONArray(Constants.key3).toString());
                            Preferences.setKey4(jsonobject.getJSONArray(Constants.key4).toString());
                        }
                        // Each click and ad-duration setting is optional and updated only when
                        // present. The click counts go into Utils statics, and the second limits
                        // go through Preferences.
                        if (jsonobject.has(Constants.current_click))
                            Utils.current_click = jsonobject.getInt(Constants.current_click);
                        if (jsonobject.has(Constants.max_click))
                            Utils.max_click = jsonobject.getInt(Constants.max_click);
                        if (jsonobject.has(Constants.min_ad_second))
                            Preferences.setMinSecond(jsonobject.getInt(Constants.min_ad_second));
                        if (jsonobject.has(Constants.max_ad_second))
                            Preferences.setMaxSecond(jsonobject.getInt(Constants.max_ad_second));

                        // finish() takes this screen off the back stack. The toast uses the
                        // application context so it still shows after the activity closes.
                        Intent intent = new Intent(RegistrationActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                        otpDialog.dismiss();


                    } else {
                        // On a false flag, the server's message is shown in a new OTP dialog so
                        // the user can enter the code again.
                        showOtpDialog(msg);
                    }


                } else {
                    // A null response means the request or parsing failed in doInBackground, so
                    // the user gets another chance to enter the code.
                    showOtpDialog("Something goes Wrong!..Or Check Your Internet Connection");
                }

            } catch (JSONException e) {

                // A missing message or flag key throws here. It is only logged, and no dialog is
                // reopened.
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
        }
    }


    /**
     * Reads device identifiers and posts them with the form fields to the registration endpoint.
     * Success leads to the OTP dialog, and failure to an alert.
     */
    class PostRegServerAsync extends AsyncTask<String, String, JSONObject> {
        JSONObject jsonobject;
        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(RegistrationActivity.this);
            mProgressDialog.setMessage("Please Wait ...");
            mProgressDialog.setCancelable(false);
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.show();
        }

        @Override
        @TargetApi(Build.VERSION_CODES.M)
        protected JSONObject doInBackground(String... args) {
            try {
                TelephonyManager mTelephonyManager;

                try {

                    // getDeviceId needs READ_PHONE_STATE. Without it the call throws a
                    // SecurityException, which the catch turns into isPermission false, leaving
                    // IMEI1 unchanged.
                    mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

                    Utils.IMEI1 = mTelephonyManager.getDeviceId();

                    isPermission = true;

                } catch (Exception ex) {
                    ex.printStackTrace();

                    isPermission = false;
                }

                // The slot-indexed reads overwrite IMEI1 from the first read. On a two-phone
                // device both slots are read, otherwise only slot 0. NoClassDefFoundError and
                // NoSuchMethodError from older platforms are caught by the outer block, so
                // registration goes on either way.
                try {
                    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

                    try {
                        if (telephonyManager.getPhoneCount() == 2) {
                            Utils.IMEI1 = telephonyManager.getDeviceId(0);
                            Utils.IMEI2 = telephonyManager.getDeviceId(1);

                        } else {
                            Utils.IMEI1 = telephonyManager.getDeviceId(0);

                        }

                        Log.e("Mobile imei", "Single 1 " + Utils.IMEI1);
                        Log.e("Mobile imei", "Single 2 " + Utils.IMEI2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (NoClassDefFoundError e) {
                    e.printStackTrace();
                } catch (NoSuchMethodError e) {
                    e.printStackTrace();
                }

                // Reread from preferences because registerInBackground may have stored the id
                // after onCreate. If it has not, the value is null, which HashMap accepts.
                Utils.gcm_id = Utils.getPref("registration_id", getApplicationContext());

                HashMap<String, String> KeyParams = new HashMap<String, String>();
                // The field values are read when the task runs, after the click-time validation,
                // and both password fields are sent.
                KeyParams.put(Constants.username, edt_username.getText().toString());
                KeyParams.put(Constants.mobileno, edt_mobile.getText().toString());
                KeyParams.put(Constants.password, edt_pwd.getText().toString());
                KeyParams.put(Constants.confirmpass, edt_cpwd.getText().toString());
                KeyParams.put(Constants.mob_imei, Utils.IMEI1);
                KeyParams.put(Constants.mob_imei2, Utils.IMEI2);
                KeyParams.put(Constants.refrell_code, edt_refralCode.getText().toString());

                KeyParams.put(Constants.gcm_id, Utils.gcm_id);
                // Device details sent with the form: MAC address and device name from Utils, and
                // serial, hardware and build id from android.os.Build.
                KeyParams.put(Constants.mac_address, Utils.getMacAddress());
                KeyParams.put(Constants.serial, Build.SERIAL);
                KeyParams.put(Constants.hardware, Build.HARDWARE);
                KeyParams.put(Constants.device_name, Utils.getDeviceName());
                KeyParams.put(Constants.device_id, Build.ID);
                KeyParams.put(Constants.advertising_id, Utils.googleAdvertiseId);
                Log.d("request", "starting");
                JSONObject json = jsonParser.makeHttpRequest(Constants.Url +
                        Constants.registration, "POST", KeyParams);
                if (json != null) {
                    Log.d("JSON result", json.toString());
                    return json;
                }
                return null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;

        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            try {
                jsonobject = json;
                if (jsonobject != null) {
                    String msg = jsonobject.getString(Constants.message);

                    String flag = jsonobject.getString(Constants.flag);
                    if (flag.equals("true")) {

                        // Saved before the OTP dialog opens because PostVerifyOtpServerAsync reads
                        // the number from preferences rather than from the form.
                        Utils.setPref(Constants.mobileno, edt_mobile.getText().toString(), RegistrationActivity.this);

                        String data = jsonobject.getString(Constants.data);
                        // The server message becomes the OTP dialog text and is also shown as a
                        // toast.
                        showOtpDialog(msg);
                        Toast.makeText(getApplicationContext(), jsonobject.getString(Constants.message), Toast.LENGTH_LONG).show();

                    } else {
                        // A false flag shows the server message in a plain alert, and the form
                        // stays open for another try.
                        DisplayAlertMessage(msg);
                    }


                } else {
                    DisplayAlertMessage("Something goes Wrong!..Or Check Your Internet Connection");
                }

            } catch (JSONException e) {

                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Does the same device-id reads as PostRegServerAsync, but on the calling thread and writing
     * into the IMEI fields. When the first read throws, it requests permissions instead, and a
     * grant brings control back here through onRequestPermissionsResult.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void imeiNumberGetMethod() {
        TelephonyManager mTelephonyManager;

        try {

            mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

            Utils.IMEI1 = mTelephonyManager.getDeviceId();

            edt_imei1.setText(Utils.IMEI1);

            isPermission = true;

        } catch (Exception ex) {
            ex.printStackTrace();

            isPermission = false;
        }

        // Slot-indexed reads run only after the plain read succeeded, since they need the same
        // permission.
        if (isPermission) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

                try {
                    if (telephonyManager.getPhoneCount() == 2) {
                        Utils.IMEI1 = telephonyManager.getDeviceId(0);
                        Utils.IMEI2 = telephonyManager.getDeviceId(1);
                        edt_imei1.setText(Utils.IMEI1);
                        edt_imei2.setText(Utils.IMEI2);
                    } else {
                        Utils.IMEI1 = telephonyManager.getDeviceId(0);
                        edt_imei1.setText(Utils.IMEI1);
                    }

                    Log.e("Mobile imei", "Single 1 " + Utils.IMEI1);
                    Log.e("Mobile imei", "Single 2 " + Utils.IMEI2);
                } catch (Exception e1) {
                    e1.printStackTrace();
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
     * Asks for storage read and phone state together under request code 100, which
     * onRequestPermissionsResult matches.
     */
    public void marshmallowPermission() {
        ActivityCompat.requestPermissions(RegistrationActivity.this,
                new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE},
                100);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 100:
                // grantResults follows the requested order, so index 0 is READ_EXTERNAL_STORAGE.
                // When it is granted, the device ids are read again.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                    isPermission = true;

                    imeiNumberGetMethod();

                } else {
                    // permission refused: ask again
                    isPermission = false;
                    ActivityCompat.requestPermissions(RegistrationActivity.this,
                            new String[]{
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_PHONE_STATE},
                            100);

                }
                break;
        }
    }

    /**
     * The alert is non-cancelable, so the user must press OK. OK only dismisses it, leaving the
     * form ready for another attempt.
     */
    public void DisplayAlertMessage(String message) {
        AlertDialog.Builder b = new AlertDialog.Builder(RegistrationActivity.this);
        b.setCancelable(false);
        b.setTitle("Message");
        b.setMessage(message);
        b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = b.create();
        alert.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen. Any other item goes to the default handling, and its
        // return value is passed on.
        boolean done = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                done = super.onOptionsItemSelected(item);
        }
        return done;
    }

    /**
     * Registers with GCM on a background thread. The id is kept in Utils.gcm_id and, when
     * non-null, saved under "registration_id", so later launches and PostRegServerAsync read it
     * back.
     */
    private void registerInBackground() {
        new AsyncTask() {
            protected Object doInBackground(Object... params) {
                String msg = "";
                try {
                    // Creates the client if the field is unset, using the application context so
                    // that no activity reference is held.
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
                    }
                    Utils.gcm_id = gcm.register(Constants.SENDER_ID);
                    msg = Utils.gcm_id;

                    if (Utils.gcm_id != null) {
                        Utils.setPref("registration_id", Utils.gcm_id, getApplicationContext());
                    }
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return null;
            }

            protected void onPostExecute(Object result) {

            }
        }.execute(null, null, null);
    }
}
