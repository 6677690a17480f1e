/*
 * Shows the locally stored images in a swipeable pager, opening at the page index given by the id
 * intent extra. onCreate reads the extras and calls initViews to create the database helper and
 * find the views. showImages then copies every cursor row into maps of id, image name and favorite
 * status for FullPageAdapter. With no rows it goes to MainActivity instead. Ads come from one of
 * two helper classes chosen by the stored ad type, and Utils.checkFullscreen is true from onResume
 * until onDestroy.
 */
package com.norlavik.Activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlavik.Adapter.FullPageAdapter;
import com.norlavik.Database.DatabaseHelper;
import com.norlavik.MainActivity;
import com.norlavik.R;
import com.norlavik.utils.Preferences;
import com.norlavik.utils.Utils;
import com.norlavik.utils.UtilsGoogle;

import java.util.ArrayList;
import java.util.HashMap;

public class FullPageActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private ViewPager viewPager;
    private FullPageAdapter adapter;
    private ArrayList<HashMap<String, String>> imageList;
    private LinearLayout llytBottomAdView;
    private ImageButton ibtnCopy, ibtnFavorite, ibtnShare, ibtnNext, ibtnPrev;
    private DatabaseHelper db;
    private int currPosition;
    private ImageButton imgback;
    private TextView txtTitle;
    private String imageid = "";
    private String image_name = "";
    int id = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.FullScreenAdLoad(0, getApplicationContext());
        setContentView(R.layout.activity_shayri_sull_sms);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);

        imageid = getIntent().getStringExtra("imageid");
        // parseInt throws NumberFormatException if the extra is missing or not numeric, which
        // stops onCreate. The value is used as a pager index, so "3" opens the fourth page.
        id = Integer.parseInt(getIntent().getStringExtra(Utils.id));
        image_name = getIntent().getStringExtra(Utils.image_name);
        // This must run before showImages, which needs db and viewPager to exist.
        initViews();
        getIntent().getIntExtra("position", 0);
        showImages(id);
        // Type "0" uses the UtilsGoogle loaders and "1" the Utils loaders, each only when
        // Preferences.getKey1 is non-null. A null or other value loads no banner.
        String Adtype = Utils.adtype(FullPageActivity.this);
        if (Adtype != null) {
            if (Adtype.equals("0")) {
                if (Preferences.getKey1() != null) {
                    UtilsGoogle.FullScreenAdLoad(0, getApplicationContext());
                    UtilsGoogle.BannerAdLoad(0, llytBottomAdView, getApplicationContext());
                }
            } else if (Adtype.equals("1")) {
                if (Preferences.getKey1() != null) {
                    Utils.FullScreenAdLoad(0, getApplicationContext());
                    Utils.BannerAdLoad(0, llytBottomAdView, getApplicationContext());
                }
            }
        }
    }

    private void initViews() {
        db = new DatabaseHelper(getApplicationContext());
        imageList = new ArrayList<HashMap<String, String>>();
        llytBottomAdView = findViewById(R.id.llytBottomAdView);
        viewPager = findViewById(R.id.pager);
    }

    private void showImages(int position) {
        // Rebuilt on every call, so calling again doesn't duplicate entries.
        imageList = new ArrayList<HashMap<String, String>>();
        Cursor cursor = db.getAllData();
        if (cursor != null) {
            // moveToFirst is false on an empty cursor, so the loop is skipped and the cursor is
            // still closed.
            if (cursor.moveToFirst()) {
                do {
                    // getColumnIndex returns -1 for a missing column, and getString(-1) then
                    // throws.
                    String id = cursor.getString(cursor.getColumnIndex(Utils.id));
                    String imagename = cursor.getString(cursor.getColumnIndex(Utils.image_name));
                    String fav_status = cursor.getString(cursor.getColumnIndex(Utils.fav_status));

                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    hashMap.put(Utils.id, id);
                    hashMap.put(Utils.image_name, imagename);
                    hashMap.put(Utils.fav_status, fav_status);
                    imageList.add(hashMap);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }
        adapter = new FullPageAdapter(this, imageList);
        viewPager.setAdapter(adapter);
        // ViewPager clamps the index to the adapter's range. With 4 images, an id of 10 opens the
        // last page.
        viewPager.setCurrentItem(position);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int pos) {
                prevNextGoneVisible(pos);
            }
        });
        // With no stored images, the user is sent to MainActivity with CLEAR_TOP and this screen
        // is finished, so no empty pager is shown.
        if (imageList.size() == 0) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            // Reads the index after clamping, so it may differ from the requested id.
            int pos = viewPager.getCurrentItem();
            prevNextGoneVisible(pos);
        }
    }

    private void prevNextGoneVisible(int pos) {
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        boolean flag = false;

        switch (item.getItemId()) {

            // The toolbar's up arrow just finishes. Returning true marks the item as handled.
            case android.R.id.home:
                finish();
                flag = true;

                break;

            default:
                flag = super.onOptionsItemSelected(item);

                break;

        }
        return flag;
    }
    @Override
    public void onResume() {
        // Set before super.onResume and cleared only in onDestroy, so the flag stays true while
        // the activity is paused or stopped.
        Utils.checkFullscreen = true;
        Utils.onCloseMethod();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        Utils.checkFullscreen = false;
        super.onDestroy();
    }
}
