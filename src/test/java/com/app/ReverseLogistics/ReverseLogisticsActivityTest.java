/*
 * Checks the bottle-return screen, which lists one row per returnable package with its balance.
 * With no orders, only the no-data view shows. After the backend has a backdated subscription and
 * one recorded return, a single row shows the product and its balance.
 */
package com.app.ReverseLogistics;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.StubBackend;
import com.app.extra.ExtraFixture;
import com.solteza.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReverseLogisticsActivityTest {

    private StubBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = StubBackend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void listsTheStoredBottleBalancesOrSaysThereAreNone() throws Exception {
        JSONObject customer = ExtraFixture.customer(backend, "9876500006", "Usha");
        ReverseLogisticsActivity empty = Robolectric.buildActivity(ReverseLogisticsActivity.class).setup().get();
        // Before any order the customer has no bottles, so the no-data view is visible.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.no_data).getVisibility());

        // A daily subscription of a returnable bottle that began three days ago, with one bottle returned.
        backend.credit(customer.getString("customer_id"), 1000, "Cash Collection");
        ExtraFixture.placeOrder(backend, customer, 0);
        backend.sql("UPDATE subscription SET start_date=date('now','localtime','-3 day') WHERE customer_id=?",
                customer.getString("customer_id"));
        backend.sql("INSERT INTO bottle_return(customer_id,package_id,quantity,time) VALUES(?,'1002',1,datetime('now'))",
                customer.getString("customer_id"));
        // The fresh customer record is stored under user-login before the second screen is built,
        // and the screen lists these bottles.
        JSONObject login = backend.call("/app-api/customers/get-customer-by-phone?phone=9876500006", null,
                customer.getString("auth_key")).getJSONObject("data");
        ExtraFixture.store("user-login", login.toString());
        JSONArray bottles = login.getJSONArray("bottles");
        assertEquals(1, bottles.length());
        // The backend reports one package with a balance of 3.
        assertEquals("3", bottles.getJSONObject(0).getString("balance"));

        ReverseLogisticsActivity activity = Robolectric.buildActivity(ReverseLogisticsActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.reverse_logistic_lv);
        assertEquals(1, list.getAdapter().getCount());
        // The row is built through getView, so its texts can be read without laying out the list.
        View row = list.getAdapter().getView(0, null, list);
        // The shown name joins the brand and the product name.
        assertEquals("Fresh Farm Toned Milk", ((TextView) row.findViewById(R.id.product_name)).getText().toString());
        assertEquals("3", ((TextView) row.findViewById(R.id.product_qty)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.no_data).getVisibility());
    }
}
