package com.norlavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norlavik.Fragment.ChatRoomFragment;
import com.norlavik.utils.Constants;
import com.norlavik.utils.Preferences;
import com.norlavik.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.StubServer;

/**
 * Starts the stand-in server with its seed for each test and points the app at it. Seeded users:
 * 1 Asha (referred Ravi and the blocked Vikas), 2 Ravi (referred Meena), 3 Vikas, 4 Meena.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StubServer server;
    protected final ByteArrayOutputStream serverOutput = new ByteArrayOutputStream();

    /** AsyncTasks run one after another, as AsyncTask.execute runs them, on a thread counted here. */
    private static final ExecutorService tasks = Executors.newSingleThreadExecutor();
    private static final AtomicInteger running = new AtomicInteger();

    @Before
    public void startServer() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(command -> {
            running.incrementAndGet();
            tasks.execute(() -> {
                try {
                    command.run();
                } finally {
                    running.decrementAndGet();
                }
            });
        });
        server = new StubServer(0, "stubs/stubserver/seed.txt", new PrintStream(serverOutput, true));
        server.start();
        Constants.Url = "http://localhost:" + server.getPort();
        Preferences.setKey1(null);
        Preferences.setKey2(null);
        Preferences.setKey3(null);
        Preferences.setKey4(null);
        ChatRoomFragment.checkNotification = true; // as in a new process: no chat shows
    }

    @After
    public void stopServer() throws InterruptedException {
        settle(); // the screens' requests end here rather than in the next test
        server.stop();
    }

    /** Waits until the requests under way (AsyncTasks) have answered on the main looper. */
    protected static void settle() throws InterruptedException {
        do {
            shadowOf(Looper.getMainLooper()).idle();
            await(() -> running.get() == 0);
            shadowOf(Looper.getMainLooper()).idle();
        } while (running.get() > 0);
    }

    /** Runs the main looper until the condition holds (AsyncTasks answer on it), for 10 s at most. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** The last OTP the stand-in sent by "SMS" to the mobile number. */
    protected String lastOtp(String mobile) {
        Matcher m = Pattern.compile("SMS to " + mobile + ": your OTP is (\\d+)").matcher(serverOutput.toString());
        String otp = null;
        while (m.find()) {
            otp = m.group(1);
        }
        return otp;
    }

    /** MainActivity for a seeded user, whose token and id are stored as log-in stores them. */
    protected MainActivity mainAs(String token, String id) {
        return signedIn(token, id).setup().get();
    }

    protected ActivityController<MainActivity> signedIn(String token, String id) {
        Utils.setPref(Constants.token, token, RuntimeEnvironment.getApplication());
        Utils.setPref(Constants.id, id, RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(MainActivity.class);
    }

    /** Opens a drawer item and returns the screen it shows, once its requests have answered. */
    protected static Fragment open(MainActivity activity, int navId) throws InterruptedException {
        openNow(activity, navId);
        settle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_contentframe);
    }

    /** Opens a drawer item at once, before the replies waiting on the main looper are shown. */
    protected static void openNow(MainActivity activity, int navId) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(navId, 0);
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    /** Waits until the requests under way have answered, leaving their replies on the main looper. */
    protected static void requestsAnswered() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (running.get() > 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertEquals(0, running.get());
    }

    /** Waits for a screen's list to get its rows, and lays them out. */
    protected static RecyclerView list(Fragment screen, int id) throws InterruptedException {
        RecyclerView list = screen.getView().findViewById(id);
        await(() -> list.getAdapter() != null);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
