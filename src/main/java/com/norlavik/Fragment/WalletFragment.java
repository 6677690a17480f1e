/*
 * Runs the wallet top-up screen: it reuses the recharge layout, switches it into wallet mode, and
 * lets the user either submit a Paytm wallet transfer or browse past wallet transactions. Two tabs
 * toggle between the form pane and the history pane. Opening history starts a GET task, while the
 * top-up button starts a POST task once its field and network checks pass. Both AsyncTasks use the
 * views and context captured in onCreateView, and each stores its parsed reply in the shared
 * jsonobject field before acting on its flag, code and message entries.
 */
package com.norlavik.Fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norlavik.Adapter.WallethistoryAdapter;
import com.norlavik.Adapter.operatorAdapter;
import com.norlavik.Database.DatabaseHelper;
import com.norlavik.MainActivity;
import com.norlavik.R;
import com.norlavik.json.JSONParserAuth;
import com.norlavik.utils.Constants;
import com.norlavik.utils.Preferences;
import com.norlavik.utils.Utils;
import com.norlavik.utils.UtilsGoogle;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
@SuppressLint("ValidFragment")
public class WalletFragment extends Fragment {
    private static final String TAG = WalletFragment.class.getSimpleName();
    private Calendar c;
    private EditText edt_mobilenumer, edt_amount;
    private ImageView img_paytm, img_recharge;
    private LinearLayout llPaytm, llrecharge, llytAddView, llHistory, llreHiMain;
    private TextView tv_noreponse, tv_recharge, tv_title, tv_history;
    private RecyclerView recycler_view, hisotry_list;
    /**
     * Set to "paytm" when the Paytm icon is tapped and cleared after a successful top-up; the POST
     * request sends a fixed wallet name rather than this value.
     */
    String operatorName;
    private ListView listView;
    private ProgressDialog mProgressDialog;
    /**
     * Shared by both tasks: each onPostExecute stores its reply here before reading it, so this
     * holds whichever response was handled last.
     */
    private JSONObject jsonobject;
    private operatorAdapter mAdapter;
    private WallethistoryAdapter mHistoryAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Captured in onCreateView and used by both tasks for toasts and preferences, so the tasks
     * rely on onCreateView having run first.
     */
    Context context;
    DatabaseHelper dbHelper;
    Intent intent;
    ArrayList<String> alName;
    ArrayList<Integer> alImage;
    ProgressBar prg_hisotry;

    public WalletFragment() {
    }

    /**
     * Stores the caller's value in the static MainActivity.checker, so the value outlives this
     * instance and is seen by anything else reading that field; the no-argument constructor leaves
     * it untouched.
     */
    @SuppressLint("ValidFragment")
    public WalletFragment(String checker) {
        MainActivity.checker = checker;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_recharge, container, false);
        llytAddView = view.findViewById(R.id.adViewLayout);


        // The ad type picks the loader: "0" uses the UtilsGoogle helpers, "1" uses the Utils
        // helpers, and null or any other value loads nothing. In both cases loading also needs
        // Preferences.getKey1() to be non-null.
        String Adtype = Utils.adtype(getContext());
        if (Adtype != null && Adtype.equals("0")) {
            if (Preferences.getKey1() != null) {
                UtilsGoogle.FullScreenAdLoad(0, getActivity().getApplicationContext());
                UtilsGoogle.BannerAdLoad(0, llytAddView, getActivity().getApplicationContext());
            }
        } else if (Adtype != null && Adtype.equals("1")) {
            if (Preferences.getKey1() != null) {
                Utils.FullScreenAdLoad(0, getActivity().getApplicationContext());
                Utils.BannerAdLoad(0, llytAddView, getActivity().getApplicationContext());
            }
        }


        // Read once here so the background tasks show their toasts through this same context.
        context = getContext();
        edt_mobilenumer = view.findViewById(R.id.edt_mobilenumer);
        edt_amount = view.findViewById(R.id.edt_amount);
        img_recharge = view.findViewById(R.id.img_recharge);
        img_paytm = view.findViewById(R.id.img_paytm);

        tv_title = view.findViewById(R.id.tv_title);
        tv_noreponse = view.findViewById(R.id.tv_noreponse);
        tv_recharge = view.findViewById(R.id.tv_recharge);

        tv_history = view.findViewById(R.id.tv_history);

        llreHiMain = view.findViewById(R.id.llreHiMain);
        llrecharge = view.findViewById(R.id.llrecharge);
        llHistory = view.findViewById(R.id.llHistory);
        llPaytm = view.findViewById(R.id.llPaytm);
        prg_hisotry = view.findViewById(R.id.prg_hisotry);


        recycler_view = view.findViewById(R.id.recycler_view);
        hisotry_list = view.findViewById(R.id.hisotry_list);


        // Switches the shared recharge layout into wallet mode: the Paytm row shows, the operator
        // list hides, and both the title and the tab read WALLET.
        llPaytm.setVisibility(View.VISIBLE);


        recycler_view.setVisibility(View.GONE);
        tv_title.setText("WALLET");
        tv_recharge.setText("WALLET");
        img_recharge.setImageResource(R.drawable.wallet_btn);
        img_paytm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only marks the choice visually; the top-up button below does not check this
                // value before sending.
                operatorName = "paytm";
                img_paytm.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_shape));
            }
        });
        tv_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The history tab hides the form, shows the history pane, swaps the tab colours
                // and refetches the whole list on every tap.
                llrecharge.setVisibility(View.GONE);
                llHistory.setVisibility(View.VISIBLE);
                tv_history.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                tv_history.setTextColor(getResources().getColor(R.color.white));
                tv_recharge.setBackgroundColor(getResources().getColor(R.color.white));
                tv_recharge.setTextColor(getResources().getColor(android.R.color.black));

                tv_title.setText("HISTORY");

                new PostGetAllWalletDataServerAsync().execute();

            }
        });

        tv_recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The form tab reverses the history tab's changes, but it sets the title to
                // RECHARGE rather than WALLET.
                recycler_view.setVisibility(View.GONE);
                llrecharge.setVisibility(View.VISIBLE);
                llHistory.setVisibility(View.GONE);

                tv_history.setBackgroundColor(getResources().getColor(R.color.white));
                tv_history.setTextColor(getResources().getColor(android.R.color.black));
                tv_recharge.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                tv_recharge.setTextColor(getResources().getColor(android.R.color.white));
                tv_title.setText("RECHARGE");
            }
        });

        img_recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order, empty number first and then empty amount. A request is sent
                // only when both fields are non-empty and the network check passes; their content
                // is not otherwise validated here.
                if (edt_mobilenumer.getText().toString().length() == 0) {
                    Toast.makeText(getContext(), "Enter Mobile Number", Toast.LENGTH_LONG).show();
                } else if (edt_amount.getText().toString().length() == 0) {
                    Toast.makeText(getContext(), "Enter Recharge Amount", Toast.LENGTH_LONG).show();
                } else {
                    if (Utils.isNetworkAvailable(getActivity(), true)) {
                        new PostWalletDataServerAsync().execute();
                    }
                }
            }
        });


        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // A transfer under way keeps running; its dialog goes with the screen.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Fetches the wallet history with a parameterless GET that carries the stored token, then
     * flattens the reply's data object into two lists for WallethistoryAdapter.
     */
    class PostGetAllWalletDataServerAsync extends AsyncTask<String, String, JSONObject> {

        JSONObject json;
        JSONParserAuth jsonParser = new JSONParserAuth();

        ArrayList<String> dateArraylist = new ArrayList<>();
        ArrayList<JSONObject> datewiseJsonArray = new ArrayList<>();


        protected void onPreExecute() {
            // Clears both lists so a rerun cannot append to earlier results; the spinner stays
            // visible until onPostExecute hides it.
            dateArraylist.clear();
            datewiseJsonArray.clear();

            prg_hisotry.setVisibility(View.VISIBLE);


        }

        protected JSONObject doInBackground(String... args) {

            try {
                HashMap<String, String> KeyParams = new HashMap<String, String>();
                // An exception, like a null reply, ends in a null result, which onPostExecute
                // reports as no response.
                json = jsonParser.makeHttpRequest(Constants.Url + Constants.getAllWallet, "GET", KeyParams,
                        Utils.getPref(Constants.token, getActivity()));
                if (json != null) {
                    Log.d("JSON result", json.toString());
                    return json;
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(JSONObject json) {

            // The spinner is hidden before parsing, so it goes away even when parsing fails.
            prg_hisotry.setVisibility(View.GONE);

            try {
                jsonobject = json;
                if (jsonobject != null) {
                    String code = jsonobject.getString(Constants.code);
                    // A code of "5" writes null to the ad_type preference before the flag is
                    // checked, so this happens on success and on failure alike.
                    if (code != null && code.equals("5")) {
                        Utils.setPref(Constants.ad_type, null, context);
                    }
                    if (jsonobject.getString(Constants.flag).equals("true")) {

                        String data = jsonobject.getString(Constants.data);
                        // Data is expected to be a JSON object whose keys each map to an array of
                        // entries. The literal "[]" means there is no history and shows the empty
                        // message instead.
                        if (data != null && !data.equals("[]")) {
                            JSONObject jsonObject = new JSONObject(data);
                            Iterator<String> iter = jsonObject.keys();
                            // For example, data {"k1":[a,b],"k2":[c]} gives dateArraylist [k1, k2]
                            // and datewiseJsonArray [a, b, c]. Keys follow the iteration order of
                            // JSONObject.keys(), and the adapter receives the two lists without
                            // per-key counts.
                            while (iter.hasNext()) {
                                String key = iter.next();
                                dateArraylist.add(key);
                                String objectArraydata = jsonObject.getString(key);
                                JSONArray dataArray = new JSONArray(objectArraydata);
                                if (dataArray != null) {
                                    for (int i = 0; i < dataArray.length(); i++) {
                                        JSONObject dataObject = dataArray.getJSONObject(i);
                                        datewiseJsonArray.add(dataObject);
                                    }
                                } else {
                                    tv_noreponse.setVisibility(View.VISIBLE);
                                    tv_noreponse.setText("No Recharge History Found!..");
                                }

                            }


                            hisotry_list.setHasFixedSize(true);

                            // use a linear layout manager
                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                            hisotry_list.setLayoutManager(linearLayoutManager);

                            // specify an adapter
                            mHistoryAdapter = new WallethistoryAdapter(getContext(), dateArraylist, datewiseJsonArray);
                            hisotry_list.setAdapter(mHistoryAdapter);
                            hisotry_list.setVisibility(View.VISIBLE);
                            tv_noreponse.setVisibility(View.GONE);
                        } else {
                            hisotry_list.setVisibility(View.GONE);
                            tv_noreponse.setVisibility(View.VISIBLE);
                            tv_noreponse.setText("No Wallet History Found!..");
                        }
                    } else {
                        // A false flag shows the server message twice, in the empty-state text and
                        // as a toast.
                        tv_noreponse.setVisibility(View.VISIBLE);
                        tv_noreponse.setText(jsonobject.getString(Constants.message));
                        Toast.makeText(context, jsonobject.getString(Constants.message),
                                Toast.LENGTH_LONG).show();

                    }
                } else {

                    // With no reply only the text changes; the visibility of tv_noreponse stays as
                    // it was.
                    tv_noreponse.setText("No Response from server or Something goes Wrong!");
                }
            } catch (JSONException e) {
                // A missing code, flag, data or message key, or data that is not an object of
                // arrays, lands here and is only logged. Apart from the hidden spinner, the screen
                // keeps what it showed before.
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
        }


    }

    /**
     * Submits a wallet top-up with POST, sending a fixed wallet name plus the typed number and
     * amount, while a modal dialog blocks the screen.
     */
    class PostWalletDataServerAsync extends AsyncTask<String, String, JSONObject> {

        JSONObject json;
        JSONParserAuth jsonParser = new JSONParserAuth();

        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(getContext());
            mProgressDialog.setMessage("Please Wait For Moment...");
            // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute (or
            // the screen's onDestroy) dismisses it.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.show();
        }

        protected JSONObject doInBackground(String... args) {

            try {
                HashMap<String, String> KeyParams = new HashMap<String, String>();
                KeyParams.put("wallet_name", "paytm");
                // The fields are read on the background thread when the task runs, not at the
                // moment the button was pressed.
                KeyParams.put("mobile_no", edt_mobilenumer.getText().toString());
                KeyParams.put("amount", edt_amount.getText().toString());
                Log.d("request", "starting");
                json = jsonParser.makeHttpRequest(Constants.Url + Constants.createWallet, "POST", KeyParams,
                        Utils.getPref(Constants.token, getActivity()));
                return json;

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached only after an exception, and json is still null at that point, so
            // onPostExecute shows the generic failure toast.
            return json;
        }

        protected void onPostExecute(JSONObject json) {
            // The dialog is dismissed first, so it closes whatever the reply holds.
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            try {
                jsonobject = json;
                if (jsonobject != null) {
                    String code = jsonobject.getString(Constants.code);

                    if (jsonobject.getString(Constants.flag).equals("true")) {
                        // A true flag with code "5" only shows the message and keeps the form
                        // filled. Any other code also clears both fields, operatorName and the
                        // Paytm icon's highlight, ready for a new entry.
                        if (code.equals("5")) {
                            Toast.makeText(context, jsonobject.getString(Constants.message),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(context, jsonobject.getString(Constants.message),
                                    Toast.LENGTH_LONG).show();
                            edt_mobilenumer.getText().clear();
                            edt_amount.getText().clear();
                            operatorName = "";
                            img_paytm.setBackgroundColor(context.getResources().getColor(R.color.white));
                        }
                    } else {
                        // A false flag shows the server message and leaves the typed values in
                        // place so the user can retry.
                        Toast.makeText(context, jsonobject.getString(Constants.message),
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    // A null reply comes from a failed request or an exception in doInBackground,
                    // and the form is left as typed.
                    Toast.makeText(context, "Something goes Wrong!..Or Check Your Internet Connection", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                // A reply missing its code, flag or message ends here. Nothing is shown to the
                // user, but the dialog has already been dismissed.
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
        }


    }
}
