/*
 * Logs a user in with mobile number and password. A tap on login checks both fields and, when the
 * network is available, starts PostLoginServerAsync. That task shows a progress dialog, posts the
 * credentials, device ids and push registration id through JSONParser, then reads the answer. A
 * failure or refusal ends in DisplayAlertMessage. Success writes the session fields and ad
 * settings through Utils and Preferences, then replaces this screen with MainActivity.
 */
package com.norlavik.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norlavik.MainActivity;
import com.norlavik.R;
import com.norlavik.json.JSONParser;
import com.norlavik.utils.Constants;
import com.norlavik.utils.Preferences;
import com.norlavik.utils.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Log-in with mobile number and password. On success it stores the session and the ad settings
 * the server answers and opens MainActivity. It also leads to registration and password reset.
 */
public class LoginActivity extends AppCompatActivity {
    private EditText edt_mobile, edt_pwd;
    private Button btn_login;
    private TextView tv_register, tv_forget;
    /**
     * Created in onPreExecute and dismissed in onPostExecute; the activity field is how the two
     * steps share it.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        edt_mobile = findViewById(R.id.edt_mobile);
        edt_pwd = findViewById(R.id.edt_pwd);
        btn_login = findViewById(R.id.btn_login);
        tv_register = findViewById(R.id.tv_register);
        tv_forget = findViewById(R.id.tv_forget);

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mobile is checked trimmed, so spaces alone count as empty, while the
                // password is compared as typed. Only the first empty field gets an error.
                if (edt_mobile.getText().toString().trim().equals("")) {
                    edt_mobile.setError("Please Enter Mobile Number");
                } else if (edt_pwd.getText().toString().equals("")) {
                    edt_pwd.setError("Please Enter Password");
                } else if (Utils.isNetworkAvailable(LoginActivity.this, true)) {
                    // Reached only with both fields filled and Utils.isNetworkAvailable returning
                    // true; every such tap starts a new task.
                    new PostLoginServerAsync().execute();
                }
            }
        });
        tv_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegistrationActivity.class));
            }
        });
        tv_forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ForgetPassword.class));
            }
        });
    }

    /**
     * The server's refusal, in a dialog that only its OK button closes.
     */
    public void DisplayAlertMessage(String message) {
        AlertDialog.Builder b = new AlertDialog.Builder(LoginActivity.this);
        b.setCancelable(false);
        b.setTitle("Message");
        b.setMessage(message);
        b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        b.create().show();
    }

    class PostLoginServerAsync extends AsyncTask<String, String, JSONObject> {
        /**
         * Each task gets its own parser, since an AsyncTask runs only once.
         */
        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            // Not cancelable, so the user cannot tap login again while the request runs.
            mProgressDialog = new ProgressDialog(LoginActivity.this);
            mProgressDialog.setMessage("Please Wait ...");
            mProgressDialog.setCancelable(false);
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            // The stored registration id is copied into Utils.gcm_id before sending; JSONParser
            // sends a null value as an empty one.
            Utils.gcm_id = Utils.getPref("registration_id", getApplicationContext());
            HashMap<String, String> KeyParams = new HashMap<String, String>();
            // Trimmed as in the check in onClick, so the server gets the number without
            // surrounding spaces.
            KeyParams.put(Constants.mobileno, edt_mobile.getText().toString().trim());
            KeyParams.put(Constants.password, edt_pwd.getText().toString());
            KeyParams.put(Constants.mob_imei, Utils.IMEI1);
            KeyParams.put(Constants.mob_imei2, Utils.IMEI2);
            KeyParams.put(Constants.gcm_id, Utils.gcm_id);
            return jsonParser.makeHttpRequest(Constants.Url + Constants.login, "POST", KeyParams);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Dismissed before any branch, so the dialog closes whatever the answer is.
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            try {
                // A null answer means the request or its parsing failed, not a refusal.
                if (json == null) {
                    DisplayAlertMessage("Something goes Wrong!..Or Check Your Internet Connection");
                } else if (json.getString(Constants.flag).equals("true")) {
                    // data is read as text and parsed again, so the server may send it as a nested
                    // object or as a JSON string.
                    JSONObject data = new JSONObject(json.getString(Constants.data));
                    // A missing token, id, referral_code or balance throws JSONException, which
                    // skips navigation; preferences already written stay written.
                    Utils.setPref(Constants.token, data.getString(Constants.token), LoginActivity.this);
                    Utils.setPref(Constants.id, data.getString(Constants.id), LoginActivity.this);
                    Utils.setPref(Constants.referral_code, data.getString(Constants.referral_code), LoginActivity.this);
                    Utils.setPref(Constants.balance, data.getString(Constants.balance), LoginActivity.this);
                    // ad_type is optional; when absent, null is stored.
                    Utils.setPref(Constants.ad_type, data.optString(Constants.ad_type, null), LoginActivity.this);
                    // As at registration, key1 gates all four keys and the other settings are
                    // optional.
                    if (data.has(Constants.key1)) {
                        // Once key1 is present, key2 to key4 are required; a missing one throws
                        // and the login stops partway.
                        Preferences.setKey1(data.getJSONArray(Constants.key1).toString());
                        Preferences.setKey2(data.getJSONArray(Constants.key2).toString());
                        Preferences.setKey3(data.getJSONArray(Constants.key3).toString());
                        Preferences.setKey4(data.getJSONArray(Constants.key4).toString());
                    }
                    // The click counts go into Utils fields, not through setPref like the session
                    // values.
                    if (data.has(Constants.current_click))
                        Utils.current_click = data.getInt(Constants.current_click);
                    if (data.has(Constants.max_click))
                        Utils.max_click = data.getInt(Constants.max_click);
                    if (data.has(Constants.min_ad_second))
                        Preferences.setMinSecond(data.getInt(Constants.min_ad_second));
                    if (data.has(Constants.max_ad_second))
                        Preferences.setMaxSecond(data.getInt(Constants.max_ad_second));

                    // finish removes this screen, so back from MainActivity does not return to
                    // login.
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    finish();
                } else {
                    // Any flag other than "true" shows the server's message; a missing message
                    // throws and is only logged.
                    DisplayAlertMessage(json.getString(Constants.message));
                }
            } catch (JSONException e) {
                // The progress dialog is already gone here, and no message is shown to the user.
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
        }
    }
}
