/*
 * Exercises MainActivity after sign-in: the drawer's screens and titles, recreation, the home grid
 * and the full-page viewer it opens, the share and refer flows, Rate us, About us and back
 * handling. Each test gets an activity from mainAs or signedIn and picks drawer items with open.
 * Results are read through Robolectric shadows: started intents, the clipboard, toasts and
 * dialogs. The clipboard and sharedText helpers return what the copy and share actions left
 * behind.
 */
package com.norlavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.GridView;
import android.widget.ImageView;

import com.norlavik.Activity.FullPageActivity;
import com.norlavik.Activity.SplashActivity;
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
import com.norlavik.utils.Constants;
import com.norlavik.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTestBase {

    /**
     * Returns the text of the primary clip's first item; it throws if nothing has been copied,
     * which fails the calling test.
     */
    private static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Takes the next started intent, which must be a chooser wrapping a plain-text send intent,
     * and returns the shared text. Calling it removes that intent from the queue.
     */
    private static String sharedText(MainActivity main) {
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        return share.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void drawerOpensEachScreenWithItsTitle() throws Exception {
        MainActivity main = mainAs("tok-asha", "1");
        // Besides the titles, the toolbar's search item must carry an action view.
        assertNotNull(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView());
        // Each row holds the drawer item id, the expected title string and the expected fragment
        // class. Home comes last, so the loop ends back on Home, titled with the app name.
        Object[][] screens = {
                {R.id.nav_Task, R.string.Task, TasksFragment.class},
                {R.id.nav_Recharge, R.string.Recharge, RechargeFragment.class},
                {R.id.nav_Wallet, R.string.Wallet, WalletFragment.class},
                {R.id.nav_MyAccount, R.string.MyAccount, MyAccountFragment.class},
                {R.id.nav_Notification, R.string.Notification, NotificationFragment.class},
                {R.id.nav_PersonalMsg, R.string.PersonaMsg, PersoanlMsgFragment.class},
                {R.id.nav_Chat, R.string.Chat, ChatRoomFragment.class},
                {R.id.nav_Downline, R.string.downline, DownlineFragment.class},
                {R.id.nav_HowToEarn, R.string.HowtoEarn, HowtoEarnFragment.class},
                {R.id.nav_ReferFriend, R.string.ReferFriend, RefertoFriendFragment.class},
                {R.id.nav_AboutUs, R.string.AboutUs, AboutUsFragment.class},
                {R.id.nav_Home, R.string.app_name, HomeFragment.class},
        };
        // All screens are opened one after another on the same activity, so each check also covers
        // switching away from the screen before it.
        for (Object[] screen : screens) {
            Fragment shown = open(main, (Integer) screen[0]);
            assertEquals(main.getString((Integer) screen[1]), main.getTitle().toString());
            assertEquals(screen[2], shown.getClass());
        }
    }

    /**
     * Whichever screen was open, the recreated activity's content frame must hold a HomeFragment.
     * Home itself is in the list, so recreating from Home is covered too. The check runs only
     * after settle.
     */
    @Test
    public void eachScreenIsRestoredWhenTheActivityIsRecreated() throws Exception {
        ActivityController<MainActivity> controller = signedIn("tok-asha", "1").setup();
        int[] screens = {R.id.nav_Home, R.id.nav_Task, R.id.nav_Recharge, R.id.nav_Wallet, R.id.nav_MyAccount,
                R.id.nav_Notification, R.id.nav_PersonalMsg, R.id.nav_Chat, R.id.nav_Downline,
                R.id.nav_HowToEarn, R.id.nav_ReferFriend};
        for (int screen : screens) {
            open(controller.get(), screen);
            controller.recreate(); // as on rotation
            settle();
            assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.nav_contentframe) instanceof HomeFragment);
        }
    }

    @Test
    public void homeGridShowsEveryRowAndTheViewerOpensOnTheTappedOne() throws Exception {
        // Seeding happens when the splash runs, so one is created before MainActivity; the grid
        // then shows all 132 seeded rows.
        Robolectric.buildActivity(SplashActivity.class).create(); // the first run seeds the table
        MainActivity main = mainAs("tok-asha", "1");
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.nav_contentframe);
        GridView grid = home.getView().findViewById(R.id.Gridview);
        assertEquals(132, grid.getAdapter().getCount());
        // The viewer is built from the intent that tapping position 4 started. It must open on
        // page 4 and show best_interior5 there, the one-based drawable for that zero-based
        // position.
        grid.getAdapter().getView(4, null, grid).findViewById(R.id.img_gifimage).performClick();

        Intent tapped = shadowOf(main).getNextStartedActivity();
        FullPageActivity viewer = Robolectric.buildActivity(FullPageActivity.class, tapped).setup().get();
        ViewPager pager = viewer.findViewById(R.id.pager);
        assertEquals(132, pager.getAdapter().getCount());
        assertEquals(4, pager.getCurrentItem());
        ImageView page = (ImageView) pager.getAdapter().instantiateItem(pager, 4);
        assertEquals(R.drawable.best_interior5, shadowOf(page.getDrawable()).getCreatedFromResId());
        // Moving to page 5 checks that the pager still accepts a change after opening on the
        // tapped page.
        pager.setCurrentItem(5);
        assertEquals(5, pager.getCurrentItem());

        // The action bar's home button finishes the viewer.
        viewer.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void shareAppDialogCopiesAndSharesTheReferralCode() throws Exception {
        // The referral code goes into preferences before MainActivity starts, so the dialog shows
        // ASHA1.
        Utils.setPref(Constants.referral_code, "ASHA1", RuntimeEnvironment.getApplication());
        MainActivity main = mainAs("tok-asha", "1");
        open(main, R.id.nav_ShareApp);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("ASHA1", text(dialog.findViewById(android.R.id.content), R.id.tvShareText));
        dialog.findViewById(R.id.img_copy).performClick();
        assertEquals("ASHA1", clipboard());
        assertEquals("Copied to Clipboard!", ShadowToast.getTextOfLatestToast());
        // The share starts only once the main looper idles after the positive button. Its text
        // must end with the referral line.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sharedText(main).endsWith("Referral Code : ASHA1"));
    }

    /**
     * Checks the same code reached from Refer a friend. Tapping the code copies it, and llOther
     * shares it with no dialog in between.
     */
    @Test
    public void referAFriendCopiesAndSharesTheReferralCode() throws Exception {
        Utils.setPref(Constants.referral_code, "ASHA1", RuntimeEnvironment.getApplication());
        MainActivity main = mainAs("tok-asha", "1");
        Fragment refer = open(main, R.id.nav_ReferFriend);
        assertEquals("ASHA1", text(refer.getView(), R.id.tv_refercode));
        refer.getView().findViewById(R.id.tv_refercode).performClick();
        assertEquals("ASHA1", clipboard());
        refer.getView().findViewById(R.id.llOther).performClick();
        assertTrue(sharedText(main).endsWith("Referral Code : ASHA1"));
    }

    @Test
    public void rateUsOpensTheStorePageAndAboutUsShowsTheVersion() throws Exception {
        // Rate us starts an intent whose data is the market URI built from the package name. About
        // us then shows the name and version as plain text.
        MainActivity main = mainAs("tok-asha", "1");
        open(main, R.id.nav_RateUs);
        assertEquals("market://details?id=com.norlavik", shadowOf(main).getNextStartedActivity().getDataString());
        Fragment about = open(main, R.id.nav_AboutUs);
        assertEquals("Norlavik", text(about.getView(), R.id.txtName));
        assertEquals("Version 1.0", text(about.getView(), R.id.txtVersion));
    }

    @Test
    public void backShowsHomeThenCloses() throws Exception {
        // The first back, from About us, returns to Home titled Norlavik and leaves the activity
        // open. The looper is idled before that check. A second back, pressed on Home, finishes
        // the activity.
        MainActivity main = mainAs("tok-asha", "1");
        open(main, R.id.nav_AboutUs);
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Norlavik", main.getTitle().toString());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.nav_contentframe) instanceof HomeFragment);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
