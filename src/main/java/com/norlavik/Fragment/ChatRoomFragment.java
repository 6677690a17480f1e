/*
 * Runs a chat screen: it loads the message history from a server into a RecyclerView and posts
 * typed messages. It reloads the history after each accepted send and on every broadcast the
 * static receiver gets. Views, list, adapter and the last reply live in static fields, so both
 * AsyncTasks and the receiver update whichever view onCreateView built last. Network work runs in
 * doInBackground, while onPreExecute and onPostExecute touch views on the main thread. The check
 * flag lets the loader show its spinner only on the first load after each create or resume, and
 * onCreateView must run before any load because the loader clears ChatList at once.
 */
package com.norlavik.Fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norlavik.Adapter.ChatRoomAdapter;
import com.norlavik.MainActivity;
import com.norlavik.R;
import com.norlavik.json.JSONParserAuth;
import com.norlavik.utils.Constants;
import com.norlavik.utils.Preferences;
import com.norlavik.utils.Utils;
import com.norlavik.utils.UtilsGoogle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ChatRoomFragment extends Fragment {

    private static final String TAG = ChatRoomFragment.class.getSimpleName();
    public static RecyclerView recyclerview_NotifiactionList;
    /**
     * Takes three states: true after create or resume, false once the loader has shown its
     * spinner, and null while paused. The spinner appears only on true.
     */
    public static Boolean check;
    public static Context context;
    public static TextView tv_response;
    /**
     * Holds the last reply of either task; each onPostExecute overwrites it before reading it.
     */
    public static JSONObject jsonobject;
    /**
     * False from view creation until the next pause, then true.
     */
    public static boolean checkNotification = true;
    public static ProgressDialog mProgressDialog;
    public static ProgressBar prg_hisotry;
    public static ArrayList<HashMap<String, String>> ChatList;
    public static ImageView ivSend;
    public static EditText edt_chat;
    public static LinearLayoutManager mLayoutManager;
    public static ChatRoomAdapter mAdapter;
    private LinearLayout llytAddView;
    String Adtype;

    /**
     * Cancelled in onDestroy, which discards any scheduled tasks and stops the timer from taking
     * new ones.
     */
    private Timer timer = new Timer();

    public ChatRoomFragment() {
    }

    public ChatRoomFragment(String checker) {
        // The argument is stored in MainActivity's static checker field; the fragment instance
        // keeps nothing.
        MainActivity.checker = checker;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_chatroom, container, false);
        checkNotification = false;
        check = true;
        context = getContext();


        recyclerview_NotifiactionList = view.findViewById(R.id.recyclerview_NotifiactionList);


        // Banner and full-screen ads, provider chosen by ad type
        llytAddView = view.findViewById(R.id.adViewLayout);

        // Ad type "0" loads through UtilsGoogle and "1" through Utils, each only when
        // Preferences.getKey1() is set. Null or any other value loads no ads.
        Adtype = Utils.adtype(getContext());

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
        ivSend = view.findViewById(R.id.ivSend);
        edt_chat = view.findViewById(R.id.edt_chat);

        ivSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(context, true)) {
                    // A message of only spaces is rejected, but a valid message is sent untrimmed.
                    if (edt_chat.getText().toString().trim().length() == 0) {
                        Toast.makeText(getContext(), "Please type message", Toast.LENGTH_SHORT).show();
                    } else {


                        Calendar c = Calendar.getInstance();
                        // The timestamp is formatted with the device's default locale and time
                        // zone.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd:MMMM:yyyy HH:mm:ss a");
                        String date = sdf.format(c.getTime());

                        HashMap<String, String> hashMapRow = new HashMap<String, String>();
                        hashMapRow.put(Constants.msg, edt_chat.getText().toString());
                        // The local row uses user_type "2" and an empty datetime, and it shows at
                        // once, before the server answers.
                        hashMapRow.put(Constants.user_type, "2");
                        hashMapRow.put(Constants.date, date);
                        hashMapRow.put(Constants.datetime, "");
                        ChatRoomAdapter.ChatList.add(hashMapRow);
                        mAdapter.notifyDataSetChanged();
                        recyclerview_NotifiactionList.smoothScrollToPosition(ChatRoomAdapter.ChatList.size());
                        // The text shown is the text sent. The box is cleared only after the
                        // server returns flag "true".
                        new SendChatDataServerAsync().execute(edt_chat.getText().toString());
                    }
                }
            }
        });
        if (Utils.isNetworkAvailable(context, true)) {
            // The list and its adapter are created before the first load, because the loader's
            // onPreExecute clears the list and a send may add to it before any history arrives.
            ChatList = new ArrayList<>();
            mAdapter = new ChatRoomAdapter(context, ChatList);
            recyclerview_NotifiactionList.setLayoutManager(new LinearLayoutManager(context));
            recyclerview_NotifiactionList.setAdapter(mAdapter);
            new GetChatRoomDataServerAsync().execute();
        } else {
            // When offline, no list, adapter or load is set up; only this notice is shown.
            tv_response.setText("Check Your Internet Connection!...");

        }

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Null keeps loads started while paused from showing the spinner. onResume sets it true
        // again, so the next load shows it.
        check = null;
        checkNotification = true;
        Adtype = Utils.adtype(getContext());
        if (Adtype != null && Adtype.equals("1")) {

            // Only the type "1" provider gets this close call on pause.
            Utils.onCloseMethod();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        check = true;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

    /**
     * Being static, it holds no fragment reference and works only through the static fields. Each
     * run rebuilds the whole history.
     */
    static class GetChatRoomDataServerAsync extends AsyncTask<String, String, JSONObject> {
        JSONParserAuth jsonParser = new JSONParserAuth();
        JSONObject json;

        @Override
        protected void onPreExecute() {
            // Clearing happens on the main thread before the request, so rows from the previous
            // load are gone by the time the reply is parsed.
            ChatList.clear();
            if (check != null && check == true) {
                prg_hisotry.setVisibility(View.VISIBLE);
                // Set to false so that later reloads in the same visit, after a send or a
                // broadcast, run without the spinner.
                check = false;
            }
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                HashMap<String, String> KeyParams = new HashMap<String, String>();

                // A GET with no parameters; the stored token goes with the request.
                json = jsonParser.makeHttpRequest(Constants.Url + Constants.getChatRoom, "GET",
                        KeyParams, Utils.getPref(Constants.token, context));

                if (json != null) {
                    Log.d("JSON result", json.toString());
                    return json;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // A null result, from an exception or an empty reply, leads onPostExecute to the
            // no-response message.
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Hidden on every reply, even when this run never showed the spinner.
            prg_hisotry.setVisibility(View.GONE);

            try {
                jsonobject = json;
                if (jsonobject != null) {
                    // The expected reply has flag "true" and a data field holding a JSON object
                    // whose own data is an array, e.g.
                    // {"flag":"true","data":{"data":[{"msg":"hi","user_type":"1","date":"d","datetime":"t"}]}}.
                    // getString turns the inner object into text, which is then parsed again. A
                    // data of exactly "[]" counts as no history.
                    if (jsonobject.getString(Constants.flag).equals("true")) {
                        String data = jsonobject.getString(Constants.data);
                        if (data != null && !data.equals("[]")) {
                            JSONObject object = new JSONObject(data);
                            String data2 = object.getString(Constants.data);
                            JSONArray array = new JSONArray(data2);
                            for (int i = 0; i < array.length(); i++) {
                                // Each element needs all four keys. A missing key throws
                                // JSONException, which ends parsing at that element and is caught
                                // below.
                                JSONObject e = array.getJSONObject(i);
                                String msg = e.getString(Constants.msg);
                                String user_type = e.getString(Constants.user_type);
                                String date = e.getString(Constants.date);
                                String datetime = e.getString(Constants.datetime);

                                //Hashmap to insert data
                                HashMap<String, String> hashMapRow = new HashMap<String, String>();
                                hashMapRow.put(Constants.msg, msg);
                                hashMapRow.put(Constants.user_type, user_type);
                                hashMapRow.put(Constants.date, date);
                                hashMapRow.put(Constants.datetime, datetime);
                                ChatList.add(hashMapRow);
                            }

                            recyclerview_NotifiactionList.setHasFixedSize(true);
                            mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                            // Stacking from the end and scrolling to the last index open the list
                            // at the newest message. A new manager and a new adapter are set on
                            // every load that returns rows.
                            mLayoutManager.setStackFromEnd(true);

                            mLayoutManager.scrollToPosition(ChatList.size() - 1);
                            recyclerview_NotifiactionList.setLayoutManager(mLayoutManager);
                            mAdapter = new ChatRoomAdapter(context, ChatList);
                            recyclerview_NotifiactionList.setAdapter(mAdapter);
                            recyclerview_NotifiactionList.setVisibility(View.VISIBLE);
                            tv_response.setVisibility(View.GONE);
                        } else {
                            tv_response.setVisibility(View.VISIBLE);
                            tv_response.setText("No Chat Room History Found!...");
                        }
                    } else {
                        tv_response.setVisibility(View.VISIBLE);
                        tv_response.setText("No Chat Room History Found!...");
                        Toast.makeText(context, jsonobject.getString(Constants.message), Toast.LENGTH_LONG).show();

                    }

                    // This is read after the flag branch, so code "5" overrides whatever that
                    // branch showed: the ad_type preference is set to null and the blocked notice
                    // replaces the list. A reply without a code throws here and is caught below.
                    String code = jsonobject.getString(Constants.code);
                    if (code != null && code.equals("5")) {
                        Utils.setPref(Constants.ad_type, null, context);
                        recyclerview_NotifiactionList.setVisibility(View.GONE);
                        tv_response.setVisibility(View.VISIBLE);
                        tv_response.setText("You are Blocked Try after Sometimes");
                        Toast.makeText(context, jsonobject.getString(Constants.message), Toast.LENGTH_LONG).show();
                    }
                } else {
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

    //========================================= Send Message AsyncTask========================================================

    class SendChatDataServerAsync extends AsyncTask<String, String, JSONObject> {
        /**
         * Unlike the loader this is an inner class, but it too reaches the screen through the static
         * fields, so a reply that comes after the user left is still reported.
         */
        JSONParserAuth jsonParser = new JSONParserAuth();
        JSONObject json;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                HashMap<String, String> KeyParams = new HashMap<String, String>();
                // The text travels under the msg key and is POSTed with the stored token.
                KeyParams.put(Constants.msg, args[0]);

                json = jsonParser.makeHttpRequest(Constants.Url + Constants.chateplay, "POST",
                        KeyParams, Utils.getPref(Constants.token, context));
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
            try {
                jsonobject = json;
                if (jsonobject != null) {
                    // Code "5" clears the ad_type preference here too, before the flag is checked,
                    // but no blocked notice is shown.
                    String code = jsonobject.getString(Constants.code);
                    if (code != null && code.equals("5")) {
                        Utils.setPref(Constants.ad_type, null, context);
                    }
                    if (jsonobject.getString(Constants.flag).equals("true")) {
                        // Clearing only on success keeps the text in the box for a retry. The
                        // reload then shows the history as the server holds it.
                        edt_chat.getText().clear();
                        new GetChatRoomDataServerAsync().execute();
                    }
                } else {
                    // Only a null reply gets this notice; a reply with any other flag gives no
                    // feedback.
                    Toast.makeText(context, "Message Delivered not Successfully try Again", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }

        }
    }

    private TimerTask timerTask;
    /**
     * Being static, it outlives any single fragment. Every intent it gets, whatever it carries,
     * starts a fresh history load through the static fields.
     */
    public static BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new GetChatRoomDataServerAsync().execute();
        }

    };

    final Handler handler = new Handler();

}
