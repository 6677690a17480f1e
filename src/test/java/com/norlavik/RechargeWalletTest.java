/*
 * Covers the recharge and wallet transfer forms: picking an operator or wallet, sending a mobile
 * number and amount, replies shown as toasts, the history tab, and a reply that lands after the
 * activity is recreated. submit serves both screens because both use the same field and button
 * ids. emptyHistory and firstHistoryRow switch between the form and its history tab. The amounts
 * trace back to the Rs. 285 total that the ledger test reads.
 */
package com.norlavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.norlavik.Adapter.operatorAdapter;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RechargeWalletTest extends AppTestBase {

    /**
     * Fills in mobile and amount, then taps the send image; both forms use these ids.
     */
    private static void submit(View screen, String mobile, String amount) {
        ((EditText) screen.findViewById(R.id.edt_mobilenumer)).setText(mobile);
        ((EditText) screen.findViewById(R.id.edt_amount)).setText(amount);
        screen.findViewById(R.id.img_recharge).performClick();
    }

    private static void awaitToast(String text) throws InterruptedException {
        // The reply toast appears some time after the click returns, so this polls through await
        // until the latest toast is exactly this text.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens the history tab, which shows the empty text given, and goes back to the form. */
    private static void emptyHistory(View screen, String text) throws InterruptedException {
        // tv_history and tv_recharge switch between the two tabs. The form is reopened at the end
        // so that later steps find its fields.
        screen.findViewById(R.id.tv_history).performClick();
        await(() -> text(screen, R.id.tv_noreponse).equals(text));
        screen.findViewById(R.id.tv_recharge).performClick();
    }

    /** Opens the history tab and returns its first row, once the list shows in place of the empty text. */
    private static View firstHistoryRow(Fragment screen) throws InterruptedException {
        // The list must be visible and the empty text gone. A history that still shows only its
        // empty text fails here rather than returning a null row.
        screen.getView().findViewById(R.id.tv_history).performClick();
        RecyclerView history = list(screen, R.id.hisotry_list);
        assertEquals(View.VISIBLE, history.getVisibility());
        assertEquals(View.GONE, screen.getView().findViewById(R.id.tv_noreponse).getVisibility());
        return history.getChildAt(0);
    }

    /**
     * Starting from Rs. 285, the first recharge of 100 leaves 185, so the second, of 500, is
     * refused with that figure. Only the first is recorded, and the history holds one row.
     */
    @Test
    public void rechargeWithAnOperatorSpendsTheBalanceAndIsInTheHistory() throws Exception {
        Fragment recharge = open(mainAs("tok-asha", "1"), R.id.nav_Recharge);
        View view = recharge.getView();
        emptyHistory(view, "No Recharge History Found!..");
        RecyclerView operators = list(recharge, R.id.recycler_view);
        // Eleven operators are listed, and index 3 is JIO. Tapping it stores the name in the
        // adapter's static operatorName. It also gives that row's image a background, while index
        // 0 has none.
        assertEquals(11, operators.getAdapter().getItemCount());
        assertEquals("JIO", text(operators.getChildAt(3), R.id.tv_operator));
        operators.getChildAt(3).performClick();
        assertEquals("JIO", operatorAdapter.operatorName);
        list(recharge, R.id.recycler_view);
        assertNotNull(((ImageView) operators.getChildAt(3).findViewById(R.id.img_operator)).getBackground());
        assertNull(((ImageView) operators.getChildAt(0).findViewById(R.id.img_operator)).getBackground());

        submit(view, "9876543210", "100");
        awaitToast("Recharge of Rs. 100 to 9876543210 is successful");
        submit(view, "9876543210", "500");
        awaitToast("Insufficient balance: Rs. 185 left");

        View row = firstHistoryRow(recharge);
        assertEquals("9876543210", text(row, R.id.tv_mobile));
        assertEquals("JIO", text(row, R.id.tv_operator));
        assertEquals("Rs. 100", text(row, R.id.tv_amount));
        assertEquals("Success", text(row, R.id.tv_status));
        assertEquals(1, list(recharge, R.id.hisotry_list).getAdapter().getItemCount());
    }

    /**
     * The reply to the pending recharge is received before recreate but not yet shown. Recreating
     * must close the wait dialog, and the success toast must still appear afterwards.
     */
    @Test
    public void aRechargeUnderWayWhenTheScreenTurnsEndsWithItsMessage() throws Exception {
        ActivityController<MainActivity> controller = signedIn("tok-asha", "1").setup();
        Fragment recharge = open(controller.get(), R.id.nav_Recharge);
        list(recharge, R.id.recycler_view).getChildAt(3).performClick();
        submit(recharge.getView(), "9876543210", "100");
        Dialog wait = ShadowDialog.getLatestDialog();
        requestsAnswered();
        controller.recreate(); // as on rotation, before the reply shows
        assertFalse(wait.isShowing());
        awaitToast("Recharge of Rs. 100 to 9876543210 is successful");
    }

    @Test
    public void rechargeWithoutAnOperatorSendsNothing() throws Exception {
        // With no operator picked, the click only shows the Select operator toast, trailing space
        // included. The history stays empty, showing nothing was sent.
        Fragment recharge = open(mainAs("tok-asha", "1"), R.id.nav_Recharge);
        submit(recharge.getView(), "9876543210", "100");
        assertEquals("Select operator ", ShadowToast.getTextOfLatestToast());
        recharge.getView().findViewById(R.id.tv_history).performClick();
        await(() -> text(recharge.getView(), R.id.tv_noreponse).equals("No Recharge History Found!.."));
    }

    @Test
    public void walletTransferSpendsTheBalanceAndIsInTheHistory() throws Exception {
        MainActivity main = mainAs("tok-asha", "1");
        Fragment wallet = open(main, R.id.nav_Wallet);
        View view = wallet.getView();
        emptyHistory(view, "No Wallet History Found!..");
        // img_paytm picks the wallet, which the history lists as paytm; the amount field is
        // cleared after a successful transfer.
        view.findViewById(R.id.img_paytm).performClick();
        submit(view, "9123456780", "50");
        awaitToast("Wallet transfer of Rs. 50 to 9123456780 is successful");
        assertEquals("", text(view, R.id.edt_amount));

        View row = firstHistoryRow(wallet);
        assertEquals("9123456780", text(row, R.id.tv_mobile));
        assertEquals("paytm", text(row, R.id.tv_operator));
        assertEquals("Rs. 50", text(row, R.id.tv_amount));

        // My account then shows 285 − 50 = 235 as the total and Rs. 50 as wallet expense. It fills
        // in after opening, hence the wait on the total.
        View account = open(main, R.id.nav_MyAccount).getView();
        await(() -> text(account, R.id.tv_total).equals("Rs. 235"));
        assertEquals("Rs. 50", text(account, R.id.tv_expanse_wallet));
    }
}
