package com.app.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.StubBackend;
import com.app.extra.ExtraFixture;
import com.app.library.HostUrl;
import com.mellalix.payment.kit.PWECouponsActivity;
import com.solteza.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    private StubBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = StubBackend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Wallet openWallet() {
        Wallet wallet = Robolectric.buildActivity(Wallet.class).setup().get();
        StubBackend.idleUntil(() -> text(wallet.getWindow().getDecorView(), R.id.wallet_balance_tv).length() > 0);
        return wallet;
    }

    private static View row(Wallet wallet, int position) {
        ListView list = (ListView) wallet.findViewById(R.id.wallet_histroy_lv);
        return list.getAdapter().getView(position, null, list);
    }

    /** The message of the dialog shown after the given one, once the app's task has shown it. */
    private static String nextMessage(Dialog before) {
        StubBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void balanceAndHistoryComeFromTheBackendAndChangeAfterACredit() throws Exception {
        JSONObject customer = ExtraFixture.customer(backend, "9876500011", "Nisha");
        backend.credit(customer.getString("customer_id"), 1000, "Cash Collection");
        String orderId = ExtraFixture.placeOrder(backend, customer, 2).getJSONObject("data").getString("order_id");

        Wallet wallet = openWallet();
        assertEquals("\u20B9 886", text(wallet.getWindow().getDecorView(), R.id.wallet_balance_tv));
        assertEquals(2, ((ListView) wallet.findViewById(R.id.wallet_histroy_lv)).getAdapter().getCount());
        View debit = row(wallet, 0);
        assertEquals("Debit - ", text(debit, R.id.type));
        assertEquals("For Order ", text(debit, R.id.type_text));
        assertEquals("#" + orderId, text(debit, R.id.type_order_id));
        assertEquals("114", text(debit, R.id.money));
        View credit = row(wallet, 1);
        assertEquals("Credit - ", text(credit, R.id.type));
        assertEquals("Cash Collection", text(credit, R.id.type_text));
        assertEquals("1000", text(credit, R.id.money));

        backend.credit(customer.getString("customer_id"), 500, "Recharge");
        Wallet again = openWallet();
        assertEquals("\u20B9 1386", text(again.getWindow().getDecorView(), R.id.wallet_balance_tv));
        assertEquals(3, ((ListView) again.findViewById(R.id.wallet_histroy_lv)).getAdapter().getCount());
        assertEquals("Recharge", text(row(again, 0), R.id.type_text));
        JSONObject login = new JSONObject(RuntimeEnvironment.getApplication()
                .getSharedPreferences(HostUrl.prefName, Context.MODE_PRIVATE).getString("user-login", ""));
        assertEquals(1386, login.getDouble("wallet_amount"), 0.001);
        assertEquals(1386, login.getDouble("Wallet_amount"), 0.001);

        // the daily plan delivered today: its day is debited once, as a product plan
        backend.sql("UPDATE subscription SET start_date=date('now','localtime') WHERE customer_id=? AND type='S'",
                customer.getString("customer_id"));
        Wallet delivered = openWallet();
        assertEquals(4, ((ListView) delivered.findViewById(R.id.wallet_histroy_lv)).getAdapter().getCount());
        View plan = row(delivered, 0);
        assertEquals("Debit - ", text(plan, R.id.type));
        assertTrue(text(plan, R.id.type_text).endsWith(") x 1, " + java.time.LocalDate.now()));
        assertEquals("\u20B9 1329", text(delivered.getWindow().getDecorView(), R.id.wallet_balance_tv));
    }

    @Test
    public void onlineRechargeCreditsOnlyATransactionTheGatewayMarkedPaid() throws Exception {
        JSONObject customer = ExtraFixture.customer(backend, "9876500012", "Gita");
        Wallet wallet = openWallet();
        ((TextView) wallet.findViewById(R.id.wallet_amount_edt)).setText("200");
        wallet.findViewById(R.id.recharge_online_btn).performClick();
        StubBackend.idleUntil(() -> shadowOf(wallet).peekNextStartedActivityForResult() != null);
        Intent kit = shadowOf(wallet).getNextStartedActivityForResult().intent;
        assertEquals(PWECouponsActivity.class.getName(), kit.getComponent().getClassName());
        assertEquals("200.00", kit.getStringExtra("amount"));
        assertEquals("test", kit.getStringExtra("pay_mode"));
        assertEquals("9876500012", kit.getStringExtra("customer_phone"));
        assertTrue(kit.getStringExtra("access_key").length() > 0);
        String txnId = kit.getStringExtra("txnid");

        // A failed payment is reported and the server is not asked to credit it.
        Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(wallet).receiveResult(kit, Activity.RESULT_CANCELED, new Intent().putExtra("result", "payment_failed"));
        assertEquals("The payment was not completed. Your wallet is not recharged.", nextMessage(before));

        // A result claiming payment for a transaction the gateway left unpaid credits nothing.
        before = ShadowDialog.getLatestDialog();
        shadowOf(wallet).receiveResult(kit, Activity.RESULT_OK, new Intent().putExtra("result", "payment_successfull"));
        assertEquals("Payment not completed", nextMessage(before));
        String auth = customer.getString("auth_key");
        assertEquals(0, backend.call("/app-api/customers/get-customer-by-phone?phone=9876500012", null, auth)
                .getJSONObject("data").getDouble("Wallet_amount"), 0.001);
        assertEquals("\u20B9 0", text(wallet.getWindow().getDecorView(), R.id.wallet_balance_tv));

        // Once the gateway has marked it paid, the same result credits the wallet once and the screen refreshes.
        backend.sql("UPDATE pay_txn SET status='success' WHERE txnid=?", txnId);
        before = ShadowDialog.getLatestDialog();
        shadowOf(wallet).receiveResult(kit, Activity.RESULT_OK, new Intent().putExtra("result", "payment_successfull"));
        assertEquals("Wallet recharged successfully", nextMessage(before));
        StubBackend.idleUntil(() -> text(wallet.getWindow().getDecorView(), R.id.wallet_balance_tv).equals("\u20B9 200"));
        assertEquals("Recharge", text(row(wallet, 0), R.id.type_text));
    }
}
