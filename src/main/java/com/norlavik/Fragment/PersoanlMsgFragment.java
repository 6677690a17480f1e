/*
 * Fragment that fetches the signed-in user's personal messages and shows them in a vertical list,
 * with ads above it. onCreateView inflates the layout, loads ads by the stored ad type and, when
 * the network is up, creates PersonalMsgList and starts GetActivePersonalMsgDataServerAsync. That
 * task sends a GET with the stored token on a background thread. Back on the UI thread it turns
 * each record of the response's data array into a six-key map, appends it to PersonalMsgList and
 * binds a PerosnalMsgAdapter. A null, empty or unsuccessful response shows a message in
 * tv_response instead, and a response code of "5" then overrides that text.
 */
package com.norlavik.Fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norlavik.Adapter.PerosnalMsgAdapter;
import com.norlavik.MainActivity;
import com.norlavik.R;
import com.norlavik.json.JSONParserAuth;
import com.norlavik.utils.Constants;
import com.norlavik.utils.Preferences;
import com.norlavik.utils.Utils;
import com.norlavik.utils.UtilsGoogle;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The checker argument is written to the static MainActivity.checker when the fragment is
 * constructed. The fragment itself keeps no copy of it.
 */
@SuppressLint("ValidFragment")
public class PersoanlMsgFragment extends Fragment {
    private static final String TAG = PersoanlMsgFragment.class.getSimpleName();
    Context context;
    private TextView tv_response;
    private LinearLayout llytAddView;
    private ProgressBar prg_hisotry;

    RecyclerView recyclerview_NotifiactionList;
    private ProgressDialog mProgressDialog;
    private LinearLayoutManager mLayoutManager;
    /**
     * Rows for the adapter, each keyed by the Constants id, message, status, date, day and month
     * names; onPostExecute appends to it and hands the same list to PerosnalMsgAdapter.
     */
    public ArrayList<HashMap<String, String>> PersonalMsgList;
    public PerosnalMsgAdapter mAdapter;
    /**
     * Holds the last response handled by onPostExecute.
     */
    private JSONObject jsonobject;

    public PersoanlMsgFragment()
    {
    }

    public PersoanlMsgFragment(String checker)
    {
        MainActivity.checker=checker;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification, container, false);
        context = getContext();
        recyclerview_NotifiactionList = view.findViewById(R.id.recyclerview_NotifiactionList);

        llytAddView = view.findViewById(R.id.adViewLayout);

        // Ad type "0" loads ads through UtilsGoogle and "1" through Utils; null or any other value
        // loads none. In both branches Preferences.getKey1() must be non-null, and both a
        // full-screen and a banner ad (index 0) are loaded into llytAddView with the application
        // context.
        String Adtype = Utils.adtype(getContext());
        if (Adtype != null && Adtype.equals("0")) {
            if (Preferences.getKey1() != null) {
                UtilsGoogle.FullScreenAdLoad(0,getActivity().getApplicationContext());
                UtilsGoogle.BannerAdLoad(0, llytAddView,getActivity().getApplicationContext());
            }


        } else if (Adtype != null && Adtype.equals("1")) {
            if (Preferences.getKey1() != null) {
                Utils.FullScreenAdLoad(0,getActivity().getApplicationContext());
                Utils.BannerAdLoad(0, llytAddView,getActivity().getApplicationContext());
            }

        }


        prg_hisotry=view.findViewById(R.id.prg_hisotry);
        tv_response=view.findViewById(R.id.tv_response);

        // PersonalMsgList is created only on this path, and this is the only place the fetch
        // starts, so onPostExecute always has a list to fill. Offline, only the message is set and
        // nothing is fetched.
        if (Utils.isNetworkAvailable(context, true)) {

            PersonalMsgList = new ArrayList<HashMap<String, String>>();
            new GetActivePersonalMsgDataServerAsync().execute();
        } else {
            tv_response.setText("Check your Internet Connection!...");

        }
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
    }


    /****************************************************************************************************
     * Get Active Personal Message Data Server Async.
     ******************************************************************************************************/
    class GetActivePersonalMsgDataServerAsync extends AsyncTask<String, String, JSONObject> {

        /**
         * doInBackground stores the response here as well as returning it; onPostExecute works on
         * its parameter, which hides this field.
         */
        JSONObject json;
        JSONParserAuth jsonParser = new JSONParserAuth();


        @Override
        protected void onPreExecute() {
            prg_hisotry.setVisibility(View.VISIBLE);

        }

        /**
         * Sends no query parameters, only the token read from preferences. Any exception, or a
         * null result from the parser, ends in null, which onPostExecute reports as no response
         * from the server.
         */
        protected JSONObject doInBackground(String... args) {
            try {

                HashMap<String, String> KeyParams = new HashMap<String, String>();

                json = jsonParser.makeHttpRequest(Constants.Url+ Constants.activePersoanlMsg, "GET", KeyParams, Utils.getPref(Constants.token, getActivity()));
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

            // Hidden first, so the spinner goes away on every outcome, a JSONException included.
            prg_hisotry.setVisibility(View.GONE);
            try {

                jsonobject = json;

                if (jsonobject != null) {
                    // The flag is compared as the string "true". If the key is absent, getString
                    // throws JSONException, which the catch below only logs, so the screen keeps
                    // its earlier state.
                    if (jsonobject.getString(Constants.flag).equals("true")) {


                        String data=jsonobject.getString(Constants.data);

                        // data is read as text and the literal "[]" counts as empty. For example,
                        // "[]" shows the no-history message, while "[{...},{...}]" is parsed into
                        // a two-element array and gives two rows.
                        if(data!=null&&!data.equals("[]"))
                        {
                            JSONArray jsonArray=new JSONArray(data);

                            for (int i = 0; i < jsonArray.length(); i++) {


                                JSONObject record=jsonArray.getJSONObject(i);

                                // Each record must carry all six keys. A missing key throws, which
                                // leaves the rows added so far in PersonalMsgList with no adapter
                                // set.
                                String notification_id=record.getString(Constants.id);
                                String message=record.getString(Constants.message);
                                String status=record.getString(Constants.status);
                                String date=record.getString(Constants.date);
                                String day=record.getString(Constants.day);
                                String month=record.getString(Constants.month);


                                HashMap<String, String> hashMapRow = new HashMap<String, String>();
                                hashMapRow.put(Constants.id, notification_id);
                                hashMapRow.put(Constants.message, message);
                                hashMapRow.put(Constants.status, status);
                                hashMapRow.put(Constants.date, date);
                                hashMapRow.put(Constants.day, day);
                                hashMapRow.put(Constants.month, month);

                                PersonalMsgList.add(hashMapRow);


                            }

                            // The layout manager and adapter are set only after the loop, so the
                            // list appears once every record has been read.
                            recyclerview_NotifiactionList.setHasFixedSize(true);

                            mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                            recyclerview_NotifiactionList.setLayoutManager(mLayoutManager);
                            mAdapter = new PerosnalMsgAdapter(getContext(), PersonalMsgList);
                            recyclerview_NotifiactionList.setAdapter(mAdapter);
                        }
                        else
                        {

                            recyclerview_NotifiactionList.setVisibility(View.GONE);
                            tv_response.setVisibility(View.VISIBLE);
                            tv_response.setText("No Persoanl Message History Found!...");
                        }

                    } else {
                        recyclerview_NotifiactionList.setVisibility(View.GONE);
                        tv_response.setVisibility(View.VISIBLE);
                        tv_response.setText("No Persoanl Message History Found!...");
                        Toast.makeText(context, jsonobject.getString(Constants.message), Toast.LENGTH_LONG).show();

                    }

                    // Read for both flag values, after the branch above. With code "5" the stored
                    // ad type is cleared and the blocked text replaces whatever the branch above
                    // set, with a second toast of the server's message. A missing code key throws
                    // and is caught below.
                    String code=jsonobject.getString(Constants.code);

                    // code 5: the user is blocked
                    if (code!=null&&code.equals("5")) {

                        Utils.setPref(Constants.ad_type,null,context);

                        recyclerview_NotifiactionList.setVisibility(View.GONE);
                        tv_response.setVisibility(View.VISIBLE);
                        tv_response.setText("You are Blocked Try after Sometimes");
                        Toast.makeText(context, jsonobject.getString(Constants.message), Toast.LENGTH_LONG).show();
                    }

                } else {
                    // A null response means the request failed or threw in doInBackground.
                    recyclerview_NotifiactionList.setVisibility(View.GONE);
                    tv_response.setVisibility(View.VISIBLE);
                    tv_response.setText("No Response from server or Something goes Wrong!");
                }

            } catch (JSONException e) {
                Log.e("Error", e.getMessage());

                e.printStackTrace();
            }
        }
    }

}
