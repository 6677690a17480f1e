/*
 * Checks the data screens opened from the drawer: task counts and bars, the earnings ledger,
 * notifications, personal messages, how-to-earn videos, and what a blocked user sees. Each test
 * opens a screen on a signed-in MainActivity. It then waits with await for the screen to fill
 * before reading its views by id. The last test leaves each screen after its requests have been
 * answered but before their replies show.
 */
package com.norlavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.norlavik.utils.Constants;
import com.norlavik.utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends AppTestBase {

    @Test
    public void tasksShowTheUsersCountsAndBars() throws Exception {
        Fragment tasks = open(mainAs("tok-asha", "1"), R.id.nav_Task);
        View view = tasks.getView();
        // Waiting for llmain lets the reply fill the screen first. 31 right plus 9 remaining make
        // the 40 total, and each bar is checked by its integer progress.
        await(() -> view.findViewById(R.id.llmain).getVisibility() == View.VISIBLE);
        assertEquals("40", text(view, R.id.tv_totalclick));
        assertEquals("31", text(view, R.id.tv_rightclick));
        assertEquals("9", text(view, R.id.tv_remainingclick));
        assertEquals(77, ((SeekBar) view.findViewById(R.id.progress1)).getProgress());
        assertEquals("24", text(view, R.id.tv_remainingimpresiion));
        assertEquals(80, ((SeekBar) view.findViewById(R.id.progress)).getProgress());
        assertEquals("4", text(view, R.id.tv_remainingdownload));
        assertEquals(60, ((SeekBar) view.findViewById(R.id.progress2)).getProgress());
    }

    @Test
    public void blockedUserIsToldAndLosesHisAds() throws Exception {
        // ad_type is set to 0 first, so the null read at the end shows the blocked reply cleared
        // it. The main layout stays hidden while the message shows.
        Utils.setPref(Constants.ad_type, "0", RuntimeEnvironment.getApplication());
        Fragment tasks = open(mainAs("tok-vikas", "3"), R.id.nav_Task);
        await(() -> text(tasks.getView(), R.id.tv_response).equals("You are Blocked Try after Sometimes"));
        assertEquals(View.GONE, tasks.getView().findViewById(R.id.llmain).getVisibility());
        assertNull(Utils.adtype(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void myAccountShowsTheLedger() throws Exception {
        Fragment account = open(mainAs("tok-asha", "1"), R.id.nav_MyAccount);
        View view = account.getView();
        await(() -> view.findViewById(R.id.llmain).getVisibility() == View.VISIBLE);
        // The total is earnings less expenses: 250 + 20 + 15 = 285, with both expenses at 0. The
        // wallet test's 235 after spending 50 follows the same sum.
        assertEquals("Rs. 250", text(view, R.id.tv_selfearning));
        assertEquals("Rs. 20", text(view, R.id.tv_downearning));
        assertEquals("Rs. 15", text(view, R.id.tv_extraearning));
        assertEquals("Rs. 0", text(view, R.id.tv_expanse_recharge));
        assertEquals("Rs. 0", text(view, R.id.tv_expanse_wallet));
        assertEquals("Rs. 285", text(view, R.id.tv_total));
    }

    @Test
    public void notificationsListTitleMessageAndDate() throws Exception {
        Fragment notifications = open(mainAs("tok-asha", "1"), R.id.nav_Notification);
        RecyclerView list = list(notifications, R.id.recyclerview_NotifiactionList);
        assertEquals(2, list.getAdapter().getItemCount());
        // The row at index 1 is the one checked, so the order of the list is part of the test.
        View row = list.getChildAt(1);
        assertEquals("Maintenance", text(row, R.id.tv_title));
        assertEquals("Recharges pause tonight from 1 to 2 AM", text(row, R.id.tv_message));
        assertEquals("2026-12-10", text(row, R.id.tv_date));
    }

    @Test
    public void personalMessagesListTheUsersOwnOrSayThereAreNone() throws Exception {
        Fragment messages = open(mainAs("tok-asha", "1"), R.id.nav_PersonalMsg);
        RecyclerView list = list(messages, R.id.recyclerview_NotifiactionList);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Your extra earning of Rs. 15 has been added", text(list.getChildAt(0), R.id.tv_message));
        // asha's one message has no title, so the title view is gone. ravi, user 2, has no
        // messages and sees the empty-history text instead.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.tv_title).getVisibility());

        Fragment none = open(mainAs("tok-ravi", "2"), R.id.nav_PersonalMsg);
        await(() -> text(none.getView(), R.id.tv_response).equals("No Persoanl Message History Found!..."));
    }

    @Test
    public void howToEarnListsVideosWithTheirImagesAndOpensOne() throws Exception {
        MainActivity main = mainAs("tok-asha", "1");
        Fragment videos = open(main, R.id.nav_HowToEarn);
        RecyclerView list = list(videos, R.id.recyclerview_NotifiactionList);
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("How to refer a friend", text(row, R.id.tv_name));
        ImageView image = row.findViewById(R.id.img_video);
        // The thumbnail arrives after the row is shown, so the test waits for a drawable before
        // checking its 160-pixel intrinsic width. Tapping the row starts an intent whose data is
        // the video URL.
        await(() -> image.getDrawable() != null);
        assertEquals(160, image.getDrawable().getIntrinsicWidth());
        row.performClick();
        assertEquals("https://example.com/videos/refer", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void repliesThatComeAfterTheUserLeftDoNotCrash() throws Exception {
        // For the blocked user, each of the six screens must end with the blocked toast. The toast
        // record is reset before each one, so each check sees only that screen's toast. The last
        // call repeats the leave with a user who is not blocked.
        MainActivity blocked = mainAs("tok-vikas", "3");
        int[] screens = {R.id.nav_Task, R.id.nav_MyAccount, R.id.nav_Notification, R.id.nav_PersonalMsg,
                R.id.nav_HowToEarn, R.id.nav_Downline};
        for (int screen : screens) {
            ShadowToast.reset();
            leaveBeforeTheReply(blocked, screen);
            assertEquals("Your account is blocked", ShadowToast.getTextOfLatestToast());
        }
        leaveBeforeTheReply(mainAs("tok-asha", "1"), R.id.nav_MyAccount); // the ledger is written after she left
    }

    /** Opens a screen and leaves it for About us once its requests have answered, before their replies show. */
    private static void leaveBeforeTheReply(MainActivity main, int navId) throws InterruptedException {
        // The screen is replaced by About us after its requests are answered, so each reply is
        // handled with its screen already gone. settle then lets those late replies run.
        openNow(main, navId);
        requestsAnswered();
        openNow(main, R.id.nav_AboutUs);
        settle();
    }
}
