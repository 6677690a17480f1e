/*
 * Resets a password in two server round trips driven by one button. The first click sends the
 * entered mobile number and the device IMEI values to the forget-password endpoint. A "true" flag
 * in the reply clears check, swaps the mobile row for the OTP and password rows, and makes the
 * same button run the second step. That step checks the fields locally, then sends the OTP, the
 * new password and the saved number to the new-password endpoint, and a "true" flag closes the
 * activity. Both tasks share one progress dialog field and report failures through
 * DisplayAlertMessage.
 */
package com.norlavik.Activity;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norlavik.R;
import com.norlavik.json.JSONParser;
import com.norlavik.utils.Constants;
import com.norlavik.utils.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPassword extends AppCompatActivity {
    /**
     * True while the mobile-number step is active. Only
     * PostForgetPasswordServerAsync.onPostExecute sets it false, after a "true" flag, and nothing
     * here sets it back.
     */
    boolean check = true;
    EditText etMobile,etOtp,etPwd,etConPwd;
    Button btnSubmit;
    private ProgressDialog mProgressDialog;
    private LinearLayout llOtp,llmobile;
    /**
     * Captured when the first step is submitted and read again by PostVerifyOtpServerAsync, so the
     * OTP request carries the number that was first sent.
     */
    String mobileno;
    AlertDialog.Builder dialogBuilder,dialogBuilder1;
    private AlertDialog b,b1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        etMobile = findViewById(R.id.etMobile);
        etOtp = findViewById(R.id.etOtp);
        etPwd = findViewById(R.id.etPwd);
        etConPwd = findViewById(R.id.etConPwd);
        btnSubmit = findViewById(R.id.btnSubmit);
        llOtp = findViewById(R.id.llOtp);
        llmobile = findViewById(R.id.llmobile);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (check) {
                    // An empty field sends nothing; the prompt goes into the hint, which shows
                    // because the field is empty.
                    if (etMobile.getText().toString().length() == 0) {
                        etMobile.setHint("Please enter Mobile Number");
                        etMobile.setHintTextColor(getResources().getColor(R.color.colorPrimary));
                    } else {
                        mobileno = etMobile.getText().toString();
                        // The number travels as args[0], which doInBackground puts under
                        // Constants.mobileno.
                        new PostForgetPasswordServerAsync().execute(mobileno);

                    }
                } else {
                    // The OTP rows are already visible after a successful first step; this repeats
                    // the swap on each second-step click.
                    llOtp.setVisibility(View.VISIBLE);
                    llmobile.setVisibility(View.GONE);
                    // Fields are checked in order: OTP, new password, confirmation. One click
                    // marks only the first empty one, so three empty fields need three clicks to
                    // show all prompts.
                    if (etOtp.getText().toString().length() == 0) {
                        etOtp.setHint("Please enter OTP");
                        etOtp.setHintTextColor(getResources().getColor(R.color.colorPrimary));
                    } else if (etPwd.getText().toString().length() == 0) {
                        etPwd.setHint("Please enter new password");
                        etPwd.setHintTextColor(getResources().getColor(R.color.colorPrimary));
                    } else if (etConPwd.getText().toString().length() == 0) {
                        etConPwd.setHint("Please enter confirm password");
                        etConPwd.setHintTextColor(getResources().getColor(R.color.colorPrimary));
                    } else {
                        // The comparison is exact and untrimmed, so "abc" against "abc " counts as
                        // a mismatch and nothing is sent.
                        if (!etPwd.getText().toString().equals(etConPwd.getText().toString())) {
                            Toast.makeText(getApplicationContext(), "Password Do not Match", Toast.LENGTH_SHORT).show();
                        } else {
                            String otp = etOtp.getText().toString();
                            String password = etPwd.getText().toString();
                            // The order matters: doInBackground reads the password from args[0]
                            // and the OTP from args[1]. The number comes from the outer field.
                            new PostVerifyOtpServerAsync().execute(password, otp, mobileno);
                        }
                    }
                }
            }
        });
    }
    /**
     * Builds a modal alert that Back can't close; only OK dismisses it. Used for server failure
     * messages and for a null reply.
     */
    public void DisplayAlertMessage(String Message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ForgetPassword.this);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle("Message");
        alertDialogBuilder.setMessage(Message);
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Runs the first step: sends the mobile number and IMEIs, then moves the screen to the OTP
     * step on success.
     */
    class PostForgetPasswordServerAsync extends AsyncTask<String, String, JSONObject> {
        JSONParser jsonParser = new JSONParser();
        JSONObject jsonobject;

        @Override
        protected void onPreExecute() {
            // Each run stores a new dialog in the shared field, so whichever task ran last owns
            // the dialog that onPostExecute dismisses.
            mProgressDialog = new ProgressDialog(ForgetPassword.this);
            mProgressDialog.setMessage("Please Wait For Moment...");
            mProgressDialog.setCancelable(false);
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.show();
        }

        /**
         * getPhoneCount and getDeviceId(int) need API 23. The annotation only silences lint. Any
         * exception at runtime, or the NoSuchMethodError of an older device, is caught below, and
         * the Utils IMEI values keep whatever they held before.
         */
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        protected JSONObject doInBackground(String... args) {

            try {
                TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));

                try {
                    // With two slots both IMEIs are read. Otherwise only IMEI1 is updated, and
                    // IMEI2 keeps whatever value it already held.
                    if (telephonyManager.getPhoneCount() == 2) {
                        Utils.IMEI1 = telephonyManager.getDeviceId(0);//for imei 1
                        Utils.IMEI2 = telephonyManager.getDeviceId(1);//for imei 2
                    } else {
                        Utils.IMEI1 = telephonyManager.getDeviceId(0);//for imei
                    }
                    Log.e("Mobile imei", "Single 1 " + Utils.IMEI1);
                    Log.e("Mobile imei", "Single 2 " + Utils.IMEI2);
                } catch (Exception | NoSuchMethodError e) {
                    e.printStackTrace();
                }

                Utils.gcm_id = Utils.getPref("registration_id", getApplicationContext());

                HashMap<String, String> KeyParams = new HashMap<>();
                // Sends the number from args[0] with whatever the two Utils IMEI fields hold at
                // this moment.
                KeyParams.put(Constants.mobileno, args[0]);
                KeyParams.put(Constants.mob_imei, Utils.IMEI1);
                KeyParams.put(Constants.mob_imei2, Utils.IMEI2);
                Log.d("request", "starting");
                JSONObject json = jsonParser.makeHttpRequest(Constants.Url + Constants.forgetPwd, "POST", KeyParams);
                // If the parser returns null or anything throws, the result is null. onPostExecute
                // then closes the dialog and tells the user.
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
            // Dismisses the dialog only if it is showing, so a dialog already gone is left alone.
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            // Any missing key makes getString throw JSONException. The catch only logs it, so the
            // user sees no message and the later steps are skipped.
            try {
                jsonobject = json;
                if (jsonobject != null) {
                    String message = jsonobject.getString(Constants.message);
                    // The flag is compared as the string "true". On a match the step switches;
                    // anything else shows the server's message in the alert.
                    if (jsonobject.getString(Constants.flag).equals("true")) {
                        jsonobject.getString(Constants.data);
                        check = false;
                        llOtp.setVisibility(View.VISIBLE);
                        llmobile.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(),jsonobject.getString(Constants.message),Toast.LENGTH_LONG).show();
                    } else {
                        DisplayAlertMessage(message);
                    }

                    // The code is read after the flag branch. A reply with flag "true" and code
                    // "5" therefore shows the same message in two toasts. A reply with no code key
                    // throws only after the step has switched.
                    String code = jsonobject.getString(Constants.code);
                    if (code != null) {
                        if (code.equals("5")) {
                            // Stores null under Constants.ad_type. FullPageActivity reads an ad
                            // type through Utils.adtype.
                            Utils.setPref(Constants.ad_type, null, getApplicationContext());
                                Toast.makeText(getApplicationContext(),jsonobject.getString(Constants.message),Toast.LENGTH_LONG).show();
                        }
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
     * Runs the second step: posts the password and OTP with the saved number, and finishes the
     * activity on success.
     */
    class PostVerifyOtpServerAsync extends AsyncTask<String, String, JSONObject> {
        JSONParser jsonParser = new JSONParser();
        JSONObject jsonobject;
        String email;

        @Override
        protected void onPreExecute() {
            // Replaces the shared dialog field, so the first task's dialog reference is
            // overwritten.
            mProgressDialog = new ProgressDialog(ForgetPassword.this);
            mProgressDialog.setMessage("Please Wait OTP is Verfiying...");
            mProgressDialog.setCancelable(false);
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            try {
                HashMap<String, String> KeyParams = new HashMap<>();
                Utils.getPref(Constants.mobileno, ForgetPassword.this);
                // args[0] is the password and args[1] the OTP, matching the order passed from the
                // click listener.
                KeyParams.put(Constants.password, args[0]);
                KeyParams.put(Constants.otp, args[1]);
                // Uses the number kept in the outer field rather than args[2].
                KeyParams.put(Constants.mobileno, ForgetPassword.this.mobileno);
                KeyParams.put(Constants.mob_imei, Utils.IMEI1);
                KeyParams.put(Constants.mob_imei2, Utils.IMEI2);
                Log.d("request", "starting");
                JSONObject json = jsonParser.makeHttpRequest(Constants.Url + Constants.newpassword, "POST", KeyParams);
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
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            try {
                jsonobject = json;
                if (jsonobject != null) {
                    String message = jsonobject.getString(Constants.message);
                    // Unlike the first task, the code is read before the flag. A reply missing the
                    // code key throws here, before any toast or alert.
                    String code = jsonobject.getString(Constants.code);
                    if (code != null) {
                        if (code.equals("5")) {
                            Utils.setPref(Constants.ad_type, null, getApplicationContext());
                        }
                    }
                    if (jsonobject.getString(Constants.flag).equals("true")) {
                        jsonobject.getString(Constants.data);
                        Toast.makeText(getApplicationContext(),jsonobject.getString(Constants.message),Toast.LENGTH_LONG).show();
                        // Closes the screen only on a "true" flag; a failure leaves the user on
                        // the OTP form to retry.
                        finish();
                    } else {
                        DisplayAlertMessage(message);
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

}
