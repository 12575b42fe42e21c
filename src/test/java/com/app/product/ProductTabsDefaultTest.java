/*
 * Tests the category product screen: a ViewPager with one tab per product of the category, a list
 * of that product's packages in the visible tab, and plus, minus and subscribe controls. Those
 * controls write the cart as a JSON array under "cart_product_detail_subscription" in shared
 * preferences. The helper open starts the screen with category 1 and waits until the pager and
 * then the list exist, and entry reads the cart entry for one package id. Rows are fetched again
 * through ProdFixture.row after each click rather than kept, so every click goes to the view the
 * list currently shows at that position.
 */
package com.app.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.app.StubBackend;
import com.app.viewpagerindicator.TabPageIndicator;
import com.solteza.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProductTabsDefaultTest {
    StubBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = StubBackend.start();
        // Every test runs as a customer set up at location 11.
        ProdFixture.customer(backend, "9800000001");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    ProductTabsDefault open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductTabsDefault.class)
                .putExtra("category_id", "1").putExtra("category_name", "Milk").putExtra("view_type", "Category");
        final ProductTabsDefault activity = Robolectric.buildActivity(ProductTabsDefault.class, intent).setup().get();
        StubBackend.idleUntil(() -> activity.findViewById(R.id.pager) != null);
        // The pager and the list are created asynchronously, so both are awaited before any test
        // touches them.
        StubBackend.idleUntil(() -> activity.findViewById(R.id.listView) != null);
        return activity;
    }

    static JSONObject entry(String packageId) throws Exception {
        JSONArray cart = new JSONArray(ProdFixture.prefs().getString("cart_product_detail_subscription", "[]"));
        for (int i = 0; i < cart.length(); i++) {
            if (cart.getJSONObject(i).getString("package").equals(packageId)) return cart.getJSONObject(i);
        }
        // A null result means the package has no entry, which is how a subscription set back to
        // zero is detected below.
        return null;
    }

    @Test
    public void categoryProductsListedAndAddedToCart() throws Exception {
        ProductTabsDefault activity = open();
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Cow Milk", pager.getAdapter().getPageTitle(0));
        TabPageIndicator indicator = activity.findViewById(R.id.indicator);
        assertEquals(View.VISIBLE, indicator.getVisibility());

        ListView list = activity.findViewById(R.id.listView);
        // The Cow Milk tab lists three packages, the first being Toned Milk at ₹26.0.
        assertEquals(3, list.getAdapter().getCount());
        View toned = ProdFixture.row(list, 0);
        assertEquals("Fresh Farm Toned Milk", ((TextView) toned.findViewById(R.id.product_name)).getText().toString());
        assertEquals("\u20B926.0", ((TextView) toned.findViewById(R.id.our_price)).getText().toString());

        // one-time: two of the first package
        toned.findViewById(R.id.product_plus).performClick();
        ProdFixture.row(list, 0).findViewById(R.id.product_plus).performClick();
        assertEquals("2", ((TextView) ProdFixture.row(list, 0).findViewById(R.id.product_order_quantity)).getText().toString());
        // subscription of the third row (Full Cream Milk): Monday 1, Wednesday 2
        ProdFixture.row(list, 2).findViewById(R.id.subscribe_button).performClick();
        View full = ProdFixture.row(list, 2);
        assertEquals(View.VISIBLE, full.findViewById(R.id.subscription_layout).getVisibility());
        full.findViewById(R.id.mon_plus).performClick();
        ProdFixture.row(list, 2).findViewById(R.id.wed_plus).performClick();
        ProdFixture.row(list, 2).findViewById(R.id.wed_plus).performClick();

        // The one-time entry holds quantity "2" with subscription false. The subscription entry
        // holds quantity "0", the day counts under keys such as mDay and wDay, and the product
        // JSON under "single-json".
        JSONObject once = entry("1001");
        assertEquals("2", once.getString("quantity"));
        assertFalse(once.getBoolean("subscription"));
        JSONObject sub = entry("1003");
        assertEquals("0", sub.getString("quantity"));
        assertTrue(sub.getBoolean("subscription"));
        assertEquals("1", sub.getString("mDay"));
        assertEquals("2", sub.getString("wDay"));
        assertEquals("0", sub.getString("sDay"));
        assertEquals("102", sub.getJSONObject("single-json").getString("product_id"));
        View bar = activity.getSupportActionBar().getCustomView();
        TextView badge = bar.findViewById(R.id.action_bar_heading);
        // The badge reads 2 for the cart built above.
        assertEquals("2", badge.getText().toString());
        // the heading and the badge side by side on the screen
        StubBackend.idleUntil(() -> badge.getWidth() > 0);
        int[] at = new int[2];
        badge.getLocationOnScreen(at);
        // The badge must end within the window's width, and the heading must have a nonzero width.
        assertTrue(at[0] + badge.getWidth() <= activity.getWindow().getDecorView().getWidth());
        assertTrue(bar.findViewById(R.id.name).getWidth() > 0);

        // the second package of the same product keeps its own quantity when the list is opened again
        ProdFixture.row(list, 1).findViewById(R.id.product_plus).performClick();
        // Finishing and reopening rebuilds the rows from the stored cart: 2 and 1 for the one-time
        // packages, and 2 on Wednesday for the subscription.
        activity.finish();
        ListView again = open().findViewById(R.id.listView);
        assertEquals("2", ((TextView) ProdFixture.row(again, 0).findViewById(R.id.product_order_quantity)).getText().toString());
        assertEquals("1", ((TextView) ProdFixture.row(again, 1).findViewById(R.id.product_order_quantity)).getText().toString());
        assertEquals("2", ((TextView) ProdFixture.row(again, 2).findViewById(R.id.wed_count)).getText().toString());

        // a subscription set back to nothing leaves the cart
        ProdFixture.row(again, 2).findViewById(R.id.mon_minus).performClick();
        // One Monday minus and two Wednesday minus bring every day to 0, and the entry for 1003 is
        // removed.
        ProdFixture.row(again, 2).findViewById(R.id.wed_minus).performClick();
        ProdFixture.row(again, 2).findViewById(R.id.wed_minus).performClick();
        assertEquals(null, entry("1003"));
    }

    @Test
    public void productsListedWhenTheCallerGivesNoNameOrViewType() {
        // Given only category_id, the screen still lists both tabs.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductTabsDefault.class).putExtra("category_id", "1");
        ProductTabsDefault activity = Robolectric.buildActivity(ProductTabsDefault.class, intent).setup().get();
        StubBackend.idleUntil(() -> activity.findViewById(R.id.pager) != null);
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
    }
}
