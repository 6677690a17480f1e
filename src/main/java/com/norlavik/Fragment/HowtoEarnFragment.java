/*
 * Lists videos fetched from the server. onCreateView loads ads according to the stored ad type. If
 * the network check passes, it creates VideoList and starts GetVideoDataServerAsync, which sends a
 * GET request with no parameters and the stored token. onPostExecute turns each element of the
 * reply's data array into a map of id, name, image and url, then shows the list in a RecyclerView
 * through HowtoEarnAdapter. A null reply, a flag other than "true" or an empty array hide the list
 * and show imgReponse, while code "5" shows a blocked message in tv_response.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norlavik.Adapter.HowtoEarnAdapter;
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
 * Lint's check on fragment constructors is suppressed; the constructor with an argument only stores
 * it in MainActivity.checker. The system restores the fragment with the no-argument one.
 */
@SuppressLint("ValidFragment")
public class HowtoEarnFragment extends Fragment {

    private static final String TAG = HowtoEarnFragment.class.getSimpleName();
    private JSONObject jsonobject;
    Context context;
    private LinearLayoutManager mLayoutManager;
    /**
     * One map per video, keyed by Constants.id, name, image and url, in the order the server
     * returns them.
     */
    public ArrayList<HashMap<String, String>> VideoList;
    private  LinearLayout llytAddView;
    public HowtoEarnAdapter mAdapter;
    RecyclerView recyclerview_NotifiactionList;
    private ProgressDialog mProgressDialog;
    private TextView tv_response;
    /**
     * Shown in place of the list when the reply is null, unsuccessful or empty.
     */
    private ImageView imgReponse;
    /**
     * As in DownlineFragment, the progress bar here is an instance field, not a static one.
     */
    private ProgressBar prg_hisotry;

    public HowtoEarnFragment() {
    }

    public HowtoEarnFragment(String s) {
        MainActivity.checker = s;

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_howtoearn, container, false);
        // Cached so the task's toasts have a context.
        context = getContext();

        recyclerview_NotifiactionList = view.findViewById(R.id.recyclerview_NotifiactionList);
        llytAddView = view.findViewById(R.id.adViewLayout);

        // Ad type "0" uses the UtilsGoogle loaders and "1" uses the Utils loaders; both also need
        // Preferences.getKey1() to be non-null, and any other type loads nothing.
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
        imgReponse = view.findViewById(R.id.imgReponse);

        // When this check fails, no request starts and, unlike DownlineFragment, no message is
        // shown.
        if (Utils.isNetworkAvailable(context, true)) {
            VideoList = new ArrayList<>();
            new GetVideoDataServerAsync().execute();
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

    /**
     * The progress bar is shown before the request, the request runs in the background, and
     * onPostExecute fills the list on the main thread.
     */
    class GetVideoDataServerAsync extends AsyncTask<String, String, JSONObject> {

        JSONParserAuth jsonParser;
        JSONObject json;

        public GetVideoDataServerAsync() {
            jsonParser = new JSONParserAuth();
        }

        @Override
        protected void onPreExecute() {
            // The progress bar is hidden again at the start of onPostExecute, whatever the reply.
            prg_hisotry.setVisibility(View.VISIBLE);

        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                // Building Parameters
                HashMap<String, String> KeyParams = new HashMap<String, String>();
                // getting JSON string from URL
                json = jsonParser.makeHttpRequest(Constants.Url + Constants.getVideo,
                        "GET", KeyParams,
                        Utils.getPref(Constants.token, getActivity()));
                // A null reply, or any exception, returns null, which onPostExecute handles as a
                // failed load.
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
                    // getString throws JSONException if flag is missing, and the catch then leaves
                    // every view except the progress bar unchanged.
                    if (jsonobject.getString(Constants.flag).equals("true")) {
                        String data = jsonobject.getString(Constants.data);

                        // An empty array is detected by its string form "[]" before parsing.
                        if (data != null && !data.equals("[]")) {
                            JSONArray jsonArray = new JSONArray(data);

                            for (int i = 0; i < jsonArray.length(); i++) {

                                // Every element needs all four keys; one missing key throws, the
                                // loop stops, and the list is never attached to an adapter.
                                JSONObject object = jsonArray.getJSONObject(i);
                                String id = object.getString(Constants.id);
                                String name = object.getString(Constants.name);
                                String image = object.getString(Constants.image);
                                String url = object.getString(Constants.url);

                                HashMap<String, String> contact = new HashMap<>();
                                contact.put(Constants.id, id);
                                contact.put(Constants.name, name);
                                // The image value gets a leading slash, so "a.png" is stored as
                                // "/a.png"; the other three values are stored as received.
                                contact.put(Constants.image, "/"+image);
                                contact.put(Constants.url, url);

                                VideoList.add(contact);
                            }
                            recyclerview_NotifiactionList.setHasFixedSize(true);

                            mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                            recyclerview_NotifiactionList.setLayoutManager(mLayoutManager);
                            // This adapter receives the fragment's context rather than the
                            // activity.
                            mAdapter = new HowtoEarnAdapter(getContext(), VideoList);
                            recyclerview_NotifiactionList.setAdapter(mAdapter);

                        }
                        else {
                            recyclerview_NotifiactionList.setVisibility(View.GONE);
                            imgReponse.setVisibility(View.VISIBLE);
                        }
                    } else {
                        recyclerview_NotifiactionList.setVisibility(View.GONE);
                        imgReponse.setVisibility(View.VISIBLE);
                        Toast.makeText(context, jsonobject.getString(Constants.message), Toast.LENGTH_LONG).show();
                    }
                    // Runs after either branch, so code "5" overrides the previous display and
                    // sets the stored ad type to null; a missing code key throws after the list
                    // has been filled.
                    String code=jsonobject.getString(Constants.code);
                    if(code!=null && code.equals("5")){
                        Utils.setPref(Constants.ad_type,null,context);
                        recyclerview_NotifiactionList.setVisibility(View.GONE);
                        tv_response.setVisibility(View.VISIBLE);
                        tv_response.setText("You are Blocked Try after Sometimes");
                        Toast.makeText(context, jsonobject.getString(Constants.message), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // A null reply means the request failed or returned nothing.
                    recyclerview_NotifiactionList.setVisibility(View.GONE);
                    imgReponse.setVisibility(View.VISIBLE);
                }
            } catch (JSONException je) {
                // A JSON error stops processing at that point and leaves the views as far as they
                // had been updated.
                Log.e("Error", je.getMessage());
                je.printStackTrace();
            }
        }
    }


}
