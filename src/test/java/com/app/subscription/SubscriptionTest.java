/*
 * Exercises the subscription screen against a backend started fresh for each test. setUp registers
 * a customer and places two weekly subscription plans through the order endpoint. The test then
 * edits, pauses, resumes and deletes plans through the Subscription activity's row views, polling
 * the backend until each change is stored. The customer id and auth key kept in fields are used by
 * every backend query. open() can be called again to rebuild the activity and see what a fresh
 * load shows.
 */
package com.app.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.app.StubBackend;
import com.app.product.ProdFixture;
import com.solteza.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {
    StubBackend backend;
    String id, key;

    @Before
    public void setUp() throws Exception {
        // Started first so the customer fixture and the product query have an endpoint; tearDown
        // stops it after each test.
        backend = StubBackend.start();
        JSONObject customer = ProdFixture.customer(backend, "9800000004");
        id = customer.getString("customer_id");
        key = customer.getString("auth_key");
        // two weekly plans placed through the backend: Toned Milk 500 ml on Mondays, Full Cream Milk on Sundays
        JSONArray products = backend.call("/app-api/products/get-products-by-location-mobile-by-cat?location_id=11&category_id=4", "", null)
                .getJSONArray("data").getJSONObject(0).getJSONArray("products");
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // The plan date is the day after the run, in day/month/year form, taken from the clock
        // each time setUp runs.
        String date = new SimpleDateFormat("dd/MM/yyyy").format(tomorrow.getTime());
        JSONArray cart = new JSONArray();
        // Only the products at positions 0 and 2 of the category list are subscribed. Each cart
        // entry sets one weekday count (Monday 1 for the first, Sunday 2 for the second) and
        // leaves the other days at "0", with weekly true and alternate false.
        for (int i : new int[]{0, 2}) {
            JSONObject p = products.getJSONObject(i);
            cart.put(new JSONObject().put("productId", p.getString("product_id")).put("quantity", "0").put("package", p.getString("product_package_id"))
                    .put("sDay", i == 2 ? "2" : "0").put("mDay", i == 0 ? "1" : "0").put("tDay", "0").put("wDay", "0").put("thDay", "0")
                    .put("fDay", "0").put("satDay", "0").put("weekly", true).put("alternate", false).put("alternate_quantity", "0")
                    .put("subscription", true).put("date", date).put("single-json", p));
        }
        JSONObject placed = backend.call("/app-api/orders/place-order", new JSONObject().put("customer_id", id).put("cart", cart).toString(), key);
        // setUp fails unless the backend answers meta code 200, so every test starts with both
        // plans stored.
        assertEquals(200, placed.getJSONObject("meta").getInt("code"));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    ListView open() {
        Subscription activity = Robolectric.buildActivity(Subscription.class).setup().get();
        // The load counts as finished once progressBar6 is hidden; reading the list earlier could
        // find an empty adapter.
        StubBackend.idleUntil(() -> activity.findViewById(R.id.progressBar6).getVisibility() == View.GONE);
        return activity.findViewById(R.id.listView);
    }

    JSONObject stored(int index) throws Exception {
        // Reads the customer's stored subscriptions straight from the backend with the auth key
        // and returns the entry at that position of the data array, so assertions check persisted
        // values rather than the screen.
        return backend.call("/app-api/subscriptions/get-all-subscriptions-by-customer-id?customer_id=" + id, null, key)
                .getJSONArray("data").getJSONObject(index);
    }

    @Test
    public void subscriptionsListedChangedPausedAndDeleted() throws Exception {
        ListView list = open();
        assertEquals(2, list.getAdapter().getCount());
        View toned = ProdFixture.row(list, 0);
        assertEquals("Toned Milk", ((TextView) toned.findViewById(R.id.product_name)).getText().toString());
        assertEquals("1", ((TextView) toned.findViewById(R.id.mon_count)).getText().toString());
        assertTrue(((CompoundButton) toned.findViewById(R.id.active_switch)).isChecked());

        // Monday up to 2, then pause
        toned.findViewById(R.id.mon_plus).performClick();
        // Plus raises Monday from 1 to 2. The save is asynchronous, so this polls the backend; an
        // exception while reading counts as not yet stored instead of failing the test.
        StubBackend.idleUntil(() -> {
            try { return stored(0).getString("monday").equals("2"); } catch (Exception e) { return false; }
        });
        ((CompoundButton) ProdFixture.row(list, 0).findViewById(R.id.active_switch)).setChecked(false);
        StubBackend.idleUntil(() -> {
            try { return stored(0).getString("is_paused").equals("1"); } catch (Exception e) { return false; }
        });
        // Pausing must leave the weekly repeat flag set.
        assertEquals("1", stored(0).getString("repeat_weekly"));

        // shown after reload
        ListView again = open();
        // A new activity proves that the count of 2 and the off switch come from the backend, not
        // from the old views.
        View row = ProdFixture.row(again, 0);
        assertEquals("2", ((TextView) row.findViewById(R.id.mon_count)).getText().toString());
        assertFalse(((CompoundButton) row.findViewById(R.id.active_switch)).isChecked());

        // resume, then delete the other plan
        ((CompoundButton) row.findViewById(R.id.active_switch)).setChecked(true);
        StubBackend.idleUntil(() -> {
            try { return stored(0).getString("is_paused").equals("0"); } catch (Exception e) { return false; }
        });
        // Row 1 is the second plan; its delete only goes through after the confirmation dialog's
        // positive button.
        ProdFixture.row(again, 1).findViewById(R.id.delete_icon).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StubBackend.idleUntil(() -> {
            try {
                return backend.call("/app-api/subscriptions/get-all-subscriptions-by-customer-id?customer_id=" + id, null, key)
                        .getJSONArray("data").length() == 1;
            } catch (Exception e) { return false; }
        });
        // The list must shrink to one row, and the cached product-detail preference must no longer
        // hold the quoted "1003". Both update after the backend delete, so both are awaited.
        StubBackend.idleUntil(() -> again.getAdapter().getCount() == 1
                && !ProdFixture.prefs().getString("dialog_product_detail_subscription", "").contains("\"1003\""));
        // The plan that is left is identified by its package id, and a fresh load lists only that
        // plan.
        assertEquals("1001", stored(0).getString("product_package_id"));
        assertEquals(1, open().getAdapter().getCount());
    }
}
