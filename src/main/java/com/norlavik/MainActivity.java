/*
 * Hosts the app's navigation drawer and shows one screen at a time as a fragment in the content
 * frame. On creation it starts the background service and picks the first screen from a stored
 * notification-type preference, then clears that preference. Every screen change, from the drawer
 * or from startup, goes through makeFragmentVisible, which leaves a single back-stack entry named
 * by the screen title. The isBackFlag field and the back-stack count together decide whether Back
 * pops a nested screen, returns to Home or closes the activity. The options menu supplies the
 * search item that most drawer choices hide.
 */
package com.norlavik;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlavik.Activity.LoginActivity;
import com.norlavik.Database.DatabaseHelper;
import com.norlavik.Fragment.AboutUsFragment;
import com.norlavik.Fragment.ChatRoomFragment;
import com.norlavik.Fragment.DownlineFragment;
import com.norlavik.Fragment.HomeFragment;
import com.norlavik.Fragment.HowtoEarnFragment;
import com.norlavik.Fragment.MyAccountFragment;
import com.norlavik.Fragment.NotificationFragment;
import com.norlavik.Fragment.PersoanlMsgFragment;
import com.norlavik.Fragment.RechargeFragment;
import com.norlavik.Fragment.RefertoFriendFragment;
import com.norlavik.Fragment.TasksFragment;
import com.norlavik.Fragment.WalletFragment;
import com.norlavik.Services.BackgroundServices;
import com.norlavik.utils.Constants;
import com.norlavik.utils.Utils;

import java.util.Calendar;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private NavigationView navigationView;
    private Fragment currentFragment;
    private TextView tvEmail;
    /**
     * Search action from the options menu; it stays null until onCreateOptionsMenu runs, which is
     * why every use is guarded by a null check.
     */
    MenuItem menuitem;
    DatabaseHelper dbHelper;
    /**
     * Static, so the search view configured in onCreateOptionsMenu can be reached through the
     * class without an instance.
     */
    public static SearchView searchView;

    /**
     * True while a non-Home screen is treated as shown: Back then loads Home and clears the flag,
     * and the next Back finishes the activity.
     */
    private Boolean isBackFlag = false;
    String Email;
    Intent intent;
    /**
     * Static reference refreshed from the current layout on most drawer choices, so readers of
     * MainActivity.banner1 get this activity's view.
     */
    public static LinearLayout banner1;
    Bundle bundle;
    public static String checker;
    Calendar c, c1;
    Intent intent1;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Keeps the saved state bundle, which is null on a fresh start.
        bundle = savedInstanceState;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setTitle(getString(R.string.app_name));
        setSupportActionBar(toolbar);
        // Started on every onCreate; starting an already running service delivers a new start
        // command rather than a second instance.
        intent = new Intent(this, BackgroundServices.class);

        startService(intent);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Links the toolbar's drawer icon to the drawer; syncState then matches the icon to the
        // drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        dbHelper = new DatabaseHelper(MainActivity.this);

        // A stored "1", "2" or "3" opens the notification, chat or personal-message screen; null
        // or any other value falls through to Home.
        String getFromNotificationType = Utils.getPref(Constants.typeOfNotification, getApplicationContext());
        if (getFromNotificationType != null && getFromNotificationType.equals("1")) {
            isBackFlag = true;
            currentFragment = new NotificationFragment("4");
            makeFragmentVisible(currentFragment, getString(R.string.Notification));
            // Cleared once consumed, so a later launch without a new notification opens Home.
            Utils.setPref(Constants.typeOfNotification, null, getApplicationContext());
            // The options menu is normally not created yet at this point, so the guard avoids a
            // NullPointerException.
            if (menuitem!=null){
                menuitem.setVisible(false);
            }

        } else if (getFromNotificationType != null && getFromNotificationType.equals("2")) {
            isBackFlag = true;
            currentFragment = new ChatRoomFragment("8");
            makeFragmentVisible(currentFragment, getString(R.string.Chat));
            Utils.setPref(Constants.typeOfNotification, null, getApplicationContext());
            if (menuitem!=null){
                menuitem.setVisible(false);
            }

        } else if (getFromNotificationType != null && getFromNotificationType.equals("3")) {
            isBackFlag = true;
            Utils.setPref(Constants.typeOfNotification, null, getApplicationContext());
            currentFragment = new PersoanlMsgFragment("5");
            makeFragmentVisible(currentFragment, getString(R.string.PersonaMsg));
            if (menuitem!=null){
                menuitem.setVisible(false);
            }
        } else {
            isBackFlag = true;
            // No preference to clear on this path; isBackFlag is still set, so the first Back from
            // this Home screen reloads Home before the next one finishes.
            currentFragment = new HomeFragment("3");
            makeFragmentVisible(currentFragment, getString(R.string.app_name));
        }
        // The receiver is a static field of ChatRoomFragment, so it is registered here whether or
        // not the chat screen is showing, once: an earlier instance's registration is dropped first.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(ChatRoomFragment.mMessageReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(
                ChatRoomFragment.mMessageReceiver, new IntentFilter("ChatRefresh"));
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Closing the drawer does not consume the press, so the pop, Home or finish step below
        // still runs in the same press.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
        // makeFragmentVisible leaves exactly one entry, so a count above one means a screen pushed
        // its own entry on top.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            // A member's downline (AdvanceNetworkFragment) returns to the list it was opened from.
            getSupportFragmentManager().popBackStack();
        } else if (isBackFlag) {
            // Example: on Wallet with one back-stack entry and isBackFlag true, Back shows Home
            // and clears the flag; a second Back then reaches finish().
            setTitle(getString(R.string.app_name));
            // Marks the drawer's first menu entry as checked so the drawer highlight matches the
            // Home screen just loaded.
            navigationView.getMenu().getItem(0).setChecked(true);
            currentFragment = new HomeFragment("3");
            makeFragmentVisible(currentFragment, getString(R.string.app_name));
            isBackFlag = false;
        } else {
            // Closes the activity; the single remaining fragment entry is dropped with it.
            finish();
            super.onBackPressed();
        }
    }

    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Set before the branches so most choices make the next Back go to Home; Share, Log Out
        // and Rate Us also set it even though they show no new fragment.
        isBackFlag=true;
        // Highlights the chosen entry in the drawer; Share and Rate Us are highlighted too
        // although the visible screen does not change.
        item.setChecked(true);

        if (id == R.id.nav_Home) {
            // Looked up again on each choice because the content frame was just replaced and the
            // previous view may be gone.
            banner1 = findViewById(R.id.banner1);
            isBackFlag = true;
            currentFragment = new HomeFragment("3");
            makeFragmentVisible(currentFragment, getString(R.string.app_name));
        } else if (id == R.id.nav_Task) {
            if (menuitem!=null){
                menuitem.setVisible(false);
            }
            banner1 = findViewById(R.id.banner1);
            isBackFlag = true;
            currentFragment = new TasksFragment("2");
            makeFragmentVisible(currentFragment, getString(R.string.Task));
        } else if (id == R.id.nav_Recharge) {
            if (menuitem!=null){
                menuitem.setVisible(false);
            }
            banner1 = findViewById(R.id.banner1);
            isBackFlag = true;
            currentFragment = new RechargeFragment("0");
            makeFragmentVisible(currentFragment, getString(R.string.Recharge));
        } else if (id == R.id.nav_Wallet) {
            if (menuitem!=null){
                menuitem.setVisible(false);
            }
            banner1 = findViewById(R.id.banner1);
            isBackFlag = true;
            currentFragment = new WalletFragment("1");
            makeFragmentVisible(currentFragment, getString(R.string.Wallet));
        } else if (id == R.id.nav_Notification) {
            if (menuitem!=null){
                menuitem.setVisible(false);
            }
            banner1 = findViewById(R.id.banner1);
            isBackFlag = true;
            currentFragment = new NotificationFragment("4");
            makeFragmentVisible(currentFragment, getString(R.string.Notification));
        } else if (id == R.id.nav_PersonalMsg) {
            banner1 = findViewById(R.id.banner1);
            isBackFlag = true;
            currentFragment = new PersoanlMsgFragment("5");
            makeFragmentVisible(currentFragment, getString(R.string.PersonaMsg));
        } else if (id == R.id.nav_MyAccount) {
            if (menuitem!=null){
                menuitem.setVisible(false);
            }
            banner1 = findViewById(R.id.banner1);
            isBackFlag = true;
            currentFragment = new MyAccountFragment("5");
            makeFragmentVisible(currentFragment, getString(R.string.MyAccount));
        } else if (id == R.id.nav_ShareApp) {
            if (menuitem!=null){
                menuitem.setVisible(false);
            }
            // Opens the share dialog over the current screen without replacing the fragment.
            ShareAlert();
        } else if (id == R.id.nav_HowToEarn) {
            banner1 = findViewById(R.id.banner1);
            isBackFlag = true;
            currentFragment = new HowtoEarnFragment("7");
            makeFragmentVisible(currentFragment, getString(R.string.HowtoEarn));
        } else if (id == R.id.nav_ReferFriend) {
            if (menuitem!=null){
                menuitem.setVisible(false);
            }
            currentFragment = new RefertoFriendFragment("6");
            makeFragmentVisible(currentFragment, getString(R.string.ReferFriend));
        } else if (id == R.id.nav_RateUs) {
            if (menuitem!=null){
                menuitem.setVisible(false);
            }
            isBackFlag = true;
            String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));

            } catch (ActivityNotFoundException anfe) {
                // Runs only when no app handles the store URI, opening the same listing as a web
                // page instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));

            }
        } else if (id == R.id.nav_Chat) {
            if (menuitem!=null){
                menuitem.setVisible(false);
            }
            currentFragment = new ChatRoomFragment("8");
            makeFragmentVisible(currentFragment, getString(R.string.Chat));
        } else if (id == R.id.nav_Downline) {
            if (menuitem!=null){
                menuitem.setVisible(false);
            }
            currentFragment = new DownlineFragment("9");
            makeFragmentVisible(currentFragment, getString(R.string.downline));
        }
        else if (id == R.id.nav_AboutUs) {
            if (menuitem!=null){
                menuitem.setVisible(false);
            }
            currentFragment = new AboutUsFragment();
            makeFragmentVisible(currentFragment, getString(R.string.AboutUs));
        }else if (id == R.id.nav_LogOut) {

            // Clearing the token and id prefs logs the user out; finish() then removes this
            // activity so Back from login cannot return to it.
            Utils.setPref(Constants.token, null, getBaseContext());
            Utils.setPref(Constants.id, null, getBaseContext());
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
        // Runs for every choice, so the drawer closes even after Share, Rate Us or Log Out.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true tells the NavigationView the selection was handled and keeps the item
        // checked.
        return true;
    }

    //Start Searching Code
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Stored so drawer handlers can hide the search action on screens that do not use it.
        menuitem=menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Binds the search view to this activity's searchable configuration, so submitted queries
        // go to the activity declared as searchable.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        return true;
    }


    public void ShareAlert(){
        // Read once when the dialog opens; the copy button, the text view and the shared message
        // all use this same value.
        String referral_code=Utils.getPref(Constants.referral_code,this);
        LayoutInflater inflater = LayoutInflater.from(this);
        final View dialogLayout = inflater.inflate(R.layout.share_dialog, null);
        TextView tvShareText=dialogLayout.findViewById(R.id.tvShareText);
        ImageView img_copy=dialogLayout.findViewById(R.id.img_copy);
        img_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The referral code is captured from the enclosing method, so the copy uses the
                // code read when the dialog was built.
                onClickCopy(v,referral_code);
            }
        });
        tvShareText.setText(referral_code);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Share");
        builder.setMessage("You will find the Best Silk Thread Bangle Design Idea in this app. \n");
        builder.setView(dialogLayout);
        builder.setPositiveButton("Share", new DialogInterface.OnClickListener() {
            // Shares plain text with the app name as subject and a body holding the store link for
            // this package plus the referral code, through a chooser so the user picks the target
            // app.
            public void onClick(DialogInterface dialog, int which) {
                //Creating intent with action send
                final Intent sharingIntent = new Intent(Intent.ACTION_SEND);

                //Setting sharing type to be text/plain
                sharingIntent.setType("text/plain");

                //Creating subject
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));

                //Adding text to share
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "You will find the Best Silk Thread Bangle Design Idea in this app. Download it now.  \n" + "https://play.google.com/store/apps/details?id=" + getPackageName()+" \n Referral Code : "+referral_code);

                //Creating chooser
                startActivity(Intent.createChooser(sharingIntent,"Share Via"));
            }
        });

        //performing negative action
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Create the alert dialog
        AlertDialog customAlertDialog = builder.create();

        // Back and outside taps no longer dismiss the dialog; only the Share or Cancel button
        // closes it.
        customAlertDialog.setCancelable(false);
        // Display the alert dialog on interface
        customAlertDialog.show();

    }
    /**
     * Builds but does not start an ACTION_VIEW intent for a store search page; the caller must
     * pass it to startActivity.
     */
    public Intent getMoreAppsIntent() {
        Intent intMoreApps = new Intent(Intent.ACTION_VIEW);
        intMoreApps.setData(Uri.parse("http://play.google.com/store/search?q=pub:Sample Studio"));
        return intMoreApps;
    }
    //Making a particular Fragment Visible
    private void makeFragmentVisible(Fragment fragment, String strName) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // popBackStack is asynchronous, so the count does not drop inside the loop; with two
        // entries, two pops are queued and the commit below adds one, leaving one entry.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
            fragmentManager.popBackStack();
        }
        // The replace is added to the back stack under the title, so a later
        // getBackStackEntryCount of one means only this screen is present.
        fragmentManager.beginTransaction().
                 replace(R.id.nav_contentframe, fragment).addToBackStack(strName).commit();
        // The title is set here, so callers only pass the title string and need not call setTitle
        // themselves.
        setTitle(strName);
    }

    public void onDestroy() {
        // Resets the shared fullscreen flag in Utils when this activity is destroyed.
        Utils.checkFullscreen = false;
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    public void onClickCopy(View v,String referral_code) {
        // Below Honeycomb only the text clipboard API exists; newer versions use ClipData, and the
        // NewApi suppression is valid because of this version check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) getApplicationContext().getSystemService(CLIPBOARD_SERVICE);
            clipboard.setText(referral_code);
            Toast.makeText(getApplicationContext(), "Copied to Clipboard!", Toast.LENGTH_SHORT).show();
        } else {
            // Puts the referral code on the clipboard as a plain-text clip, replacing whatever was
            // copied before.
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Text Label", referral_code);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(getApplicationContext(), "Copied to Clipboard!", Toast.LENGTH_SHORT).show();
        }
    }
}
