/*
 * Drives the account screens through registration, log-in, password reset and log-out against the
 * seeded server that AppTestBase starts for each test. Each test builds an activity with
 * Robolectric, types into its fields and clicks. It then waits with await or nextDialog, because
 * requests run as AsyncTasks whose replies reach the screen only while the main looper runs. OTPs
 * come from what the server logged as sent by SMS, so lastOtp is read only after the screen says
 * one was sent.
 */
package com.norlavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norlavik.Activity.ForgetPassword;
import com.norlavik.Activity.LoginActivity;
import com.norlavik.Activity.RegistrationActivity;
import com.norlavik.json.JSONParserAuth;
import com.norlavik.utils.Constants;
import com.norlavik.utils.Utils;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Waits for an app dialog (not a progress one) other than the one given, and returns it. */
    private static Dialog nextDialog(Dialog before) throws InterruptedException {
        // Requiring a dialog other than before keeps a dialog that is already showing from ending
        // the wait at once, so callers pass the last dialog they saw. With null, any showing
        // AlertDialog ends the wait, and after 10 s await fails the test.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Only submits the code; the answer comes as a new dialog, which callers wait for with
     * nextDialog.
     */
    private static void enterOtp(Dialog dialog, String otp) {
        ((EditText) dialog.findViewById(R.id.et_otp)).setText(otp);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Returns as soon as the button is clicked, before the server answers, so callers wait for the
     * result themselves.
     */
    private LoginActivity logIn(String mobile, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edt_mobile, mobile);
        type(login, R.id.edt_pwd, password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** The registration form, filled but for the referral code. */
    private static RegistrationActivity registration(String name, String mobile, String password) {
        RegistrationActivity reg = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        type(reg, R.id.edt_username, name);
        type(reg, R.id.edt_mobile, mobile);
        type(reg, R.id.edt_pwd, password);
        type(reg, R.id.edt_cpwd, password);
        return reg;
    }

    @Test
    public void registerWithReferralCodeAndOtpThenLogIn() throws Exception {
        RegistrationActivity reg = registration("Neha Singh", "9000000009", "neha@123");
        // Taken before the first click, so nextDialog skips the dialog that setup left as the
        // latest.
        Dialog playServices = ShadowDialog.getLatestDialog();
        reg.findViewById(R.id.btn_reg).performClick();
        // An empty referral code is refused by the form before any request, with that field
        // marked. No error on the name field shows the other filled fields passed.
        assertEquals("Please Enter Referal code", ((EditText) reg.findViewById(R.id.edt_refralCode)).getError());
        assertNull(((EditText) reg.findViewById(R.id.edt_username)).getError());

        type(reg, R.id.edt_refralCode, "ASHA1");
        reg.findViewById(R.id.btn_reg).performClick();
        Dialog otpDialog = nextDialog(playServices);
        String otp = lastOtp("9000000009");
        assertEquals("OTP sent to 9000000009", message(otpDialog));

        // Any code other than the real one: 111111, unless that is the real OTP, and then 222222.
        enterOtp(otpDialog, otp.equals("111111") ? "222222" : "111111");
        Dialog again = nextDialog(otpDialog);
        assertEquals("Wrong OTP, please try again", message(again));

        String url = Constants.Url;
        // Port 1 on this host refuses the connection, so the right OTP fails in transit and the
        // app shows its general failure dialog. The saved address is restored before the next try.
        Constants.Url = "http://localhost:1"; // the server can't be reached
        enterOtp(again, otp);
        Dialog retry = nextDialog(again);
        assertEquals("Something goes Wrong!..Or Check Your Internet Connection", message(retry));

        Constants.Url = url;
        enterOtp(retry, otp);
        // The registration screen finishes only on success, and then opens log-in.
        await(reg::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Registration complete, please log in", ShadowToast.getTextOfLatestToast());

        // the referrer gained a joining: the new member is in her downline
        HashMap<String, String> params = new HashMap<>();
        params.put(Constants.user_id, "1");
        // Asks the server directly, with the seeded token of user 1, whose referral code was used.
        JSONObject downline = new JSONParserAuth().makeHttpRequest(Constants.Url + Constants.getDownline, "POST", params, "tok-asha");
        assertTrue(downline.getString(Constants.data).contains("Neha Singh"));

        LoginActivity login = logIn("9000000009", "neha@123");
        await(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // Log-in stores the referral code that the server assigned to the new member, along with a
        // token.
        assertEquals("NEHA5", Utils.getPref(Constants.referral_code, login));
        assertNotNull(Utils.getPref(Constants.token, login));
    }

    @Test
    public void registrationRefusalsShowTheServersMessage() throws Exception {
        RegistrationActivity reg = registration("Ravi Again", "9000000002", "x");
        Dialog playServices = ShadowDialog.getLatestDialog();
        type(reg, R.id.edt_refralCode, "ASHA1");
        reg.findViewById(R.id.btn_reg).performClick();
        assertEquals("Mobile number 9000000002 is already registered", message(nextDialog(playServices)));
        // A refused registration sends no OTP, so none is logged for the number.
        assertNull(lastOtp("9000000002"));
    }

    @Test
    public void logInMarksEmptyFieldsAndShowsAWrongPassword() throws Exception {
        // With both fields empty, the mobile field is marked and no request is sent, so nothing is
        // awaited.
        LoginActivity login = logIn("", "");
        assertEquals("Please Enter Mobile Number", ((EditText) login.findViewById(R.id.edt_mobile)).getError());

        Dialog before = ShadowDialog.getLatestDialog();
        login = logIn("9000000001", "wrong");
        assertEquals("Wrong mobile number or password", message(nextDialog(before)));
        // A failed log-in keeps the screen open and stores no token.
        assertFalse(login.isFinishing());
        assertNull(Utils.getPref(Constants.token, login));

        // getNextStartedActivity hands out the started intents one at a time and in order, so each
        // check sees the screen its own click opened.
        login.findViewById(R.id.tv_forget).performClick();
        assertEquals(ForgetPassword.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        login.findViewById(R.id.tv_register).performClick();
        assertEquals(RegistrationActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resetPasswordWithOtp() throws Exception {
        ForgetPassword reset = Robolectric.buildActivity(ForgetPassword.class).setup().get();
        type(reset, R.id.etMobile, "9000000099");
        reset.findViewById(R.id.btnSubmit).performClick();
        // No dialog was taken earlier in this test, so null lets the first showing one through.
        assertEquals("Mobile number 9000000099 is not registered", message(nextDialog(null)));

        type(reset, R.id.etMobile, "9000000002");
        reset.findViewById(R.id.btnSubmit).performClick();
        // For a known number, the screen swaps the mobile section for the OTP and new-password
        // section, and the same submit button sends the second step.
        await(() -> reset.findViewById(R.id.llOtp).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, reset.findViewById(R.id.llmobile).getVisibility());
        type(reset, R.id.etOtp, lastOtp("9000000002"));
        type(reset, R.id.etPwd, "ravi@456");
        type(reset, R.id.etConPwd, "ravi@456");
        reset.findViewById(R.id.btnSubmit).performClick();
        await(reset::isFinishing);

        Dialog before = ShadowDialog.getLatestDialog();
        // After the reset, the seeded password is refused and the new one is accepted.
        LoginActivity old = logIn("9000000002", "ravi@123");
        assertEquals("Wrong mobile number or password", message(nextDialog(before)));
        assertFalse(old.isFinishing());
        LoginActivity login = logIn("9000000002", "ravi@456");
        await(login::isFinishing);
    }

    @Test
    public void logOutFromTheDrawerClearsTheSession() throws Exception {
        MainActivity main = mainAs("tok-asha", "1");
        // open runs the drawer item and waits for its requests to settle.
        open(main, R.id.nav_LogOut);
        assertNull(Utils.getPref(Constants.token, main));
        assertNull(Utils.getPref(Constants.id, main));
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
