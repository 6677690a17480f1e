/*
 * Shows a grid of images read from the local database, with no network request. Each time the view
 * is created, it loads ads according to the stored ad type. It then reads every row returned by
 * DatabaseHelper.getAllData into maps of id, image name and favourite status, and hands that list
 * to a new HomeAdapter on the GridView. imageList and mAdapter are static, so every instance
 * shares them and the latest view creation replaces both.
 */
package com.norlavik.Fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.norlavik.Adapter.HomeAdapter;
import com.norlavik.Database.DatabaseHelper;
import com.norlavik.MainActivity;
import com.norlavik.R;
import com.norlavik.utils.Preferences;
import com.norlavik.utils.Utils;
import com.norlavik.utils.UtilsGoogle;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Lint's check on fragment constructors is suppressed; the constructor with an argument only stores
 * it in MainActivity.checker. The system restores the fragment with the no-argument one.
 */
@SuppressLint("ValidFragment")
public class HomeFragment extends Fragment {

    private static final String TAG = HomeFragment.class.getSimpleName();
    Context context;
    private Calendar c;
    Intent intent;

    GridView Gridview;
    private  LinearLayout llytAddView;
    private LinearLayoutManager mLayoutManager;
    /**
     * Static, so it always refers to the adapter built by the most recently created view.
     */
    public static HomeAdapter mAdapter;
    /**
     * Each map holds one database row under the Utils column-name keys id, image_name and
     * fav_status.
     */
    public static ArrayList<HashMap<String, String>> imageList;
    DatabaseHelper dbHelper;

    public HomeFragment() {
    }

    public HomeFragment(String s) {
        MainActivity.checker = s;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home, container, false);
        context = getContext();

        // Replaced with a new list on every view creation, so rows are never duplicated across
        // recreations.
        imageList = new ArrayList<HashMap<String, String>>();

        dbHelper = new DatabaseHelper(context);

        Gridview = view.findViewById(R.id.Gridview);
        llytAddView = view.findViewById(R.id.adViewLayout);

        // Ad type "0" uses the UtilsGoogle loaders and "1" uses the Utils loaders; both also need
        // Preferences.getKey1() to be non-null.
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

        Cursor cursor = dbHelper.getAllData();
        // moveToFirst returns false for an empty result, which skips the loop and leaves the grid
        // empty; a do-while is used because the cursor is already on the first row.
        if (cursor != null && cursor.moveToFirst()) {


            do {
                String image_id = cursor.getString(cursor.getColumnIndex(Utils.id));
                String image_name = cursor.getString(cursor.getColumnIndex(Utils.image_name));
                String fav_status = cursor.getString(cursor.getColumnIndex(Utils.fav_status));

                HashMap<String, String> map = new HashMap<String, String>();
                map.put(Utils.id, image_id);
                map.put(Utils.image_name, image_name);
                map.put(Utils.fav_status, fav_status);
                imageList.add(map);
            }
            while (cursor.moveToNext());
        }
        // The cursor is closed whether or not any rows were read.
        if (cursor != null) {
            cursor.close();
        }


        // The adapter is built even when the list is empty, so the grid always has an adapter.
        mAdapter = new HomeAdapter(getActivity(),imageList);
        Gridview.setAdapter(mAdapter);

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

}
