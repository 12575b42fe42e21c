/*
 * Tests the cart screen CheckOutActivity against the stub backend, using a customer from
 * ProdFixture and the first product group the backend returns for location 11 and category 1. Each
 * test writes cart entries, shaped as the product rows write them, into the
 * cart_product_detail_subscription preference, builds the activity, then checks totals, rows,
 * preferences and the orders and subscriptions the backend now holds. Placing an order runs in the
 * background, so checks after it wait with idleUntil on the cart preference or on a dialog.
 */
package com.app.checkoutcart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.app.PhoneNumber;
import com.app.StubBackend;
import com.app.product.ProdFixture;
import com.app.product.ProductTabsDefault;
import com.solteza.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CheckOutActivityTest {
    StubBackend backend;
    JSONObject customer;
    JSONArray products;

    @Before
    public void setUp() throws Exception {
        backend = StubBackend.start();
        customer = ProdFixture.customer(backend, "9800000003");
        // The body "" is not null, so call sends this as a JSON POST with an empty body; only a
        // null body gives a GET.
        products = backend.call("/app-api/products/get-products-by-location-mobile-by-cat?location_id=11&category_id=1", "", null)
                .getJSONArray("data").getJSONObject(0).getJSONArray("products");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** A cart entry as the product rows write it; product is the index in Cow Milk. */
    JSONObject entry(int product, String quantity, String monday, boolean subscription) throws Exception {
        Calendar tomorrow = Calendar.getInstance();
        // Start dates are tomorrow, in dd/MM/yyyy form, so the backend accepts them unless a test
        // overrides "date".
        tomorrow.add(Calendar.DATE, 1);
        JSONObject p = products.getJSONObject(product);
        // quantity is the one-time count and mDay the Monday count of the plan; every other
        // weekday is "0", and single-json embeds the product object itself.
        return new JSONObject().put("productId", p.getString("product_id")).put("quantity", quantity)
                .put("package", p.getString("product_package_id")).put("sDay", "0").put("mDay", monday).put("tDay", "0")
                .put("wDay", "0").put("thDay", "0").put("fDay", "0").put("satDay", "0").put("weekly", true)
                .put("alternate", false).put("alternate_quantity", "0").put("subscription", subscription)
                .put("date", new SimpleDateFormat("dd/MM/yyyy").format(tomorrow.getTime())).put("single-json", p);
    }

    CheckOutActivity open(JSONObject... entries) {
        JSONArray cart = new JSONArray();
        for (JSONObject e : entries) cart.put(e);
        // Written before the activity is built so it reads the cart on creation.
        ProdFixture.prefs().edit().putString("cart_product_detail_subscription", cart.toString()).commit();
        return Robolectric.buildActivity(CheckOutActivity.class).setup().get();
    }

    String total(CheckOutActivity activity) {
        return ((TextView) activity.findViewById(R.id.total_amount)).getText().toString();
    }

    @Test
    public void checkoutPlacesOrderAndSubscriptionAndClearsCart() throws Exception {
        // 100 credited so the 52 charged below leaves 48 in the wallet.
        backend.credit(customer.getString("customer_id"), 100, "Recharge");
        // two 500 ml Toned Milk (26 each) once; Full Cream Milk every Monday
        CheckOutActivity activity = open(entry(0, "2", "0", false), entry(2, "0", "1", true));
        assertEquals(2, ((ListView) activity.findViewById(R.id.listView)).getAdapter().getCount());
        assertEquals(1, ((ListView) activity.findViewById(R.id.subscription_list)).getAdapter().getCount());
        // 2 × 26 = 52; the subscription-only row, with quantity "0", adds nothing to the total.
        assertTrue(total(activity), total(activity).endsWith("52.00"));
        // each row whole on the screen: its name column has room, its Delete and quantity controls lie inside
        for (int i = 0; i < 2; i++) {
            android.view.View row = ProdFixture.row(activity.findViewById(R.id.listView), i);
            // Layout checks: the name column is wider than a third of the row, and the controls
            // end within its width.
            assertTrue(row.findViewById(R.id.product_name).getWidth() > row.getWidth() / 3);
            assertTrue(row.findViewById(R.id.relativeLayout).getRight() <= row.getWidth());
        }

        activity.findViewById(R.id.place_order).performClick();
        // The default "x" keeps a missing key from passing the wait; the cart is empty only once
        // the order is through.
        StubBackend.idleUntil(() -> ProdFixture.prefs().getString("cart_product_detail_subscription", "x").isEmpty());
        assertEquals(0, ((ListView) activity.findViewById(R.id.listView)).getAdapter().getCount());
        // The static list of cart product ids is cleared along with the preference.
        assertEquals(0, ProductTabsDefault.getCartProductId.size());
        assertTrue(ProdFixture.prefs().getString("dialog_product_detail_subscription", "").contains("\"1003\""));
        // 100 credited − 52 charged = 48 in the stored login.
        assertEquals(48.0, new JSONObject(ProdFixture.prefs().getString("user-login", "")).getDouble("wallet_amount"), 0.001);

        String key = customer.getString("auth_key"), id = customer.getString("customer_id");
        JSONArray orders = backend.call("/app-api/orders/order-by-customer-id?customer_id=" + id + "&page=0", null, key).getJSONArray("data");
        assertEquals(1, orders.length());
        assertEquals("2", orders.getJSONObject(0).getJSONArray("order_details").getJSONObject(0).getString("quantity"));
        JSONArray subs = backend.call("/app-api/subscriptions/get-all-subscriptions-by-customer-id?customer_id=" + id, null, key).getJSONArray("data");
        JSONObject plan = null;
        for (int i = 0; i < subs.length(); i++) {
            // The plan is the subscription with type "S"; if several match, the last one wins.
            if (subs.getJSONObject(i).getString("subscriptions_type").equals("S")) plan = subs.getJSONObject(i);
        }
        // 1003 is the package id of entry 2, the Full Cream Milk plan.
        assertEquals("1003", plan.getString("product_package_id"));
        assertEquals("1", plan.getString("monday"));
        assertEquals("1", plan.getString("repeat_weekly"));
    }

    @Test
    public void removingRowsLowersTheTotal() throws Exception {
        CheckOutActivity activity = open(entry(0, "2", "0", false), entry(1, "1", "0", false), entry(2, "0", "1", true));
        ListView list = activity.findViewById(R.id.listView);
        // 52 for two Toned Milk plus 57 for one of entry 1 gives 109; the plan row adds nothing.
        assertTrue(total(activity), total(activity).endsWith("109.00"));
        ProdFixture.row(list, 0).findViewById(R.id.delete_icon).performClick();
        // Deleting row 0 leaves 109 − 52 = 57, and the stored cart shrinks to two entries too.
        assertTrue(total(activity), total(activity).endsWith("57.00"));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(2, new JSONArray(ProdFixture.prefs().getString("cart_product_detail_subscription", "")).length());
        // minus on the subscription-only row (nothing one-time) leaves the total and keeps the plan
        ProdFixture.row(list, 1).findViewById(R.id.product_minus).performClick();
        assertTrue(total(activity), total(activity).endsWith("57.00"));
        ProdFixture.row(list, 1).findViewById(R.id.product_plus).performClick();
        // Plus makes one one-time unit of entry 2: 57 + 32 = 89, and the entry keeps subscription
        // true.
        assertTrue(total(activity), total(activity).endsWith("89.00"));
        JSONObject plan = new JSONArray(ProdFixture.prefs().getString("cart_product_detail_subscription", "")).getJSONObject(1);
        assertEquals("1", plan.getString("quantity"));
        assertTrue(plan.getBoolean("subscription"));
    }

    @Test
    public void guestLogsInFirstAndRefusalsAreShown() throws Exception {
        // A guest, customer_id "0" with an empty auth key.
        ProdFixture.prefs().edit().putString("user-login", new JSONObject().put("customer_id", "0").put("auth_key", "").toString()).commit();
        CheckOutActivity guest = open(entry(2, "0", "1", true));
        guest.findViewById(R.id.place_order).performClick();
        Intent started = shadowOf(guest).getNextStartedActivity();
        assertEquals(PhoneNumber.class.getName(), started.getComponent().getClassName());
        // PhoneNumber is opened with the login-flow extra set to true.
        assertTrue(started.getBooleanExtra("login-flow", false));

        // a start date already passed is refused by the backend and nothing is cleared
        ProdFixture.prefs().edit().putString("user-login", customer.toString()).commit();
        // A start date already past overrides tomorrow's.
        CheckOutActivity activity = open(entry(2, "0", "1", true).put("date", "01/01/2020"));
        activity.findViewById(R.id.place_order).performClick();
        // The backend's refusal is shown in an AppCompat AlertDialog; the wait ends once it is
        // showing.
        StubBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        // The cart preference still holds its one entry after the refusal.
        assertEquals(1, new JSONArray(ProdFixture.prefs().getString("cart_product_detail_subscription", "")).length());
    }
}
