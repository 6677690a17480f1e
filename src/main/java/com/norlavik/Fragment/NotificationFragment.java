/*
 * Shows the user's active notifications in a list. onCreateView loads ads by the stored ad type.
 * If the network is available, it creates an empty NotificationList and starts a task that sends a
 * GET request for the notifications with the saved token. onPostExecute turns each array element
 * into a map of seven strings, appends it to NotificationList, and then attaches a vertical
 * LinearLayoutManager and a NotificationAdapter over that same list. An empty array, a false flag
 * or a null response shows a message in tv_response instead. The list must exist before the task
 * finishes, since onPostExecute appends to it.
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

import com.norlavik.Adapter.NotificationAdapter;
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
 * One constructor takes an argument, so lint's check on fragment constructors is silenced here.
 * The system restores the fragment with the no-argument one.
 */
@SuppressLint("ValidFragment")
public class NotificationFragment extends Fragment {
	private static final String TAG = NotificationFragment.class.getSimpleName();
	/**
	 * Set in onCreateView; used by onPostExecute for toasts and for Utils.setPref.
	 */
	Context context;
    private LinearLayout llytAddView;

    private ProgressBar prg_hisotry;
	private JSONObject jsonobject;
	private TextView tv_response;
	// notification list
	public ArrayList<HashMap<String, String>> NotificationList;
	RecyclerView recyclerview_NotifiactionList;
	private LinearLayoutManager mLayoutManager;
	public NotificationAdapter mAdapter;
	private ProgressDialog mProgressDialog;

	/**
	 * Leaves MainActivity.checker unchanged, unlike the one-argument constructor.
	 */
	public NotificationFragment() {
	}

	/**
	 * Every construction overwrites the static MainActivity.checker with s.
	 */
	public NotificationFragment(String s) {
		MainActivity.checker = s;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_notification, container, false);
		context = getContext();

		recyclerview_NotifiactionList = view.findViewById(R.id.recyclerview_NotifiactionList);

        llytAddView = view.findViewById(R.id.adViewLayout);
        // Adtype "0" uses the UtilsGoogle loaders and "1" uses the Utils loaders; null or any
        // other value skips ads, and both branches also need Preferences.getKey1() to be non-null.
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


		prg_hisotry = view.findViewById(R.id.prg_hisotry);
		tv_response = view.findViewById(R.id.tv_response);
        if (Utils.isNetworkAvailable(context, true)) {
			// A new list on each view creation means rows from an earlier fetch are not shown
			// twice when the view is rebuilt.
			NotificationList = new ArrayList<>();
			new GetActiveNotificationDataServerAsync().execute();
		} else {
			// Only the text changes here; tv_response's visibility is left as the layout sets it.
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

	// get active notifications from server using http request
	class GetActiveNotificationDataServerAsync extends AsyncTask<String, String, JSONObject> {
		JSONParserAuth jsonParser = new JSONParserAuth();
		JSONObject json;

		@Override
		protected void onPreExecute() {
			// Only the progress bar changes here; the list and tv_response keep their visibility
			// until onPostExecute.
			prg_hisotry.setVisibility(View.VISIBLE);
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			try {
				HashMap<String, String> KeyParams = new HashMap<String, String>();
				// The parameter map is empty; the token from preferences goes to makeHttpRequest
				// as its own last argument.
				json = jsonParser.makeHttpRequest(Constants.Url + Constants.activenotification, "GET", KeyParams, Utils.getPref(Constants.token, getActivity()));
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
			// Hidden before the try, so the bar disappears even when parsing throws below.
			prg_hisotry.setVisibility(View.GONE);
			try {
				//main json
				jsonobject = json;
				if (jsonobject != null) {
					// getString turns a JSON boolean true into "true", so either a boolean or a
					// string flag passes this test.
					if (jsonobject.getString(Constants.flag).equals("true")) {
						// json array of notifications
                        String data = jsonobject.getString(Constants.data);
						// An empty array comes back from getString as "[]", so it takes the "no
						// notifications" branch instead of attaching an empty adapter.
						if (data != null && !data.equals("[]")) {
							JSONArray jArray = new JSONArray(data);
							// If any element lacks one of the seven keys, getString throws and the
							// loop stops. Rows added before that stay in NotificationList, but no
							// adapter is attached, because that happens only after the loop.
							for (int i = 0; i < jArray.length(); i++) {
								JSONObject jObject = jArray.getJSONObject(i);
								String notification_id = jObject.getString(Constants.id);
								String notification_title = jObject.getString(Constants.title);
								String message = jObject.getString(Constants.message);
								String status = jObject.getString(Constants.status);
								String date = jObject.getString(Constants.date);
								String day = jObject.getString(Constants.day);
								String month = jObject.getString(Constants.month);


								// adding HashList to ArrayList
								HashMap<String, String> hashMapRow = new HashMap<String, String>();
								hashMapRow.put(Constants.id, notification_id);
								hashMapRow.put(Constants.title, notification_title);
								hashMapRow.put(Constants.message, message);
								hashMapRow.put(Constants.status, status);
								hashMapRow.put(Constants.date, date);
								hashMapRow.put(Constants.day, day);
								hashMapRow.put(Constants.month, month);

								NotificationList.add(hashMapRow);

							}
							// Tells the RecyclerView that adapter changes do not change its own
							// size, so it can skip re-measuring.
							recyclerview_NotifiactionList.setHasFixedSize(true);
							// use a linear layout manager
							mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
							recyclerview_NotifiactionList.setLayoutManager(mLayoutManager);
							// specify an adapter
							mAdapter = new NotificationAdapter(getContext(), NotificationList);
							recyclerview_NotifiactionList.setAdapter(mAdapter);

						} else {
							recyclerview_NotifiactionList.setVisibility(View.GONE);
							tv_response.setVisibility(View.VISIBLE);
							tv_response.setText("No Active Notification History Found!...");
						}
						// Checked only when flag is "true". Code "5" hides the list even if it was
						// just filled, and clears the stored ad type. A missing code key throws
						// after the list is already attached.
						String code = jsonobject.getString(Constants.code);
						if (code != null) {
							if (code.equals("5")) {
								Utils.setPref(Constants.ad_type, null, context);
								recyclerview_NotifiactionList.setVisibility(View.GONE);
								tv_response.setVisibility(View.VISIBLE);
								tv_response.setText("You are Blocked Try after Sometimes");
								Toast.makeText(context, jsonobject.getString(Constants.message), Toast.LENGTH_LONG).show();

							}
						}
					} else {
						// Flag is not "true". The fixed text is set before the toast, so a missing
						// message key still leaves that text shown.
						recyclerview_NotifiactionList.setVisibility(View.GONE);
						tv_response.setVisibility(View.VISIBLE);
						tv_response.setText("No Active Notification History Found!...");
						Toast.makeText(context, jsonobject.getString(Constants.message), Toast.LENGTH_LONG).show();
					}
				} else {
					// A null json covers both an exception in doInBackground and a null reply from
					// the parser.
					tv_response.setVisibility(View.VISIBLE);
					recyclerview_NotifiactionList.setVisibility(View.GONE);
					tv_response.setText("No Response from server or Something goes Wrong!");
				}
			} catch (JSONException e) {
				// Parse errors are only logged, so whatever visibility and rows were set before
				// the failure remain on screen.
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
		}
	}
}
