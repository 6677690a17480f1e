/*
 * Fetches the user's task counts from the server on a background thread and shows them in three
 * groups, impressions, clicks and downloads, each with total, right and remaining values and a
 * percentage bar. onCreateView binds the views, loads ads and makes the three SeekBars read-only.
 * If the network check passes it starts GetTaskDataServerAsync; otherwise it hides the main layout
 * and shows an offline message. The task shows a spinner before the request and on return either
 * fills the groups or shows the server's message. A response code of "5" clears the stored ad type
 * and shows a block notice.
 */
package com.norlavik.Fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norlavik.MainActivity;
import com.norlavik.R;
import com.norlavik.json.JSONParserAuth;
import com.norlavik.utils.Constants;
import com.norlavik.utils.Preferences;
import com.norlavik.utils.Utils;
import com.norlavik.utils.UtilsGoogle;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the user's impression, click and download counts fetched from the server, each with a
 * percentage bar. As in the referral fragment, the constructor writes checker into the static
 * MainActivity.checker.
 */
@SuppressLint("ValidFragment")
public class TasksFragment extends Fragment {
    private static final String TAG = TasksFragment.class.getSimpleName();
    public SeekBar progress;
    public SeekBar progress1;
    public SeekBar progress2;
    private LinearLayout llytAddView;
    Context context;
    private ProgressBar prg_view;
    private TextView tv_response;
    private TextView tv_totalimpresiion;
    private TextView tv_rightimpresiion;
    private TextView tv_remainingimpresiion;
    private TextView tv_rightclick;
    private TextView tv_remainingclick;
    private TextView tv_totalclick;
    private TextView tv_totaldownload;
    private TextView tv_rightdownload;
    private TextView tv_remainingdownload;
    private LinearLayout llmain;
    private LinearLayout llimpression;
    private LinearLayout llimpressionTitle;
    private LinearLayout llClick;
    private LinearLayout llClickTitle;
    private LinearLayout llDownload;
    private LinearLayout llDownloadTitle;
    private JSONObject jsonobject;

    /**
     * The no-argument constructor leaves MainActivity.checker as it is.
     */
    public TasksFragment() {
    }

    public TasksFragment(String checker) {
        MainActivity.checker = checker;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_task, container, false);
        llytAddView = view.findViewById(R.id.adViewLayout);

        // Same ad routing as the referral screen: "0" uses UtilsGoogle and "1" uses Utils, and
        // either route loads only when Preferences.getKey1() is non-null.
        String Adtype= Utils.adtype(getContext());
        if(Adtype!=null && Adtype.equals("0")) {
            if (Preferences.getKey1() != null) {
                UtilsGoogle.FullScreenAdLoad(0, getActivity().getApplicationContext());
                UtilsGoogle.BannerAdLoad(0,llytAddView, getActivity().getApplicationContext());
            }
        }else if(Adtype!=null && Adtype.equals("1")) {
            if (Preferences.getKey1() != null) {
                Utils.FullScreenAdLoad(0, getActivity().getApplicationContext());
                Utils.BannerAdLoad(0, llytAddView, getActivity().getApplicationContext());
            }
        }

        //Title and progress bar
        prg_view = view.findViewById(R.id.prg_view);
        tv_response = view.findViewById(R.id.tv_response);

        tv_totalimpresiion = view.findViewById(R.id.tv_totalimpresiion);
        tv_rightimpresiion = view.findViewById(R.id.tv_rightimpresiion);
        tv_remainingimpresiion = view.findViewById(R.id.tv_remainingimpresiion);

        tv_rightclick = view.findViewById(R.id.tv_rightclick);
        tv_remainingclick = view.findViewById(R.id.tv_remainingclick);
        tv_totalclick = view.findViewById(R.id.tv_totalclick);

        tv_totaldownload = view.findViewById(R.id.tv_totaldownload);
        tv_rightdownload = view.findViewById(R.id.tv_rightdownload);
        tv_remainingdownload = view.findViewById(R.id.tv_remainingdownload);

        llmain = view.findViewById(R.id.llmain);

        llimpression = view.findViewById(R.id.llimpression);
        llimpressionTitle = view.findViewById(R.id.llimpressionTitle);

        llClick = view.findViewById(R.id.llClick);
        llClickTitle = view.findViewById(R.id.llClickTitle);

        llDownload = view.findViewById(R.id.llDownload);
        llDownloadTitle = view.findViewById(R.id.llDownloadTitle);

        // progress1 holds the click percentage and progress2 the download percentage, matching how
        // onPostExecute fills them.
        progress = view.findViewById(R.id.progress);
        progress1 = view.findViewById(R.id.progress1);
        progress2 = view.findViewById(R.id.progress2);

        // Each bar stays enabled, but its touch listener returns true and consumes every touch
        // event, so the thumb cannot be dragged. The bars only display the values set in
        // onPostExecute.
        progress.setEnabled(true);
        progress.setPressed(false);
        progress.setActivated(false);
        progress.setClickable(false);
        progress.setFocusable(false);
        progress.setFocusableInTouchMode(false);
        progress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        progress1.setEnabled(true);
        progress1.setPressed(false);
        progress1.setActivated(false);
        progress1.setClickable(false);
        progress1.setFocusable(false);
        progress1.setFocusableInTouchMode(false);
        progress1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        progress2.setEnabled(true);
        progress2.setPressed(false);
        progress2.setActivated(false);
        progress2.setClickable(false);
        progress2.setFocusable(false);
        progress2.setFocusableInTouchMode(false);
        progress2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // context must be set before the task starts, because onPostExecute uses this field for
        // its toasts and for clearing the ad type preference.
        context = getContext();
        if (Utils.isNetworkAvailable(getContext(), true)) {
            new GetTaskDataServerAsync().execute();
        } else {
            // Without network nothing is fetched, and no retry happens until onCreateView runs
            // again.
            llmain.setVisibility(View.GONE);
            tv_response.setVisibility(View.VISIBLE);
            tv_response.setText("Something goes Wrong!... \n No internet Connection\n Try Again...");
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
     * Runs one GET for the task summary. The fields below hold the parsed counts as strings and
     * are filled only in onPostExecute, on the UI thread.
     */
    class GetTaskDataServerAsync extends AsyncTask<String, String, JSONObject> {
        //Declare JSON Parser class and variables
        JSONObject json;
        /**
         * An AsyncTask instance can run only once, so each fetch needs a new
         * GetTaskDataServerAsync and with it a new parser.
         */
        JSONParserAuth jsonParser = new JSONParserAuth();

        String clicktotal;
        String clickright;
        String clickfake;
        String clickremaining;
        String impressiontotal;
        String impressionright;
        String impressionfake;
        String impressionremaining;
        String downloadtotal;
        String downloadright;
        String downloadfake;
        String downloadremaining;

        @Override
        protected void onPreExecute() {
            // Hiding llmain here means it reappears only when the response flag is "true"; every
            // other outcome leaves it hidden.
            prg_view.setVisibility(View.VISIBLE);
            llmain.setVisibility(View.GONE);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                HashMap<String, String> KeyParams = new HashMap<>();
                // Sends an empty parameter map along with the stored token. A null response or any
                // exception makes this return null, which onPostExecute treats as no response.
                json = jsonParser.makeHttpRequest(Constants.Url + Constants.gettask, "GET", KeyParams, Utils.getPref(Constants.token, getActivity()));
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
            // Hidden first so the spinner disappears whatever the outcome, including a parse
            // failure.
            prg_view.setVisibility(View.GONE);
            try {
                jsonobject = json;
                if (jsonobject != null) {
                    // A missing flag, data, group or count throws JSONException, which is caught
                    // at the end. The spinner is already hidden by then, so the screen keeps
                    // whatever was shown so far.
                    String flag = jsonobject.getString(Constants.flag);
                    if (flag.equals("true")) {
                        llmain.setVisibility(View.VISIBLE);
                        // data is read as text and reparsed, and each group below gets the same
                        // treatment before its four counts are read.
                        String data = jsonobject.getString(Constants.data);
                        JSONObject  objectdata =new JSONObject(data);
                        String click = objectdata.getString(Constants.click);
                        JSONObject  objectclick =new JSONObject(click);

                            // Counts are shown exactly as the server sends them; only right and
                            // total are parsed as integers, for the bar.
                            clicktotal = objectclick.getString(Constants.total);
                            clickright = objectclick.getString(Constants.right);
                            clickfake = objectclick.getString(Constants.fake);
                            clickremaining = objectclick.getString(Constants.remaining);
                            tv_totalclick.setText(clicktotal);
                            tv_rightclick.setText(clickright);
                            tv_remainingclick.setText(clickremaining);
                            // The percent is right times 100 integer-divided by total, so it
                            // rounds down: right 37 of total 120 gives 3700 / 120 = 30. A total of
                            // 0 yields 0 instead of dividing by zero. The bar max is 100, so the
                            // percent maps directly onto it.
                            int rightTimes100 = Integer.parseInt(clickright) * 100;
                            int percent = Integer.valueOf(clicktotal) != 0 ? rightTimes100 / (Integer.valueOf(clicktotal)) : 0;
                            progress1.setMax(100);
                            progress1.setProgress(percent);

                        String impression = objectdata.getString(Constants.impression);
                        JSONObject  objectimpression =new JSONObject(impression);

                            impressiontotal = objectimpression.getString(Constants.total);
                            impressionright = objectimpression.getString(Constants.right);
                            impressionfake = objectimpression.getString(Constants.fake);
                            impressionremaining = objectimpression.getString(Constants.remaining);
                            tv_totalimpresiion.setText(impressiontotal);
                            tv_rightimpresiion.setText(impressionright);
                            tv_remainingimpresiion.setText(impressionremaining);
                             // rightTimes100 and percent are reused here. This bar is progress, the
                             // impression bar, not progress1.
                             rightTimes100 = Integer.parseInt(impressionright) * 100;
                             percent = Integer.valueOf(impressiontotal) != 0 ? rightTimes100 / (Integer.valueOf(impressiontotal)) : 0;
                            progress.setMax(100);
                            progress.setProgress(percent);

                        String download = objectdata.getString(Constants.download);
                        JSONObject  objectdownload =new JSONObject(download);
                            downloadtotal = objectdownload.getString(Constants.total);
                            downloadright = objectdownload.getString(Constants.right);
                            downloadfake = objectdownload.getString(Constants.fake);
                            downloadremaining = objectdownload.getString(Constants.remaining);
                            tv_totaldownload.setText(downloadtotal);
                            tv_rightdownload.setText(downloadright);
                            tv_remainingdownload.setText(downloadremaining);
                             // Same rounding-down percent as above, for example right 3 of total 4
                             // gives 300 / 4 = 75, shown on progress2.
                             rightTimes100 = Integer.parseInt(downloadright) * 100;
                             percent = Integer.valueOf(downloadtotal) != 0 ? rightTimes100 / (Integer.valueOf(downloadtotal)) : 0;
                            progress2.setMax(100);
                            progress2.setProgress(percent);

                    } else {
                        // When the flag is not "true", the server's message is both toasted and
                        // written to tv_response, and llmain stays hidden from onPreExecute.
                        tv_response.setVisibility(View.VISIBLE);
                        Toast.makeText(context, jsonobject.getString(Constants.message), Toast.LENGTH_LONG).show();
                        tv_response.setText(jsonobject.getString(Constants.message));
                    }
                    // The code check runs after either branch, so a code of "5" overrides
                    // tv_response even when the flag is "true". A response with no code field
                    // throws here and is caught below, after the counts are already shown.
                    String code = jsonobject.getString(Constants.code);
                    if (code != null) {
                        //code 5 means the user is blocked
                        if (code.equals("5")) {
                            // clear the ad type and show the block message
                            Utils.setPref(Constants.ad_type, null, context);
                            tv_response.setVisibility(View.VISIBLE);
                            tv_response.setText("You are Blocked Try after Sometimes");
                            Toast.makeText(context, jsonobject.getString(Constants.message), Toast.LENGTH_LONG).show();
                        }

                    }
                } else {
                    // A null result covers both a failed request and an empty response from
                    // doInBackground.
                    tv_response.setVisibility(View.VISIBLE);
                    tv_response.setText("Something goes Wrong!... or Check internet Connection \n No Response from server\n Try Again...");
                }
            } catch (JSONException e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
        }
    }
}
