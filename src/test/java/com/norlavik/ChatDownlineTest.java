/*
 * Covers the chat screen, how BackgroundServices handles pushes, and the downline screen, each
 * used as a seeded signed-in user. Chat checks read ChatRoomFragment.ChatList, the static list
 * behind the chat rows. chatHas counts a message only when a row for it has a non-empty time,
 * which the server's copy carries. Pushes go straight into the service with a type, title and
 * message: "1" posts a notification that opens the notification screen, and "2" concerns the chat.
 */
package com.norlavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.norlavik.Fragment.AdvanceNetworkFragment;
import com.norlavik.Fragment.ChatRoomFragment;
import com.norlavik.Fragment.HomeFragment;
import com.norlavik.Fragment.NotificationFragment;
import com.norlavik.Services.BackgroundServices;
import com.norlavik.json.JSONParserAuth;
import com.norlavik.utils.Constants;
import com.norlavik.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ChatDownlineTest extends AppTestBase {

    private static boolean chatHas(String msg) {
        for (Map<String, String> row : ChatRoomFragment.ChatList) {
            if (row.get(Constants.msg).equals(msg) && !row.get(Constants.datetime).isEmpty()) {
                return true; // the server's copy, which has its time
            }
        }
        return false;
    }

    private static void push(String type, String title, String message) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BackgroundServices.class)
                .putExtra("type", type).putExtra(Constants.title, title).putExtra(Constants.message, message);
        // create().startCommand runs the service on the test thread, so the push is handled before
        // push returns.
        Robolectric.buildService(BackgroundServices.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void chatLoadsTheAdminsMessagesAndSendsTheUsers() throws Exception {
        Fragment chat = open(mainAs("tok-asha", "1"), R.id.nav_Chat);
        list(chat, R.id.recyclerview_NotifiactionList);
        assertTrue(chatHas("Hello Asha, how can we help you?"));
        // Rows from the admin carry user_type "1", and the user's own rows carry "2", as checked
        // below.
        assertEquals("1", ChatRoomFragment.ChatList.get(0).get(Constants.user_type));

        EditText box = chat.getView().findViewById(R.id.edt_chat);
        // Whitespace alone counts as empty: the send is refused with a toast and no row is added.
        box.setText("   ");
        chat.getView().findViewById(R.id.ivSend).performClick();
        assertEquals("Please type message", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ChatRoomFragment.ChatList.size());

        box.setText("When is my bonus paid?");
        chat.getView().findViewById(R.id.ivSend).performClick();
        await(() -> chatHas("When is my bonus paid?"));
        // The box is cleared once the message is sent.
        assertEquals("", box.getText().toString());
        assertEquals("2", ChatRoomFragment.ChatList.get(1).get(Constants.user_type));
    }

    @Test
    public void aSendThatFailsAfterTheUserLeftTheChatIsReported() throws Exception {
        MainActivity main = mainAs("tok-asha", "1");
        Fragment chat = open(main, R.id.nav_Chat);
        // The address changes only after the chat has loaded, so only the send fails.
        Constants.Url = "http://localhost:1"; // the server can't be reached
        ((EditText) chat.getView().findViewById(R.id.edt_chat)).setText("Are you there?");
        chat.getView().findViewById(R.id.ivSend).performClick();
        // requestsAnswered waits for the failed send to end without running the main looper, so
        // its reply is still queued when Home replaces the chat. settle then delivers it, and the
        // failure toast still appears.
        requestsAnswered();
        openNow(main, R.id.nav_Home);
        settle();
        assertEquals("Message Delivered not Successfully try Again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewUsersFirstMessageShowsAtOnceAndReachesTheServer() throws Exception {
        Fragment chat = open(mainAs("tok-meena", "4"), R.id.nav_Chat);
        // Seeded user 4 has no chat history, so the screen shows this text in place of rows.
        assertEquals("No Chat Room History Found!...", text(chat.getView(), R.id.tv_response));

        ((EditText) chat.getView().findViewById(R.id.edt_chat)).setText("Hello, I joined with Ravi's code");
        chat.getView().findViewById(R.id.ivSend).performClick();
        RecyclerView rows = list(chat, R.id.recyclerview_NotifiactionList);
        // The sent message shows as a row at once, before the server's reply adds its copy.
        assertEquals(1, rows.getChildCount()); // before the server answers
        await(() -> chatHas("Hello, I joined with Ravi's code"));
        assertEquals(View.VISIBLE, rows.getVisibility());
        // Once rows exist, the list shows and the empty-history text hides.
        assertEquals(View.GONE, chat.getView().findViewById(R.id.tv_response).getVisibility());
    }

    @Test
    public void chatPushWhileTheChatShowsReloadsItOnce() throws Exception {
        // The first main screen is kept through its controller, so it can be stopped after the
        // screen opened from the notification shows.
        ActivityController<MainActivity> home = signedIn("tok-asha", "1").setup();
        settle();
        push("2", "Chat", "The admin answered");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // This chat push arrives while no chat is open, so it posts a notification; its tap intent
        // opens a new main screen on the chat.
        Intent tap = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        home.pause().stop().destroy(); // a device stops the old screen after the new one shows
        list(main.getSupportFragmentManager().findFragmentById(R.id.nav_contentframe), R.id.recyclerview_NotifiactionList);
        // Cleared so the last check shows that a push arriving while the chat shows posts no
        // notification.
        manager.cancelAll();
        HashMap<String, String> params = new HashMap<>();
        params.put(Constants.msg, "Sent from my other phone");
        // Sent straight to the server as this user, outside the screen, so only a reload of the
        // chat can bring it in.
        new JSONParserAuth().makeHttpRequest(Constants.Url + Constants.chateplay, "POST", params, "tok-asha");

        push("2", "Chat", "New message");
        await(() -> chatHas("Sent from my other phone"));
        settle();
        // The admin's message and the one just sent.
        assertEquals(2, ChatRoomFragment.ChatList.size()); // one reload, no repeated rows
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void notificationPushIsPostedAndOpensItsScreen() throws Exception {
        push("1", "Offer", "Double bonus today");
        // A push of type "1" stores its type. The main screen opened from the notification reads
        // it, shows the notification screen, and then clears it.
        assertEquals("1", Utils.getPref(Constants.typeOfNotification, RuntimeEnvironment.getApplication()));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Offer", shadowOf(notification).getContentTitle().toString());

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.nav_contentframe) instanceof NotificationFragment);
        assertEquals(main.getString(R.string.Notification), main.getTitle().toString());
        assertNull(Utils.getPref(Constants.typeOfNotification, main));
    }

    @Test
    public void downlineShowsReferredMembersAndOpensTheirDownline() throws Exception {
        MainActivity main = mainAs("tok-asha", "1");
        Fragment downline = open(main, R.id.nav_Downline);
        RecyclerView members = list(downline, R.id.recyclerview);
        // Seeded user 1 referred two members: the first has one joining of its own, and the second
        // has none.
        assertEquals(2, members.getAdapter().getItemCount());
        assertEquals("Ravi Kumar", text(members.getChildAt(0), R.id.tv_name));
        assertEquals("9000000002", text(members.getChildAt(0), R.id.tv_mobile));
        assertEquals("1", text(members.getChildAt(0), R.id.tv_totaljoining));
        assertEquals("0", text(members.getChildAt(1), R.id.tv_totaljoining));

        members.getChildAt(1).performClick(); // no joinings: nothing opens
        // A member with joinings opens their downline on top, which hides the first list rather
        // than removing it.
        members.getChildAt(0).performClick();
        await(() -> main.getSupportFragmentManager().findFragmentById(R.id.nav_contentframe) instanceof AdvanceNetworkFragment);
        assertEquals(2, main.getSupportFragmentManager().getBackStackEntryCount()); // the screen, Ravi's list
        Fragment deeper = main.getSupportFragmentManager().findFragmentById(R.id.nav_contentframe);
        RecyclerView hers = list(deeper, R.id.recyclerview);
        assertEquals(1, hers.getAdapter().getItemCount());
        assertEquals("Meena Das", text(hers.getChildAt(0), R.id.tv_name));
        // Deeper lists hide the members' mobile numbers.
        assertEquals(View.GONE, hers.getChildAt(0).findViewById(R.id.tv_mobile).getVisibility());
        assertTrue(downline.isHidden());

        // Each back press pops one level: first back to the first list, which shows again, and
        // then to Home.
        main.onBackPressed();
        settle();
        assertFalse(downline.isHidden());
        assertEquals(downline, main.getSupportFragmentManager().findFragmentById(R.id.nav_contentframe));
        main.onBackPressed();
        settle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.nav_contentframe) instanceof HomeFragment);
    }
}
