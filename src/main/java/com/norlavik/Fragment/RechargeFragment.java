/*
 * Fragment with two panels, a recharge form and a recharge history, switched by two tab labels.
 * onCreateView loads ads, binds the views, fills a horizontal operator strip from two parallel
 * lists of names and icons, and wires three taps. Tapping the recharge image checks the number,
 * the amount and the static operatorAdapter.operatorName, then, if online, runs
 * PostRechargeDataServerAsync, which POSTs mobile, operator and amount with the stored token and
 * toasts the server's message. Tapping the history tab runs PostGetAllRechargeDataServerAsync,
 * which GETs the history grouped by date and hands RechargehistoryAdapter a date list and a flat
 * record list. On response code "5" both tasks clear the stored ad type.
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

import com.norlavik.Adapter.RechargehistoryAdapter;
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
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint's ValidFragment check is silenced for the extra String constructor; when the system
 * re-creates the fragment it uses the empty constructor, which leaves MainActivity.checker as it
 * is.
 */
@SuppressLint("ValidFragment")
public class RechargeFragment extends Fragment {
    private static final String TAG = RechargeFragment.class.getSimpleName();
    Context context;
    private EditText  edt_mobilenumer,edt_amount;
    /**
     * alName and alImage are parallel lists of 11 entries: the name at index i belongs with the
     * icon at index i, so the two must be edited together.
     */
    ArrayList<String> alName;
    ArrayList<Integer> alImage;
    private Calendar c;
    Intent intent;
    private RecyclerView recycler_view;
    private LinearLayout llrecharge, llHistory,llytAddView,llreHiMain;
    private operatorAdapter mAdapter;
    private RechargehistoryAdapter mHistoryAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Created anew for each recharge in onPreExecute; it stays null until the first recharge,
     * which is why onDestroy checks for null.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Shared by both tasks; each onPostExecute overwrites it with its own response.
     */
    private JSONObject jsonobject;
    private TextView  tv_history, tv_recharge,tv_title,tv_noreponse;
    private ImageView img_recharge;
    private ListView listView;
    private RecyclerView hisotry_list;

    DatabaseHelper dbHelper;
    ProgressBar prg_hisotry;


    public RechargeFragment()
    {
    }

    /**
     * The checker argument is written to the static MainActivity.checker when the fragment is
     * constructed. The fragment itself keeps no copy of it.
     */
    public RechargeFragment(String checker)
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
        View view = inflater.inflate(R.layout.fragment_recharge, container, false);
        context = getContext();
        llytAddView = view.findViewById(R.id.adViewLayout);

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
        edt_mobilenumer = view.findViewById(R.id.edt_mobilenumer);
        edt_amount = view.findViewById(R.id.edt_amount);
        img_recharge = view.findViewById(R.id.img_recharge);
        tv_title = view.findViewById(R.id.tv_title);
        tv_noreponse = view.findViewById(R.id.tv_noreponse);
        tv_recharge = view.findViewById(R.id.tv_recharge);
        tv_history = view.findViewById(R.id.tv_history);
        llreHiMain = view.findViewById(R.id.llreHiMain);
        llrecharge = view.findViewById(R.id.llrecharge);
        llHistory= view.findViewById(R.id.llHistory);
        prg_hisotry=view.findViewById(R.id.prg_hisotry);
        recycler_view = view.findViewById(R.id.recycler_view);
        hisotry_list=view.findViewById(R.id.hisotry_list);

        tv_title.setText("RECHARGE");
        tv_recharge.setText("RECHARGE");

        // Each tap switches to the history panel, swaps the tab colours and starts a new fetch. No
        // network check is made here; offline, the task gets null and shows the no-response text.
        tv_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llrecharge.setVisibility(View.GONE);
                llHistory.setVisibility(View.VISIBLE);


                tv_history.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                tv_history.setTextColor(getResources().getColor(R.color.white));

                tv_recharge.setBackgroundColor(getResources().getColor(R.color.white));
                tv_recharge.setTextColor(getResources().getColor(android.R.color.black));
                tv_title.setText("HISTORY");

                new PostGetAllRechargeDataServerAsync().execute();


            }
        });

        // Only switches panels and colours back; nothing is fetched or cleared, so the form keeps
        // what was typed.
        tv_recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
            public void onClick(View view) {

                // Checks run in order (number, amount, operator) and only the first that fails
                // shows a toast. Length is tested on untrimmed text, so a value of only spaces
                // passes and is then sent as an empty string, since doInBackground trims it.
                if (edt_mobilenumer.getText().toString().length() == 0) {
                    Toast.makeText(getContext(), "Enter Mobile Number", Toast.LENGTH_LONG).show();
                } else if (edt_amount.getText().toString().length() == 0) {
                    Toast.makeText(getContext(), "Enter Recharge Amount", Toast.LENGTH_LONG).show();
                } else if(operatorAdapter.operatorName==null) {
                    Toast.makeText(getContext(), "Select operator ", Toast.LENGTH_LONG).show();
                }else {

                    // Offline, no request is sent from here.
                    if (Utils.isNetworkAvailable(getActivity(), true)) {
                        new PostRechargeDataServerAsync().execute();

                    }

                }


            }
        });

        //Row Name
        alName = new ArrayList<String>(Arrays.asList("AIRTEL", "VODAFONE",  "IDEA",  "JIO", "TATAINDICOM","TATADOCOMO","UNINOR","BSNL","AIRCEL","VIDEOCON", "MTS"));
        //Row Image

        alImage = new ArrayList<Integer>(Arrays.asList(R.drawable.ic_op_airtel, R.drawable.ic_op_vodafone,R.drawable.ic_op_idea,R.drawable.ic_op_jio,R.drawable.ic_op_tataindicom,R.drawable.ic_op_tatadocomo,R.drawable.ic_op_uninor,R.drawable.ic_op_bsnl,R.drawable.ic_op_aircel,R.drawable.ic_op_videcon,R.drawable.ic_op_mts));
        // The operator strip scrolls horizontally, one item per entry of alName.
        recycler_view.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recycler_view.setLayoutManager(mLayoutManager);

        // The adapter receives both parallel lists.
        mAdapter = new operatorAdapter(getContext(), alName, alImage);
        recycler_view.setAdapter(mAdapter);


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
        // A recharge under way keeps running; its dialog goes with the screen.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }


    /****************************************************************************************************
     * Post Recharge Data Server Async.
     ******************************************************************************************************/
    class PostRechargeDataServerAsync extends AsyncTask<String, String, JSONObject> {

        /**
         * One parser per task instance; a new task is created for every tap.
         */
        JSONParserAuth jsonParser = new JSONParserAuth();


        @Override
        protected void onPreExecute() {
            // The dialog is modal and not cancelable, so it stays up until onPostExecute (or the
            // screen's onDestroy) dismisses it. Until then, another tap on the recharge image
            // cannot reach the view and start a second debit.
            mProgressDialog = new ProgressDialog(getContext());
            mProgressDialog.setMessage("Please Wait For Moment...");
            mProgressDialog.setCancelable(false);
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.show();


        }

        /**
         * The fields and operatorName are read when the task runs, not at the time of the tap. The
         * POST goes to Constants.Url + Constants.debit with the token from preferences; an
         * exception leaves json null.
         */
        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;
            try {

                HashMap<String, String> KeyParams = new HashMap<String, String>();
                KeyParams.put("mobile", edt_mobilenumer.getText().toString().trim());
                KeyParams.put("operator",operatorAdapter.operatorName);
                KeyParams.put("amount", edt_amount.getText().toString().trim());

                Log.d("request", "starting");
                json = jsonParser.makeHttpRequest(Constants.Url + Constants.debit, "POST", KeyParams ,Utils.getPref(Constants.token, getActivity()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;

        }

        protected void onPostExecute(JSONObject json) {
            // Dismissed first, so the dialog goes away on every outcome, a JSONException included.
            if (mProgressDialog.isShowing())
                mProgressDialog.dismiss();
            try {

                jsonobject = json;

                if (jsonobject != null) {

                    // Code is read before the flag. On "5" only the stored ad type is cleared and
                    // the toast below still shows. If the code key is absent, getString throws and
                    // no toast appears at all.
                    String code=jsonobject.getString(Constants.code);

                    if (code!=null&&code.equals("5")) {

                        Utils.setPref(Constants.ad_type,null,context);
                    }


                    // Both branches show the same toast with the server's message, so the flag
                    // changes nothing visible here.
                    if (jsonobject.getString(Constants.flag).equals("true")) {
                        Toast.makeText(context, jsonobject.getString(Constants.message), Toast.LENGTH_LONG).show();

                    } else {

                        Toast.makeText(context, jsonobject.getString(Constants.message), Toast.LENGTH_LONG).show();
                    }

                } else {
                    // Null arrives when the request failed or threw in doInBackground.
                    Toast.makeText(context, "Something goes Wrong!..Or Check Your Internet Connection", Toast.LENGTH_LONG).show();

                }

            } catch (JSONException e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
        }
    }


    /****************************************************************************************************
     * Post Get All Recharge Data Server Async.
     ******************************************************************************************************/
    class PostGetAllRechargeDataServerAsync extends AsyncTask<String, String, JSONObject> {

        JSONParserAuth jsonParser = new JSONParserAuth();
        /**
         * Dates, and the records of all dates in one flat list; both belong to this task instance
         * and are passed to RechargehistoryAdapter.
         */
        ArrayList<String> dateArraylist=new ArrayList<>();
        ArrayList<JSONObject> datewiseJsonArray=new ArrayList<>();

        @Override
        protected void onPreExecute() {
            // Emptied before each run, so a run only ever shows its own response.
            dateArraylist.clear();
            datewiseJsonArray.clear();
            prg_hisotry.setVisibility(View.VISIBLE);

        }

        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;
            try {

                HashMap<String, String> KeyParams = new HashMap<String, String>();

                json = jsonParser.makeHttpRequest(Constants.Url + Constants.getAllrechargeHistory, "GET", KeyParams, Utils.getPref(Constants.token, getActivity()));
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
                    if (jsonobject.getString(Constants.flag).equals("true")) {


                        String data=jsonobject.getString(Constants.data);

                        // The literal "[]" counts as empty; any other text is parsed as a
                        // JSONObject, and text that is not an object throws JSONException, which
                        // is only logged.
                        if(data!=null&&!data.equals("[]"))
                        {

                            // data maps each date to the array of recharges made on it
                            JSONObject jsonObject=new JSONObject(data);


                            // The dates and the records are kept in separate lists. For example,
                            // {"d1":[a,b],"d2":[c]} yields dateArraylist [d1,d2] and
                            // datewiseJsonArray [a,b,c]. How many records belong to each date is
                            // not stored in either list.
                            Iterator<String> iter = jsonObject.keys();
                            while (iter.hasNext()) {
                                String key = iter.next();

                                dateArraylist.add(key);

                                String objectArraydata=jsonObject.getString(key);
                                JSONArray dataArray=new JSONArray(objectArraydata);

                                if(dataArray!=null)
                                {
                                    for (int i = 0; i < dataArray.length(); i++) {

                                        JSONObject dataObject=dataArray.getJSONObject(i);
                                        datewiseJsonArray.add(dataObject);

                                    }

                                }
                                else
                                {
                                    tv_noreponse.setVisibility(View.VISIBLE);
                                    tv_noreponse.setText("No Recharge History Found!..");
                                }
                            }

                            // The list is set up only after every date has been read, so a parse
                            // error part way leaves the earlier list on screen.
                            hisotry_list.setHasFixedSize(true);

                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
//specify vertical orientation
                            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                            hisotry_list.setLayoutManager(linearLayoutManager);

                            mHistoryAdapter = new RechargehistoryAdapter(getContext(), dateArraylist,datewiseJsonArray);
                            hisotry_list.setAdapter(mHistoryAdapter);
                            // Shows the list and hides the message text, undoing the state left by
                            // an earlier failed or empty run.
                            hisotry_list.setVisibility(View.VISIBLE);
                            tv_noreponse.setVisibility(View.GONE);

                        }
                        else
                        {

                            hisotry_list.setVisibility(View.GONE);
                            tv_noreponse.setVisibility(View.VISIBLE);
                            tv_noreponse.setText("No Recharge History Found!..");
                        }



                    } else {

                        // When the flag is not "true", the server's message is shown both in
                        // tv_noreponse and as a toast.
                        hisotry_list.setVisibility(View.GONE);
                        tv_noreponse.setVisibility(View.VISIBLE);
                        tv_noreponse.setText(jsonobject.getString(Constants.message));
                        Toast.makeText(context, jsonobject.getString(Constants.message), Toast.LENGTH_LONG).show();

                    }


                    // Checked for both flag values; code "5" clears the stored ad type and
                    // replaces the text set above with the blocked message and a second toast. A
                    // missing code key throws and is caught below.
                    String code=jsonobject.getString(Constants.code);

                    // code 5: the user is blocked
                    if (code!=null&&code.equals("5")) {

                        Utils.setPref(Constants.ad_type,null,context);

                        hisotry_list.setVisibility(View.GONE);
                        tv_noreponse.setVisibility(View.VISIBLE);
                        tv_noreponse.setText("You are Blocked Try after Sometimes");
                        Toast.makeText(context, jsonobject.getString(Constants.message), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // A null response means the request failed or threw in doInBackground.
                    hisotry_list.setVisibility(View.GONE);
                    tv_noreponse.setVisibility(View.VISIBLE);
                    tv_noreponse.setText("No Response from server or Something goes Wrong!");
                }

            } catch (JSONException e) {
                Log.e("Error", e.getMessage());

                e.printStackTrace();
            }
        }
    }




}
