/*
 * Tests each payment kit screen on its own, against a backend started for each test. Each screen
 * is started with a hand-built intent and with the shared preferences setUp writes as the entry
 * screen would. setUp creates a 200 transaction and stores its access key, id, amount, card type
 * patterns, two cancellation reasons and the reasons flag through MerchentPaymentInfoHandler.
 * Tests that need saved cards, bank codes, surcharges or discount codes add them through the same
 * handler before building a screen. Results are read from each screen's shadow instead of being
 * passed on.
 */
package com.mellalix.payment.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.text.InputFilter;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.StubBackend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;

import PWESharedPreferences.MerchentPaymentInfoHandler;
import datamodels.CouponDataModel;

/**
 * The payment kit's screens, started as its entry screen starts them, with the prefs filled as the
 * entry screen fills them, against the stand-in gateway (stubs/backend/gateway.py).
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentKitTest {

    /**
     * Patterns matched against the typed number: visa starts with 4, amex with 34 or 37, master
     * with 51 to 55. Each pattern needs at least seven digits in all, and the image paths are
     * relative.
     */
    private static final String CARD_TYPES = "[{\"card_type\":\"visa\",\"card_reg_exp\":\"^4[0-9]{6,}$\",\"card_type_image\":\"/img/visa.png\"},"
            + "{\"card_type\":\"amex\",\"card_reg_exp\":\"^3[47][0-9]{5,}$\",\"card_type_image\":\"/img/amex.png\"},"
            + "{\"card_type\":\"master\",\"card_reg_exp\":\"^5[1-5][0-9]{5,}$\",\"card_type_image\":\"/img/master.png\"}]";

    private StubBackend backend;
    /**
     * Writes the preferences the screens read, so values set here before buildActivity shape the
     * next screen built.
     */
    private MerchentPaymentInfoHandler info;
    private String accessKey;

    @Before
    public void setUp() throws Exception {
        backend = StubBackend.start();
        JSONObject customer = backend.login("9876543210");
        // Created on the backend so the access key and txn id the screens send match a real
        // pay_txn row.
        JSONObject txn = backend.call("/site/payment/create-transaction", new JSONObject().put("customer_id", customer.getString("customer_id"))
                .put("amount", "200").put("paykey", "k").toString(), customer.getString("auth_key")).getJSONObject("data");
        accessKey = txn.getString("access_key");
        // what the entry screen stores for the transaction
        info = new MerchentPaymentInfoHandler(RuntimeEnvironment.getApplication());
        info.setPaymentMode("test");
        info.setMerchantAccessKey(accessKey);
        info.setMerchantTxnId(txn.getString("txnid"));
        info.setMerchantAmount(txn.getString("amount"));
        info.setCardTypeExpressions(CARD_TYPES);
        info.setCancellationReasons("[\"Changed my mind\",\"Amount is wrong\"]");
        info.setIsCReasonEabled(1);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Every screen gets an empty coupon id list and saved_card_flag 1.
     */
    private Intent kitIntent(Class<?> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putStringArrayListExtra("selectedCouponIdList", new ArrayList<>());
        intent.putExtra("saved_card_flag", 1);
        return intent;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void selectExpiry(Activity a, int month, int year) {
        ((Spinner) a.findViewById(R.id.spin_deb_exp_month)).setSelection(month);
        Spinner years = a.findViewById(R.id.spin_deb_exp_yr);
        // The year position is the offset from this year plus one: two years ahead gives position
        // 3. The month is used as a position unchanged.
        years.setSelection(year - Calendar.getInstance().get(Calendar.YEAR) + 1);
    }

    private static int maxLength(EditText edit) {
        // Returns the max of the first LengthFilter on the field, or -1 when there is none.
        for (InputFilter f : edit.getFilters()) if (f instanceof InputFilter.LengthFilter) return ((InputFilter.LengthFilter) f).getMax();
        return -1;
    }

    @Test
    public void everyKitScreenOpensWithItsViewsBound() {
        // Saved cards and bank codes are stored first so the saved card, net banking, wallet and
        // ATM PIN screens have data to bind.
        info.setSavedCards("[{\"saved_card_id\":7,\"saved_card_number\":\"XXXX-XXXX-XXXX-1111\",\"card_type\":\"visa\"}]");
        fillBankCodes();
        Class<?>[] screens = {PWECreditCardActivity.class, PWEDebitCardActivity.class, SavedCardActivity.class, PWENetBankingActivity.class,
                PWEWalletActivity.class, PWEDebitAtmPin.class, PWEOlaActivity.class};
        for (Class<?> screen : screens) {
            // Each screen must have a proceed button and show the test-mode banner for mode
            // "test". It must also show the stored "200" as " ₹ 200.0".
            Activity a = Robolectric.buildActivity((Class<Activity>) screen, kitIntent(screen)).setup().get();
            assertNotNull(screen.getSimpleName(), a.findViewById(R.id.button_proceed_for_payment));
            assertEquals(screen.getSimpleName(), View.VISIBLE, a.findViewById(R.id.linear_test_notification_holder).getVisibility());
            assertEquals(screen.getSimpleName(), " \u20b9 200.0", text(a, R.id.text_total_payment_amount));
        }
        PWEOlaActivity ola = Robolectric.buildActivity(PWEOlaActivity.class, kitIntent(PWEOlaActivity.class)).setup().get();
        // The Ola message arrives from the backend after creation; proceed is visible once it has.
        StubBackend.idleUntil(() -> text(ola, R.id.text_ola_message).length() > 0);
        assertEquals("You can pay with Ola Money", text(ola, R.id.text_ola_message));
        assertEquals(View.VISIBLE, ola.findViewById(R.id.button_proceed_for_payment).getVisibility());

        CouponDataModel coupon = new CouponDataModel();
        coupon.coupon_brand = "Fresh Farms";
        coupon.coupon_offer_title = "10% off";
        coupon.coupon_image_name = "fresh.png";
        coupon.coupon_image_location = backend.base + "/pay/img/fresh.png";
        // The coupon detail screen gets a hand-built coupon through the serializable
        // "selectedCoupon" extra.
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), PWECouponsDetailActivity.class).putExtra("selectedCoupon", coupon);
        Activity d = Robolectric.buildActivity(PWECouponsDetailActivity.class, detail).setup().get();
        assertEquals("Fresh Farms", text(d, R.id.text_coupon_brandname));

        Intent pay = new Intent(RuntimeEnvironment.getApplication(), PWEProcessPaymentActivity.class)
                .putExtra("access_key", accessKey).putExtra("paymentoption", "netbankingview");
        Activity p = Robolectric.buildActivity(PWEProcessPaymentActivity.class, pay).setup().get();
        android.webkit.WebView web = p.findViewById(R.id.webview_process_payment);
        // The process payment screen loads its page as data, not from a URL, and registers the
        // PwePayStatus JavaScript interface on the web view.
        assertTrue(shadowOf(web).getLastLoadData().data.contains("app.getPweAction()"));   // the asset page
        assertNotNull(shadowOf(web).getJavascriptInterface("PwePayStatus"));
    }

    @Test
    public void aBankPageWithAnInvalidCertificateIsNeverShownWhicheverButtonIsTapped() {
        Intent pay = new Intent(RuntimeEnvironment.getApplication(), PWEProcessPaymentActivity.class)
                .putExtra("access_key", accessKey).putExtra("paymentoption", "netbankingview");
        Activity p = Robolectric.buildActivity(PWEProcessPaymentActivity.class, pay).setup().get();
        WebView web = p.findViewById(R.id.webview_process_payment);
        StringBuilder calls = new StringBuilder();
        // Records which of proceed and cancel the screen's WebViewClient calls.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override public void proceed() { calls.append("proceed "); }
            @Override public void cancel() { calls.append("cancel "); }
        };
        // Hands the screen's client an expired-certificate error for a bank page, which makes it
        // show an alert.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, handler, new SslError(SslError.SSL_EXPIRED, (SslCertificate) null, "https://bank.example/acs"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();   // "continue"
        shadowOf(Looper.getMainLooper()).idle();
        // After the positive button and a looper idle, cancel has been called once and proceed
        // never.
        assertEquals("cancel ", calls.toString());
    }

    /** Stores the bank codes as the entry screen does. */
    private static void fillBankCodes() {
            // Two net banking banks (one major, one other), one cash card wallet and one debit
            // card bank, so each screen that lists banks has data.
            new PWESharedPreferences.PWEBankCodeHandler(RuntimeEnvironment.getApplication()).setBankCodeString("["
                    + "{\"category\":\"Net Banking\",\"bank_name\":\"First Bank\",\"bank_id\":\"FB\",\"image\":\"/img/fb.png\",\"bank_code\":\"FB01\",\"eb_category\":\"major\"},"
                    + "{\"category\":\"Net Banking\",\"bank_name\":\"Small Bank\",\"bank_id\":\"SB\",\"image\":\"/img/sb.png\",\"bank_code\":\"SB01\",\"eb_category\":\"other\"},"
                    + "{\"category\":\"Cash Card\",\"bank_name\":\"Pocket Wallet\",\"bank_id\":\"PW\",\"image\":\"/img/pw.png\",\"bank_code\":\"PW01\",\"eb_category\":\"\"},"
                    + "{\"category\":\"Debit Card\",\"bank_name\":\"Pin Bank\",\"bank_id\":\"PB\",\"image\":\"/img/pb.png\",\"bank_code\":\"PB01\",\"eb_category\":\"\"}]");
    }

    @Test
    public void cardNumberChecksLuhnTypeAndCvvLength() throws Exception {
        PWECreditCardActivity cc = Robolectric.buildActivity(PWECreditCardActivity.class, kitIntent(PWECreditCardActivity.class)).setup().get();
        EditText cvv = cc.findViewById(R.id.edit_cvv_number);

        // A valid amex number, matched by the amex pattern, raises the CVV limit to 4.
        type(cc, R.id.edit_card_number, "378282246310005");
        assertEquals(4, maxLength(cvv));
        // The leading 4 matches the visa pattern even though the number fails Luhn, so the limit
        // drops back to 3. The Luhn failure only shows when proceed is tapped.
        type(cc, R.id.edit_card_number, "4111111111111112");   // fails the Luhn rule
        assertEquals(3, maxLength(cvv));
        type(cc, R.id.edit_name_on_card, "Asha Rao");
        selectExpiry(cc, 12, Calendar.getInstance().get(Calendar.YEAR) + 2);
        type(cc, R.id.edit_cvv_number, "123");
        cc.findViewById(R.id.button_proceed_for_payment).performClick();
        assertEquals("Invalid Card Number", text(cc, R.id.text_card_no_error));
        // Invalid input starts no activity.
        assertNull(shadowOf(cc).getNextStartedActivity());

        type(cc, R.id.edit_card_number, "4111111111111111");
        // A two-digit CVV is rejected for a visa card.
        type(cc, R.id.edit_cvv_number, "12");
        cc.findViewById(R.id.button_proceed_for_payment).performClick();
        assertEquals("Invalid CVV number", text(cc, R.id.text_cvv_error));
        assertNull(shadowOf(cc).getNextStartedActivity());

        type(cc, R.id.edit_cvv_number, "123");
        cc.findViewById(R.id.button_proceed_for_payment).performClick();
        // With every field valid, the screen starts the process payment screen with the card type,
        // its option name and setUp's access key.
        Intent started = shadowOf(cc).getNextStartedActivity();
        assertEquals(PWEProcessPaymentActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("visa", started.getStringExtra("cardType"));
        assertEquals("creditcardview", started.getStringExtra("paymentoption"));
        assertEquals(accessKey, started.getStringExtra("access_key"));
        // RSA-encrypted with the gateway's 2048-bit key: 256 bytes, never the plain number
        assertEquals(256, android.util.Base64.decode(started.getStringExtra("card_num"), 0).length);
        // The card number and CVV extras differ.
        assertNotEquals(started.getStringExtra("card_num"), started.getStringExtra("cvv"));
    }

    @Test
    public void amountsWithSurchargeAndCoupon() throws Exception {
        PWECreditCardActivity plain = Robolectric.buildActivity(PWECreditCardActivity.class, kitIntent(PWECreditCardActivity.class)).setup().get();
        // With no surcharge stored, the payable amount is the plain 200 and the fee line is
        // hidden.
        assertEquals(" \u20b9 200.0", text(plain, R.id.text_payble_amt_pay_options));
        assertEquals(View.GONE, plain.findViewById(R.id.txt_conv_fee).getVisibility());

        info.setIsCustomerSurcharge(1);
        // Fees are percentages by mode. On 200, credit card's 2 gives 4 and a total of 204; saved
        // card's 1 gives 2 and a total of 202.
        info.setCustomerSurchargeDetails("{\"creditcard\":2,\"savedcard\":1}");
        info.setIsDiscountCouponEnabled(true);
        info.setDiscountCodes("[{\"code\":\"SAVE10\",\"title\":\"10% off\",\"discount_type\":\"percent\",\"discount_value\":\"10\",\"payment_modes\":[\"creditcardview\"]},"
                + "{\"code\":\"NB50\",\"title\":\"50 off\",\"discount_type\":\"flat\",\"discount_value\":\"50\",\"payment_modes\":[\"netbankingview\"]}]");
        PWECreditCardActivity cc = Robolectric.buildActivity(PWECreditCardActivity.class, kitIntent(PWECreditCardActivity.class)).setup().get();
        assertEquals(" \u20b9 204.0", text(cc, R.id.text_total_payment_amount));
        assertEquals("\u20b9 4.0 ( Convenience fee )", text(cc, R.id.txt_conv_fee));
        // Only SAVE10 lists creditcardview among its modes, so one code is counted.
        assertEquals("1 discount code available", text(cc, R.id.text_available_discount_count));

        type(cc, R.id.edit_card_number, "4111111111111111");
        cc.findViewById(R.id.image_apply_discount_forward).performClick();
        // Tapping apply-discount opens a sheet dialog, taken here as the latest dialog.
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.pwe_edit_discount_code)).setText("NB50");   // another mode's code
        sheet.findViewById(R.id.pwe_btn_apply_discount).performClick();
        // NB50 exists but is only for netbankingview, so the credit card screen rejects it.
        assertEquals("Invalid discount code", ((TextView) sheet.findViewById(R.id.pwe_text_discount_error)).getText().toString());
        ((EditText) sheet.findViewById(R.id.pwe_edit_discount_code)).setText("save10");
        // Codes match regardless of case: "save10" applies SAVE10 and closes the sheet.
        sheet.findViewById(R.id.pwe_btn_apply_discount).performClick();
        assertFalse(sheet.isShowing());
        assertEquals("Transaction Amount", text(cc, R.id.text_amt_payable_label));
        assertEquals(" \u20b9 200.0", text(cc, R.id.text_payble_amt_pay_options));
        // 10 percent of 200 is 20 off. The 2 percent fee is then taken on 180, which is 3.6, so
        // the total is 180 + 3.6 = 183.6.
        assertEquals("- \u20b9 20.0", text(cc, R.id.text_discount_amount));
        assertEquals("+ \u20b9 3.6", text(cc, R.id.text_discounted_conv_fee));
        assertEquals(" \u20b9 183.6", text(cc, R.id.text_total_payment_amount));
        assertEquals("SAVE10 Applied", text(cc, R.id.text_applied_discount_code_n));

        type(cc, R.id.edit_card_number, "5555555555554444");   // another card drops the coupon
        // The total returns to 200 plus the 4 fee, and the stored applied flag is cleared.
        assertEquals(" \u20b9 204.0", text(cc, R.id.text_total_payment_amount));
        assertFalse(info.getIsDiscountCouponApplied());

        info.setSavedCards("[{\"saved_card_id\":7,\"saved_card_number\":\"XXXX-XXXX-XXXX-1111\",\"card_type\":\"visa\"}]");
        SavedCardActivity saved = Robolectric.buildActivity(SavedCardActivity.class, kitIntent(SavedCardActivity.class)).setup().get();
        // The saved card screen built afterwards adds the 1 percent saved-card fee: 202.
        assertEquals(" \u20b9 202.0", text(saved, R.id.text_total_payment_amount));
    }

    @Test
    public void savedCardDeletedOnTheGatewayLeavesTheStoredList() throws Exception {
        // The customer id comes from the transaction row, so the cards belong to the transaction's
        // customer.
        String customer = backend.sql("SELECT customer_id FROM pay_txn WHERE access_key=?", accessKey).getJSONArray(0).getString(0);
        backend.sql("INSERT INTO saved_card(customer_id, saved_card_number, card_type) VALUES(?, 'XXXX-XXXX-XXXX-1111', 'visa')", customer);
        backend.sql("INSERT INTO saved_card(customer_id, saved_card_number, card_type) VALUES(?, 'XXXX-XXXX-XXXX-4444', 'master')", customer);
        // The stored list uses the ids the database assigned, so the delete names a real row.
        JSONArray cards = backend.sql("SELECT saved_card_id, saved_card_number, card_type FROM saved_card ORDER BY saved_card_id");
        JSONArray stored = new JSONArray();
        for (int i = 0; i < cards.length(); i++) {
            stored.put(new JSONObject().put("saved_card_id", cards.getJSONArray(i).getInt(0))
                    .put("saved_card_number", cards.getJSONArray(i).getString(1)).put("card_type", cards.getJSONArray(i).getString(2)));
        }
        info.setSavedCards(stored.toString());

        SavedCardActivity sc = Robolectric.buildActivity(SavedCardActivity.class, kitIntent(SavedCardActivity.class)).setup().get();
        RecyclerView list = sc.findViewById(R.id.rvCards);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(2, list.getAdapter().getItemCount());
        // Deletes card 0, the visa ending 1111, through its holder's delete button.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.pwe_btn_delete_saved_card).performClick();
        // Waits until the stored JSON holds the key once: splitting on "saved_card_id" gives 2
        // parts when one card remains.
        StubBackend.idleUntil(() -> new MerchentPaymentInfoHandler(sc).getSavedCards().split("saved_card_id").length == 2);

        JSONArray left = new JSONArray(info.getSavedCards());
        assertEquals(1, left.length());
        assertEquals("XXXX-XXXX-XXXX-4444", left.getJSONObject(0).getString("saved_card_number"));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, backend.sql("SELECT * FROM saved_card").length());
        assertEquals("master", backend.sql("SELECT card_type FROM saved_card").getJSONArray(0).getString(0));
    }

    @Test
    public void cancelWithAReasonEndsTheScreenWithTheGatewaysFinalResponse() throws Exception {
        PWEDebitCardActivity dc = Robolectric.buildActivity(PWEDebitCardActivity.class, kitIntent(PWEDebitCardActivity.class)).setup().get();
        // Cancel swaps the card form for the cancellation reason view.
        dc.findViewById(R.id.button_cancel_trxn).performClick();
        assertEquals(View.VISIBLE, dc.findViewById(R.id.linear_cancellation_reason_holder).getVisibility());
        assertEquals(View.GONE, dc.findViewById(R.id.linear_dc_view_holder).getVisibility());

        // abort without a reason: nothing is sent
        dc.findViewById(R.id.btn_abort_txn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dc.isFinishing());

        RecyclerView reasons = dc.findViewById(R.id.rvCancellationReasons);
        reasons.measure(0, 0);
        reasons.layout(0, 0, 1000, 2000);
        assertEquals(3, reasons.getAdapter().getItemCount());   // the two stored reasons and "Other"
        // Position 2 comes after the two stored reasons; picking it shows the free-text field.
        reasons.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(View.VISIBLE, dc.findViewById(R.id.linear_other_reason_text_holder).getVisibility());
        type(dc, R.id.edit_other_reason, "Paying by cash");
        dc.findViewById(R.id.btn_abort_txn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The screen finishes only after the cancel round trip, so the test waits for it.
        StubBackend.idleUntil(dc::isFinishing);

        // The result carries "user_cancelled" and the gateway's final JSON, whose status and
        // reason must match what the backend stored in pay_txn.
        Intent result = shadowOf(dc).getResultIntent();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dc).getResultCode());
        assertEquals("user_cancelled", result.getStringExtra("result"));
        JSONObject response = new JSONObject(result.getStringExtra("payment_response"));
        assertEquals("userCancelled", response.getString("status"));
        assertEquals("Paying by cash", response.getString("cancellation_reason"));
        JSONArray row = backend.sql("SELECT status, cancel_reason FROM pay_txn WHERE access_key=?", accessKey).getJSONArray(0);
        assertEquals("userCancelled", row.getString(0));
        assertEquals("Paying by cash", row.getString(1));
    }
}
