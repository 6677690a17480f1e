/*
 * Fetches and shows an earnings report. In onCreateView it loads ads by the stored ad type and
 * binds the views, then starts GetEarningReportServerAsync if the network check passes. That task
 * sends a GET request with the saved token. Before the request it hides llmain and shows the
 * progress bar. Afterwards, on the UI thread, it either fills six amount views or shows the server
 * message. The task callbacks read the view fields bound in onCreateView, so the task must start
 * only after they are set, as it does.
 */
package com.norlavik.Fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
 * One constructor takes an argument, so lint's check on fragment constructors is silenced here.
 * The system restores the fragment with the no-argument one.
 */
@SuppressLint("ValidFragment")
public class MyAccountFragment extends Fragment {
	private static final String TAG = MyAccountFragment.class.getSimpleName();
	private ProgressBar prg_view;
	/**
	 * Set in onCreateView and read by onPostExecute for the Rs string resource and for toasts.
	 */
	Context context;
	private TextView tv_selfearning, tv_downearning, tv_extraearning,tv_response,tv_expanse_recharge,tv_expanse_wallet,tv_total;
	private JSONObject jsonobject;
	private LinearLayout llmain;
	// banner
	private LinearLayout llytAddView;
	private LinearLayout llClickTitle, llClick, llDownloadTitle, llDownload, llimpressionTitle, llimpression;

	/**
	 * Leaves MainActivity.checker unchanged, unlike the one-argument constructor.
	 */
	public MyAccountFragment() {
	}

	/**
	 * Every construction overwrites the static MainActivity.checker with s.
	 */
	public MyAccountFragment(String s) {
		MainActivity.checker = s;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_myaccount, container, false);
		context = getContext();

		// ad view
		llytAddView = view.findViewById(R.id.adViewLayout);
		// Adtype "0" uses the UtilsGoogle loaders and "1" uses the Utils loaders; null or any
		// other value loads no ads, and both branches also need Preferences.getKey1() to be
		// non-null.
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

		prg_view = view.findViewById(R.id.prg_view);

		tv_selfearning = view.findViewById(R.id.tv_selfearning);
		tv_downearning = view.findViewById(R.id.tv_downearning);
		tv_extraearning = view.findViewById(R.id.tv_extraearning);
		tv_response = view.findViewById(R.id.tv_response);
		tv_expanse_recharge = view.findViewById(R.id.tv_expanse_recharge);
		tv_expanse_wallet = view.findViewById(R.id.tv_expanse_wallet);
		tv_total = view.findViewById(R.id.tv_total);

		llmain = view.findViewById(R.id.llmain);

		if (Utils.isNetworkAvailable(getContext(), true)) {
			// asynctask here............
			new GetEarningReportServerAsync().execute();
		} else {
			// Offline, the task never runs, so the results layout is replaced by the fixed offline
			// text.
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

	// get earning report from server using http request
	class GetEarningReportServerAsync extends AsyncTask<String, String, JSONObject> {
		/**
		 * An AsyncTask instance can execute only once, so each fetch needs a new task, as
		 * onCreateView creates one.
		 */
		JSONParserAuth jsonParser = new JSONParserAuth();
		JSONObject json;

		@Override
		protected void onPreExecute() {
			// Results stay hidden until onPostExecute decides between the amounts and a message.
			llmain.setVisibility(View.GONE);
			prg_view.setVisibility(View.VISIBLE);
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			try {
				// The parameter map is empty; the token goes to makeHttpRequest as its own last
				// argument.
				HashMap<String, String> KeyParams = new HashMap<String, String>();

                Utils.getPref(Constants.token, getActivity());
                json = jsonParser.makeHttpRequest(Constants.Url + Constants.getEarningReport, "GET", KeyParams, Utils.getPref(Constants.token, getActivity()));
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
			// Hidden before the try, so the bar disappears on every outcome, including a
			// JSONException below.
			prg_view.setVisibility(View.GONE);
			try {
				//main json
				jsonobject = json;
				if (jsonobject != null) {
					// A missing flag key throws JSONException; the catch only logs, so llmain
					// stays hidden and no message is shown.
					String flag = jsonobject.getString(Constants.flag);
					if (flag.equals("true")) {
						llmain.setVisibility(View.VISIBLE);
						// data is read as a string and parsed again, so a nested object (which
						// getString turns into its JSON text) and an object sent as an encoded
						// string both parse.
						String data = jsonobject.getString(Constants.data);
						JSONObject jObject = new JSONObject(data);
						String selfEarning = jObject.getString(Constants.earning);
						String downEarning = jObject.getString(Constants.down_earning);
						String extraEarning = jObject.getString(Constants.balance_variation);
						String exspnerecharge = jObject.getString(Constants.recharge);
						String exspneWallet = jObject.getString(Constants.paytm);
						String total = jObject.getString(Constants.final_balance);

						// Each amount is the Rs string, a space, then the raw server text: earning
						// "120.50" shows as the Rs text followed by " 120.50", with no number
						// formatting.
						tv_selfearning.setText(context.getString(R.string.Rs)+" "+selfEarning);
						tv_downearning.setText(context.getString(R.string.Rs)+" "+downEarning);
						tv_extraearning.setText(context.getString(R.string.Rs)+" "+extraEarning);
						tv_expanse_recharge.setText(context.getString(R.string.Rs)+" "+exspnerecharge);
						tv_expanse_wallet.setText(context.getString(R.string.Rs)+" "+exspneWallet);
						tv_total.setText(context.getString(R.string.Rs)+" "+total);

					} else {
						llmain.setVisibility(View.GONE);
						tv_response.setVisibility(View.VISIBLE);
						Toast.makeText(context, jsonobject.getString(Constants.message), Toast.LENGTH_LONG).show();
						tv_response.setText((jsonobject.getString(Constants.message)));
					}


					// This runs after either flag branch, so code "5" hides llmain even after the
					// amounts were filled. A missing code key throws only after the views were
					// set, so what was shown stays.
					String code = jsonobject.getString(Constants.code);
					if (code != null) {
						if (code.equals("5")) {
							// Writes null under Constants.ad_type, which changes what the ad type
							// setting holds the next time it is read.
							Utils.setPref(Constants.ad_type, null, context);
							llmain.setVisibility(View.GONE);
							tv_response.setVisibility(View.VISIBLE);
							tv_response.setText("You are Blocked Try after Sometimes");
							Toast.makeText(context, jsonobject.getString(Constants.message), Toast.LENGTH_LONG).show();

						}
					}
				} else {
					// A null result covers both an exception and a null reply from the parser.
					llmain.setVisibility(View.GONE);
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
