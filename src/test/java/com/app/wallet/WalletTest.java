/*
 * Checks the wallet screen against a backend started for each test. A customer gets a credit and
 * places an order, then Wallet is opened to compare its balance and history rows with those
 * entries. A second credit is added, and a freshly opened Wallet must show it. Finally an entry is
 * appended through the history adapter. openWallet waits for the balance text before any assertion
 * reads the screen.
 */
package com.app.wallet;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.StubBackend;
import com.app.extra.ExtraFixture;
import com.app.library.HostUrl;
import com.app.wallethistroy.WalletHistroyAdapter;
import com.app.wallethistroy.WalletHistroyDetails;
import com.solteza.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        // An empty balance view means the backend reply has not been applied yet.
        StubBackend.idleUntil(() -> text(wallet.getWindow().getDecorView(), R.id.wallet_balance_tv).length() > 0);
        return wallet;
    }

    private static View row(Wallet wallet, int position) {
        ListView list = (ListView) wallet.findViewById(R.id.wallet_histroy_lv);
        // Passes a null convert view, so each call inflates and binds a new row for the position.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void balanceAndHistoryComeFromTheBackendAndChangeAfterACredit() throws Exception {
        JSONObject customer = ExtraFixture.customer(backend, "9876500011", "Nisha");
        backend.credit(customer.getString("customer_id"), 1000, "Cash Collection");
        String orderId = ExtraFixture.placeOrder(backend, customer, 2).getJSONObject("data").getString("order_id");

        Wallet wallet = openWallet();
        // 1000 credited minus the 114 debited for the order leaves 886.
        assertEquals("\u20B9 886", text(wallet.getWindow().getDecorView(), R.id.wallet_balance_tv));
        // History lists the newest entry first: the order's debit at 0, the credit at 1.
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
        // The 500 recharge raises 886 to 1386 and becomes row 0 of three. The same amount must
        // also be written into the stored user-login JSON.
        assertEquals("\u20B9 1386", text(again.getWindow().getDecorView(), R.id.wallet_balance_tv));
        assertEquals(3, ((ListView) again.findViewById(R.id.wallet_histroy_lv)).getAdapter().getCount());
        assertEquals("Recharge", text(row(again, 0), R.id.type_text));
        JSONObject login = new JSONObject(RuntimeEnvironment.getApplication()
                .getSharedPreferences(HostUrl.prefName, Context.MODE_PRIVATE).getString("user-login", ""));
        assertEquals(1386, login.getDouble("wallet_amount"), 0.001);

        // an entry added through the adapter is listed at once
        ListView list = again.findViewById(R.id.wallet_histroy_lv);
        WalletHistroyDetails added = new WalletHistroyDetails();
        added.setType("Credit");
        added.setAmount("50");
        added.setReason("Refund");
        added.setTimestamp("2026-01-05 10:30:00");
        ((WalletHistroyAdapter) list.getAdapter()).add(added);
        // add appends at the end, so the Refund entry is at position 3 of 4 and shows without
        // reopening the screen.
        assertEquals(4, list.getCount());
        assertEquals("Refund", text(row(again, 3), R.id.type_text));
    }
}
