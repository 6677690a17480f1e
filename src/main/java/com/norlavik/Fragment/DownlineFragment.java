/*
 * Shows the user's downline members, fetched from the server. onCreateView first loads ads
 * according to the stored ad type. If the network check passes, it creates DownlineList and starts
 * PostDownlineDataServerAsync, which POSTs the stored user id and token in the background. On the
 * main thread, onPostExecute turns the reply's data array into list entries for a RecyclerView.
 * The task reads DownlineList, recyclerview, tv_response and prg_hisotry, so it depends on
 * onCreateView having assigned them before execute() is called. A null reply, a flag other than
 * "true", an empty array or a code of "5" each hide the list and put a message in tv_response.
 */
package com.norlavik.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import com.norlavik.Adapter.DownlineAdapter;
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
 * Lint's check on fragment constructors is suppressed; one constructor takes the string that is
 * copied into MainActivity.checker. The system restores the fragment with the no-argument one.
 */
@SuppressLint("ValidFragment")
public class DownlineFragment extends Fragment {

    private static final String TAG = DownlineFragment.class.getSimpleName();
    /**
     * Holds the most recent reply, assigned in onPostExecute before any of its keys are read.
     */
    private JSONObject jsonobject;
    Context context;
    private LinearLayoutManager mLayoutManager;
    /**
     * Each entry is one member's JSON object kept as a string, in server order, and the same list
     * instance is handed to DownlineAdapter.
     */
    public ArrayList<String> DownlineList;
    public DownlineAdapter mAdapter;
    RecyclerView recyclerview;
    private ProgressDialog mProgressDialog;
    private TextView tv_response;
    private  LinearLayout llytAddView;

    /**
     * check is static, so every instance shares it. Each view has its own prg_hisotry.
     */
    public static boolean check = true;
    public ProgressBar prg_hisotry;
    /**
     * Assigned in onAttach and later passed to DownlineAdapter as its host activity.
     */
    private MainActivity mainActivity;

    public DownlineFragment() {
    }

    public DownlineFragment(String s) {
        MainActivity.checker = s;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the fragment is attached to any activity other
        // than MainActivity.
        mainActivity = (MainActivity) activity;

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_downline, container, false);
        // Cached so onPostExecute can show toasts without asking the fragment for a context again.
        context = getContext();

        recyclerview = view.findViewById(R.id.recyclerview);
        llytAddView = view.findViewById(R.id.adViewLayout);

        // Ad type "0" uses the UtilsGoogle loaders and "1" uses the Utils loaders; both also need
        // Preferences.getKey1() to be non-null, and a null or any other type loads no ads.
        String Adtype = Utils.adtype(getContext());
        if(Adtype!=null && Adtype.equals("0")) {
            if (Preferences.getKey1() != null) {
                UtilsGoogle.FullScreenAdLoad(0, getActivity().getApplicationContext());
                UtilsGoogle.BannerAdLoad(0, llytAddView,getActivity().getApplicationContext());
            }
        }
        else if(Adtype!=null && Adtype.equals("1")) {
            if (Preferences.getKey1() != null) {
                com.norlavik.utils.Utils.FullScreenAdLoad(0, getActivity().getApplicationContext());
                com.norlavik.utils.Utils.BannerAdLoad(0, llytAddView, getActivity().getApplicationContext());
            }
        }

        prg_hisotry = view.findViewById(R.id.prg_hisotry);
        tv_response = view.findViewById(R.id.tv_response);
        // When this check fails, no list is created here, no task starts, and only the connection
        // message is shown.
        if (Utils.isNetworkAvailable(context, true)) {
            // A fresh list on every view creation means a recreated view starts empty rather than
            // appending to earlier results.
            DownlineList = new ArrayList<>();
            new PostDownlineDataServerAsync().execute();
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
        // Every resume sets the shared flag back to true, whichever instance resumes.
        check = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * The progress bar is shown before the request, the request runs off the main thread in
     * doInBackground, and onPostExecute updates the views on the main thread; being an inner
     * class, the task reaches the fragment's fields directly.
     */
    class PostDownlineDataServerAsync extends AsyncTask<String, String, JSONObject> {

        JSONParserAuth jsonParser;
        JSONObject json;

        public PostDownlineDataServerAsync() {
            jsonParser = new JSONParserAuth();
        }

        @Override
        protected void onPreExecute() {
            prg_hisotry.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                // Building Parameters
                HashMap<String, String> KeyParams = new HashMap<String, String>();
                // The request sends the user id read from the Constants.id preference and a fixed
                // status of "0", and the token preference is passed separately.
                KeyParams.put(Constants.user_id, Utils.getPref(Constants.id, getContext()));
                KeyParams.put(Constants.status, "0");
                // getting JSON string from URL
                json = jsonParser.makeHttpRequest(Constants.Url + Constants.getDownline,
                        "POST", KeyParams,
                        Utils.getPref(Constants.token, getActivity()));
                // A null reply, or any exception during the request, returns null, which
                // onPostExecute treats as no response from the server.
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
            prg_hisotry.setVisibility(View.GONE);
            try {
                jsonobject = json;
                if (jsonobject != null) {
                    // getString throws JSONException if flag is missing; the catch below then
                    // leaves the views as they are, with only the progress bar hidden.
                    if (jsonobject.getString(Constants.flag).equals("true")) {
                        String data = jsonobject.getString(Constants.data);
                        // Compares the array's string form, so an empty array is caught before
                        // parsing; for example, data of [{"a":1},{"b":2}] adds two strings to
                        // DownlineList.
                        if (data != null && !data.equals("[]")) {
                            JSONArray jsonArray = new JSONArray(data);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                DownlineList.add(jsonArray.getJSONObject(i).toString());
                            }
                            // The layout manager and adapter are set up only on this success path,
                            // so the other branches never attach an adapter.
                            recyclerview.setHasFixedSize(true);

                            mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                            recyclerview.setLayoutManager(mLayoutManager);
                            mAdapter = new DownlineAdapter(mainActivity, DownlineList,DownlineFragment.this);
                            recyclerview.setAdapter(mAdapter);
                        } else {
                            recyclerview.setVisibility(View.GONE);
                            tv_response.setVisibility(View.VISIBLE);
                            tv_response.setText("No Member Found!...");
                        }
                    } else {
                        recyclerview.setVisibility(View.GONE);
                        tv_response.setVisibility(View.VISIBLE);
                        tv_response.setText("No Member Found!...");
                        Toast.makeText(context, jsonobject.getString(Constants.message), Toast.LENGTH_LONG).show();
                    }
                    // This check runs after either branch, so code "5" overrides whatever was just
                    // shown and also sets the stored ad type to null; a missing code key throws,
                    // but only after the list has been filled.
                    String code=jsonobject.getString(Constants.code);
                    if(code!=null && code.equals("5")){
                        Utils.setPref(Constants.ad_type,null,context);
                        recyclerview.setVisibility(View.GONE);
                        tv_response.setVisibility(View.VISIBLE);
                        tv_response.setText("You are Blocked Try after Sometimes");
                        Toast.makeText(context, jsonobject.getString(Constants.message), Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    // A null reply comes from doInBackground when the request failed or returned
                    // nothing.
                    tv_response.setVisibility(View.VISIBLE);
                    recyclerview.setVisibility(View.GONE);
                    tv_response.setText("No Response from server or Something goes Wrong!");
                }

            } catch (JSONException je) {
                // Any JSON error stops processing at that point and leaves the views partly
                // updated.
                Log.e("Error", je.getMessage());
                je.printStackTrace();
            }
        }

    }


}
