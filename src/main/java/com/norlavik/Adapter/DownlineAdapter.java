/*
 * Lists members of a user's downline, where each list entry is one member's JSON text, parsed
 * again each time a row is needed. Binding colours rows by position and fills in the member's
 * total joinings, first letter, name and, except in advanced-network mode, mobile number. Tapping
 * a member who has joinings of their own posts that member's id to the downline endpoint. The
 * result is shown in a new AdvanceNetworkFragment placed over the current screen on the back
 * stack.
 */
package com.norlavik.Adapter;

import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlavik.Fragment.AdvanceNetworkFragment;
import com.norlavik.Fragment.DownlineFragment;
import com.norlavik.MainActivity;
import com.norlavik.R;
import com.norlavik.json.JSONParserAuth;
import com.norlavik.utils.Constants;
import com.norlavik.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownlineAdapter extends RecyclerView.Adapter<DownlineAdapter.RecyclerViewHolder> {

    /**
     * Set from the position on every bind, so even rows take the accent colour and odd rows the
     * primary one, in whatever order they are bound.
     */
    public boolean checker = true;
    private ArrayList<String> arrayList;
    private MainActivity mainActivity;
    /**
     * Shared scratch field: both onBindViewHolder and the click handler overwrite it with the row
     * they are working on.
     */
    private JSONObject item;
    private DownlineFragment networkFragment;
    private AdvanceNetworkFragment advanceNetworkFragment;
    /**
     * Set only by the second constructor; when true, rows hide the mobile number.
     */
    private boolean isAdvanceNetwork;

    /**
     * Used from the plain downline screen; advanceNetworkFragment stays null, and that decides
     * which fragment is hidden when a member is opened.
     */
    public DownlineAdapter(MainActivity activity, ArrayList<String> arrayList, DownlineFragment networkFragment) {
        this.mainActivity = activity;
        this.arrayList = arrayList;
        this.networkFragment = networkFragment;
    }

    /**
     * Used from a member's network screen; networkFragment stays null here.
     */
    public DownlineAdapter(MainActivity activity, ArrayList<String> arrayList, boolean isAdvanceNetwork, AdvanceNetworkFragment advanceNetworkFragment) {
        this.mainActivity = activity;
        this.arrayList = arrayList;
        this.isAdvanceNetwork = isAdvanceNetwork;
        this.advanceNetworkFragment = advanceNetworkFragment;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.downline_list_data, viewGroup, false);
        return new RecyclerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder viewHolder, int i) {
        // An unparsable row makes getItem return null, and the row then keeps whatever the
        // recycled view last showed.
        item = getItem(i);
        if (item != null) {
            checker = i % 2 == 0;
            if (checker) {
                viewHolder.llMain.setBackgroundColor(mainActivity.getResources().getColor(R.color.colorAccent));
            } else {
                viewHolder.llMain.setBackgroundColor(mainActivity.getResources().getColor(R.color.colorPrimary));
            }

            try {

                // A missing or JSON-null total_joining shows as 0; a value getInt cannot convert
                // throws and hides the count instead.
                int total_joining = 0;
                if (item.has(Constants.total_joining)) {
                    total_joining = item.isNull(Constants.total_joining) ? 0 : item.getInt(Constants.total_joining);
                }
                viewHolder.tvTotalUser.setText("" + total_joining);
                viewHolder.tvTotalUser.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
                viewHolder.tvTotalUser.setVisibility(View.GONE);
            }

            if (isAdvanceNetwork) {
                try {
                    String firstcharacter = "";
                    // substring(0, 1) throws on an empty user_name, and the catch then blanks the
                    // name and hides the mobile field.
                    if (!item.isNull("user_name"))
                        firstcharacter = item.getString("user_name").substring(0, 1);

                    viewHolder.tv_firstcharcter.setText(firstcharacter);
                    viewHolder.tvName.setText(item.isNull("user_name") ? "" : item.getString("user_name"));
                    viewHolder.tvMobile.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                    viewHolder.tvName.setText("");
                    viewHolder.tvMobile.setVisibility(View.GONE);
                }
            } else {
                try {
                    String firstcharacter = "";
                    if (!item.isNull("user_name"))
                        firstcharacter = item.getString("user_name").substring(0, 1);

                    viewHolder.tv_firstcharcter.setText(firstcharacter);
                    viewHolder.tvName.setText(item.isNull("user_name") ? "" : item.getString("user_name"));
                    viewHolder.tvMobile.setText(item.isNull("mobile_no") ? "" : item.getString("mobile_no"));
                    Log.e("Name", "" + viewHolder.tvName.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    viewHolder.tvName.setText("");
                    viewHolder.tvMobile.setText("");
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout rowNetworkList,llMain;
        TextView tvName, tvTotalUser, tv_firstcharcter, tvMobile;

        public RecyclerViewHolder(View v) {
            super(v);
            // rowNetworkList and llMain both point to R.id.llMain; the click listener goes on that
            // view and onClick checks the same id.
            rowNetworkList = v.findViewById(R.id.llMain);
            tvName = v.findViewById(R.id.tv_name);
            tvTotalUser = v.findViewById(R.id.tv_totaljoining);
            tv_firstcharcter = v.findViewById(R.id.tv_firstcharcter);
            tvMobile = v.findViewById(R.id.tv_mobile);
            llMain = v.findViewById(R.id.llMain);

            rowNetworkList.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.llMain) {
                // The position is read at click time, not captured at bind time, so it matches the
                // row's current place in the layout.
                Log.d("==>", "" + getLayoutPosition());
                item = getItem(getLayoutPosition());
                if (item != null) {
                    try {
                        int total_joining = 0;
                        if (item.has(Constants.total_joining))
                            total_joining = item.isNull(Constants.total_joining) ? 0 : item.getInt(Constants.total_joining);

                        // Only members with their own downline can be opened
                        if (total_joining > 0) {
                            // A missing or null unique_id is sent as an empty string.
                            String unique_id = "";
                            if (item.has("unique_id"))
                                unique_id = item.isNull("unique_id") ? "" : item.getString("unique_id");

                            // No task starts when isNetworkAvailable returns false.
                            if (Utils.isNetworkAvailable(mainActivity, true)) {
                                new NetworkListTask(unique_id).execute();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Parses the string at the position into a new JSONObject on every call and returns null on
     * any failure, including an out-of-range index or malformed JSON.
     */
    public JSONObject getItem(int position) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(arrayList.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Loads the downline of one member and opens a new AdvanceNetworkFragment that lists it.
     */
    private class NetworkListTask extends AsyncTask<Void, Void, String> {
        JSONParserAuth jsonParser = new JSONParserAuth();
        JSONObject json;
        private String unique_id;
        private ArrayList<String> networkList = new ArrayList<>();

        NetworkListTask(String unique_id) {
            this.unique_id = unique_id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = "";
            HashMap<String, String> KeyParams = new HashMap<>();
            KeyParams.put(Constants.user_id, unique_id);
            // status is always sent as "0", together with the member's unique_id as user_id.
            KeyParams.put(Constants.status, "0");
            json = jsonParser.makeHttpRequest(Constants.Url + Constants.getDownline, "POST", KeyParams, Utils.getPref(Constants.token, mainActivity));
            if (json != null) {
                Log.d("JSON result", json.toString());
                result = json.toString();
            } else {
                // An empty result makes new JSONObject fail in onPostExecute, so a failed request
                // ends in the catch with no message shown.
                result = "";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                try {
                    JSONObject Response = new JSONObject(s);
                    if (Response.getString(Constants.flag).equals("true")) {                                    // True
                        JSONArray jsonarray = Response.getJSONArray("data");
                        for (int i = 0; i < jsonarray.length(); i++) {
                            // Each member is stored as JSON text, the same form getItem parses, so
                            // the next screen can be listed with this adapter too.
                            networkList.add(jsonarray.getJSONObject(i).toString());
                        }
                        AdvanceNetworkFragment memberNetwork = new AdvanceNetworkFragment();
                        memberNetwork.setNetworkList(networkList);
                        // The new fragment is added over the current one, which is hidden rather
                        // than removed, and the transaction goes on the back stack under
                        // unique_id; Back pops it and shows the hidden fragment again. The
                        // fragment that was hidden is whichever one the constructor set.
                        mainActivity.getSupportFragmentManager().beginTransaction()
                                .add(R.id.nav_contentframe, memberNetwork)
                                .addToBackStack(unique_id)
                                .hide(networkFragment == null ? advanceNetworkFragment : networkFragment)
                                .commit();
                    } else {                                                                                // False
                        Toast.makeText(mainActivity, Response.getString(Constants.message), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
