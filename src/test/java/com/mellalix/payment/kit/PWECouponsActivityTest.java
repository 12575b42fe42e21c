/*
 * Runs the payment kit the way Wallet's online recharge starts it, then carries each result back
 * up the chain by hand. rechargeOnline opens Wallet, enters an amount, taps recharge and builds
 * the entry screen from the intent Wallet started for a result. It stores wallet, kitIntent and
 * entry in fields that choose, handBack and walletReceives read, so it runs first wherever those
 * helpers are used. choose taps an option and takes the option screen's intent. payThrough runs
 * the process payment screen and feeds its result to that screen, and handBack passes the screen's
 * result to the entry screen. walletReceives gives the entry screen's result to Wallet and reads
 * the dialog Wallet shows. Robolectric only records started activities, so every hop uses
 * receiveResult.
 */
package com.mellalix.payment.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.StubBackend;
import com.app.wallet.Wallet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import PWESharedPreferences.MerchentPaymentInfoHandler;
import PWESharedPreferences.PWEBankCodeHandler;
import datamodels.CouponDataModel;
import datamodels.PWEStaticDataModel;

/**
 * The kit's entry screen as Wallet's online recharge opens it, every payment option through the
 * process payment screen to the stand-in gateway (stubs/backend/gateway.py), and the result back in Wallet.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // the kit's screens as the start command draws them
public class PWECouponsActivityTest {

    private StubBackend backend;
    private JSONObject customer;
    private Wallet wallet;
    private Intent kitIntent;
    private PWECouponsActivity entry;

    @Before
    public void setUp() throws Exception {
        backend = StubBackend.start();
        // Logs in a customer with a fixed phone; the first test expects the kit to copy that phone
        // into PWEStaticDataModel.
        customer = backend.login("9876543210");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private String walletBalance() {
        return text(wallet, com.solteza.R.id.wallet_balance_tv);
    }

    /** Wallet's online recharge of the amount; the entry screen opened with Wallet's intent. */
    private void rechargeOnline(String amount) {
        wallet = Robolectric.buildActivity(Wallet.class).setup().get();
        // Wallet's balance text fills once its backend load is done; the recharge is only tapped
        // after that.
        StubBackend.idleUntil(() -> walletBalance().length() > 0);
        ((EditText) wallet.findViewById(com.solteza.R.id.wallet_amount_edt)).setText(amount);
        wallet.findViewById(com.solteza.R.id.recharge_online_btn).performClick();
        // peek waits without consuming the recorded start; the next line then takes it off the
        // queue.
        StubBackend.idleUntil(() -> shadowOf(wallet).peekNextStartedActivityForResult() != null);
        kitIntent = shadowOf(wallet).getNextStartedActivityForResult().intent;
        entry = Robolectric.buildActivity(PWECouponsActivity.class, kitIntent).setup().get();
        // The entry screen loads its options asynchronously, so the helper returns only once at
        // least one option is listed.
        StubBackend.idleUntil(() -> options().getAdapter().getCount() > 0);
    }

    private ListView options() {
        return entry.findViewById(R.id.pwe_list_payment_options);
    }

    /** Taps the option with the title; returns the started screen's intent. */
    private Intent choose(String title) {
        ListView list = options();
        // Adapter items are the option titles as strings. The first match is clicked through a
        // freshly built row view, with its position used as both position and id.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).equals(title)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                // Takes the start the click recorded, so each call consumes one started-for-result
                // intent.
                return shadowOf(entry).getNextStartedActivityForResult().intent;
            }
        }
        throw new AssertionError("no option " + title);
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen's process payment screen posts its page to the gateway; its result goes back through the screen and the entry screen. */
    private Intent payThrough(Activity screen, Intent screenIntent) throws Exception {
        // The option screen must have asked for PWEProcessPaymentActivity for a result; the intent
        // is kept to match the result to that request.
        Intent ppIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(PWEProcessPaymentActivity.class.getName(), ppIntent.getComponent().getClassName());
        PWEProcessPaymentActivity pp = open(PWEProcessPaymentActivity.class, ppIntent);
        // Once the page is submitted, the process payment screen must already be finishing with
        // its result set.
        PaymentPage.submit(pp);
        assertTrue(pp.isFinishing());
        // Delivers that code and intent to the option screen as the answer to ppIntent, which is
        // what makes the option screen finish.
        shadowOf(screen).receiveResult(ppIntent, shadowOf(pp).getResultCode(), shadowOf(pp).getResultIntent());
        return handBack(screen, screenIntent);
    }

    /** The finished screen's result to the entry screen, which hands it on unchanged. */
    private Intent handBack(Activity screen, Intent screenIntent) {
        assertTrue(screen.isFinishing());
        // The entry screen receives the option screen's result as the answer to screenIntent and
        // must finish with the same code and intent, so Wallet sees what the option screen set.
        shadowOf(entry).receiveResult(screenIntent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertTrue(entry.isFinishing());
        assertEquals(shadowOf(screen).getResultCode(), shadowOf(entry).getResultCode());
        assertEquals(shadowOf(screen).getResultIntent(), shadowOf(entry).getResultIntent());
        return shadowOf(entry).getResultIntent();
    }

    /** The kit's result given to Wallet; the message of the dialog Wallet shows for it. */
    private String walletReceives(Intent result) {
        // The dialog already showing is remembered so that it is not taken for Wallet's answer.
        Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(wallet).receiveResult(kitIntent, shadowOf(entry).getResultCode(), result);
        // Waits for a new, showing dialog that is not a ProgressDialog, skipping any progress
        // dialog shown while Wallet is still working.
        StubBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void entryScreenListsTheGatewaysOptionsStoresTheDetailsAndStartsTheChosenScreen() throws Exception {
        rechargeOnline("200");
        ListView list = options();
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) titles.add((String) list.getAdapter().getItem(i));
        // All seven options, in this order, read from the adapter items.
        assertEquals(Arrays.asList("Credit Card", "Debit Card", "Saved Cards", "Net Banking", "Wallets", "Debit Card with ATM PIN", "Ola Money"), titles);
        // The entry screen shows the amount with two decimals: 200 becomes "200.00".
        assertEquals("Amount \u20b9 200.00", text(entry, R.id.pwe_text_coupons_amount));
        assertEquals(View.VISIBLE, entry.findViewById(R.id.linear_test_notification_holder).getVisibility());
        // A new handler reads what the entry screen stored in shared preferences: the access key
        // from Wallet's intent, the amount as "200.00", three cancellation reasons, and bank codes
        // that include "Pocket Wallet".
        MerchentPaymentInfoHandler info = new MerchentPaymentInfoHandler(entry);
        assertEquals(kitIntent.getStringExtra("access_key"), info.getMerchantAccessKey());
        assertEquals("200.00", info.getMerchantAmount());
        assertEquals(3, new JSONArray(info.getCancellationReasons()).length());
        assertTrue(new PWEBankCodeHandler(entry).getBankCodeString().contains("Pocket Wallet"));
        assertEquals("9876543210", PWEStaticDataModel.CUSTOMER_PHONE);

        // a coupon picked and its details
        ListView coupons = entry.findViewById(R.id.pwe_list_coupons);
        // Row 0 of the coupon list, built fresh. Its check box marks it chosen, and its details
        // link starts PWECouponsDetailActivity with the coupon as a serializable extra.
        View first = coupons.getAdapter().getView(0, null, coupons);
        assertEquals("Fresh Farms", ((TextView) first.findViewById(R.id.pwe_text_coupon_brand)).getText().toString());
        first.findViewById(R.id.pwe_check_coupon).performClick();
        first.findViewById(R.id.pwe_text_coupon_details).performClick();
        Intent detail = shadowOf(entry).getNextStartedActivityForResult().intent;
        CouponDataModel coupon = (CouponDataModel) detail.getSerializableExtra("selectedCoupon");
        PWECouponsDetailActivity d = open(PWECouponsDetailActivity.class, detail);
        assertEquals("10% off your next fruit basket", text(d, R.id.text_coup_offer_titile));
        // The coupon image location is an absolute address on the backend's base, not a bare path.
        assertEquals(backend.base + "/pay/img/fresh_farms.png", coupon.coupon_image_location);

        Intent cc = choose("Credit Card");
        assertEquals(PWECreditCardActivity.class.getName(), cc.getComponent().getClassName());
        // The checked coupon's id travels in selectedCouponIdList, and saved_card_flag 1 makes the
        // save-card option visible on the card screen.
        assertEquals(Arrays.asList("C101"), cc.getStringArrayListExtra("selectedCouponIdList"));
        assertEquals(1, cc.getIntExtra("saved_card_flag", 0));
        assertEquals(View.VISIBLE, open(PWECreditCardActivity.class, cc).findViewById(R.id.linear_check_save_card_holder).getVisibility());

        // back on the card screen: the options again, same transaction; back on the entry screen: cancelled
        shadowOf(entry).receiveResult(cc, Activity.RESULT_CANCELED, new Intent().putExtra("result", "back_pressed"));
        // A cancelled result from an option screen leaves the entry screen open, so another option
        // can be picked for the same transaction.
        assertTrue(!entry.isFinishing());
        assertEquals(PWEDebitCardActivity.class.getName(), choose("Debit Card").getComponent().getClassName());
        // Backing out of the entry screen itself ends the kit with "back_pressed", which Wallet
        // reports as a cancelled transaction.
        entry.onBackPressed();
        assertEquals("back_pressed", shadowOf(entry).getResultIntent().getStringExtra("result"));
        assertEquals("The transaction was cancelled. Your wallet is not charged.", walletReceives(shadowOf(entry).getResultIntent()));
    }

    @Test
    public void aClosedTransactionEndsTheKitWithTheGatewaysMessage() throws Exception {
        // Creates a transaction directly on the backend, then marks it failure in pay_txn so it is
        // already closed when the kit opens.
        JSONObject txn = backend.call("/site/payment/create-transaction", new JSONObject().put("customer_id", customer.getString("customer_id"))
                .put("amount", "50").put("paykey", "k").toString(), customer.getString("auth_key")).getJSONObject("data");
        backend.sql("UPDATE pay_txn SET status='failure' WHERE access_key=?", txn.getString("access_key"));
        // A hand-made kit intent with the extras the entry screen reads, so this test needs no
        // Wallet activity.
        kitIntent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PWECouponsActivity.class).putExtra("access_key", txn.getString("access_key"))
                .putExtra("txnid", txn.getString("txnid")).putExtra("amount", "50.00").putExtra("pay_mode", "test");
        entry = open(PWECouponsActivity.class, kitIntent);
        // The entry screen learns the status asynchronously and answers with an alert instead of
        // listing options.
        StubBackend.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This transaction is already closed", shadowOf(dialog).getMessage().toString());
        assertEquals(0, options().getAdapter().getCount());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button's handler runs on the main looper; idling it lets the entry screen finish
        // with "trxn_not_allowed".
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(entry.isFinishing());
        assertEquals("trxn_not_allowed", shadowOf(entry).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void creditCardPaymentEndsInWalletUnpaidAsFailedAndPaidAsCredited() throws Exception {
        // Two passes on one backend: first with the gateway's default outcome, then after a
        // gateway_mode row with paid 1 is inserted, which the second pass expects to make the
        // payment succeed. Each pass runs its own recharge and reads its own kitIntent.
        for (boolean paid : new boolean[]{false, true}) {
            if (paid) backend.sql("INSERT INTO gateway_mode(paid) VALUES(1)");
            rechargeOnline("200");
            Intent ccIntent = choose("Credit Card");
            PWECreditCardActivity cc = open(PWECreditCardActivity.class, ccIntent);
            ((EditText) cc.findViewById(R.id.edit_card_number)).setText("4111111111111111");
            ((EditText) cc.findViewById(R.id.edit_name_on_card)).setText("Asha Rao");
            ((android.widget.Spinner) cc.findViewById(R.id.spin_deb_exp_month)).setSelection(12);
            ((android.widget.Spinner) cc.findViewById(R.id.spin_deb_exp_yr)).setSelection(3);
            ((EditText) cc.findViewById(R.id.edit_cvv_number)).setText("123");
            // The card number passes the checks, and the expiry is chosen by spinner position;
            // proceed starts the process payment screen.
            cc.findViewById(R.id.button_proceed_for_payment).performClick();
            Intent result = payThrough(cc, ccIntent);

            // The gateway's answer comes back as a JSON string in payment_response and must name
            // the txnid that Wallet's intent carried.
            JSONObject response = new JSONObject(result.getStringExtra("payment_response"));
            assertEquals(kitIntent.getStringExtra("txnid"), response.getString("txnid"));
            // The transaction row records its status and the option the card screen sent.
            JSONArray row = backend.sql("SELECT status, payment_option FROM pay_txn WHERE txnid=?", kitIntent.getStringExtra("txnid")).getJSONArray(0);
            assertEquals("creditcardview", row.getString(1));
            if (!paid) {
                assertEquals(Activity.RESULT_CANCELED, shadowOf(entry).getResultCode());
                assertEquals("payment_failed", result.getStringExtra("result"));
                assertEquals("failure", row.getString(0));
                assertEquals("The payment was not completed. Your wallet is not recharged.", walletReceives(result));
                // A failed payment writes no wallet row.
                assertEquals(0, backend.sql("SELECT * FROM wallet").length());
            } else {
                assertEquals(Activity.RESULT_OK, shadowOf(entry).getResultCode());
                assertEquals("payment_successfull", result.getStringExtra("result"));
                assertEquals("success", row.getString(0));
                assertEquals("Wallet recharged successfully", walletReceives(result));
                // The failed pass left no wallet rows, so after success the 200 paid is the whole
                // balance Wallet reloads.
                StubBackend.idleUntil(() -> walletBalance().equals("\u20B9 200"));
            }
        }
    }

    @Test
    public void everyOtherOptionReachesTheGatewayWithItsOwnPaymentOption() throws Exception {
        // Gives the logged-in customer one saved card, so the Saved Cards screen has a row to
        // pick.
        backend.sql("INSERT INTO saved_card(customer_id, saved_card_number, card_type) VALUES(?, 'XXXX-XXXX-XXXX-1111', 'visa')", customer.getString("customer_id"));
        // Pairs each option title with the payment_option value its transaction row must record.
        String[][] cases = {{"Net Banking", "netbankingview"}, {"Wallets", "cashcardview"}, {"Debit Card with ATM PIN", "debitatmview"},
                {"Ola Money", "olaview"}, {"Saved Cards", "savedcardview"}};
        for (String[] c : cases) {
            // Each case runs a fresh recharge of 150. No gateway_mode row is inserted, so every
            // payment is expected to fail.
            rechargeOnline("150");
            Intent screenIntent = choose(c[0]);
            Activity screen;
            // Each branch does the least input its screen needs before it starts the process
            // payment screen.
            switch (c[1]) {
                case "netbankingview":
                    screen = open(PWENetBankingActivity.class, screenIntent);
                    android.widget.GridView grid = screen.findViewById(R.id.popular_banks_grid);
                    grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
                    screen.findViewById(R.id.button_proceed_for_payment).performClick();
                    break;
                case "cashcardview":
                    screen = open(PWEWalletActivity.class, screenIntent);
                    ListView wallets = screen.findViewById(R.id.list_cash_card);
                    // The row at position 1 is built fresh and clicked directly to select that
                    // wallet.
                    wallets.getAdapter().getView(1, null, wallets).performClick();
                    screen.findViewById(R.id.button_proceed_for_payment).performClick();
                    break;
                case "debitatmview":
                    screen = open(PWEDebitAtmPin.class, screenIntent);
                    ListView banks = screen.findViewById(R.id.list_atm_debit_pin_banks);
                    // Picking a bank in this list starts the payment at once, with no proceed tap.
                    banks.performItemClick(banks.getAdapter().getView(0, null, banks), 0, 0);
                    break;
                case "olaview":
                    Activity ola = open(PWEOlaActivity.class, screenIntent);
                    // Proceed becomes visible only after the Ola screen's asynchronous load, so
                    // the test waits for it.
                    StubBackend.idleUntil(() -> ola.findViewById(R.id.button_proceed_for_payment).getVisibility() == View.VISIBLE);
                    ola.findViewById(R.id.button_proceed_for_payment).performClick();
                    screen = ola;
                    break;
                default:
                    screen = open(SavedCardActivity.class, screenIntent);
                    RecyclerView cards = screen.findViewById(R.id.rvCards);
                    // RecyclerView creates view holders only after measure and layout; without
                    // them findViewHolderForAdapterPosition returns null.
                    cards.measure(0, 0);
                    cards.layout(0, 0, 1000, 2000);
                    cards.findViewHolderForAdapterPosition(0).itemView.performClick();
                    ((EditText) screen.findViewById(R.id.selected_edit_cvv_number)).setText("123");
                    screen.findViewById(R.id.button_proceed_for_payment).performClick();
            }
            Intent result = payThrough(screen, screenIntent);
            // The option title is the assertion message, so a failure names its case.
            assertEquals(c[0], "payment_failed", result.getStringExtra("result"));
            JSONArray row = backend.sql("SELECT status, payment_option FROM pay_txn WHERE txnid=?", kitIntent.getStringExtra("txnid")).getJSONArray(0);
            assertEquals(c[0], "failure", row.getString(0));
            assertEquals(c[0], c[1], row.getString(1));
        }
    }

    @Test
    public void sessionTimerRunningOutEndsThePaymentScreenWithTimeout() throws Exception {
        rechargeOnline("200");
        Intent nbIntent = choose("Net Banking");
        PWENetBankingActivity nb = open(PWENetBankingActivity.class, nbIntent);
        // 9 min 30 s of main-looper time runs the session countdown down to 0 min 30 s in the
        // static fields, and the screen is still open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9).plusSeconds(30));
        assertEquals(0, PWEStaticDataModel.TXN_SESSION_UPDATED_MINUTES);
        assertEquals(30, PWEStaticDataModel.TXN_SESSION_UPDATED_SECONDS);
        assertTrue(!nb.isFinishing());
        // 31 more seconds pass the end of the countdown, so the net banking screen finishes by
        // itself with "txn_session_timeout". That result goes to the entry screen and then to
        // Wallet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        Intent result = handBack(nb, nbIntent);
        assertEquals("txn_session_timeout", result.getStringExtra("result"));
        assertEquals("The transaction session timed out. Your wallet is not recharged.", walletReceives(result));
    }
}
