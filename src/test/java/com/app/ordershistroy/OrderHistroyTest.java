/*
 * Tests the order history list and the single-order details screen against a StubBackend restarted
 * for each test, with OrderFixtures creating a customer and placing orders. The history activity
 * loads orders ten per page, and a selection near the end of the list asks for the next page. The
 * tests wait on the adapter count and the loading flag. They cover ordering and section headers
 * across two pages, the dialog and retry path for a page asked for offline or one that failed, and
 * the details screen's totals, line rows and invoice link.
 */
package com.app.ordershistroy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.StubBackend;
import com.app.extra.SendInvoice;
import com.app.library.HostUrl;
import com.app.ordershistroy.orderdetails.SingleOrderDetailsActivity;
import com.solteza.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrderHistroyTest {

    StubBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = StubBackend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void ordersOfTwoPagesAreListedNewestFirstWithOneHeaderEach() throws Exception {
        OrderFixtures fx = new OrderFixtures(backend, "9876500001", "asha@example.com");
        // 4 orders in the coming days (the latest twelve days ahead), 8 delivered three weeks ago: 12 orders, two pages of 10.
        List<String> all = new ArrayList<>();
        // Placed in this order, the upcoming orders are expected exactly so: 12 days ahead first,
        // then 3, 2 and 1, which is latest delivery date first.
        for (int d : new int[]{12, 3, 2, 1}) {
            all.add(fx.placeOrder(d, "1001", "1"));
        }
        List<String> past = new ArrayList<>();
        for (int d = 1; d <= 8; d++) {
            String id = fx.placeOrder(d, "1003", "2");
            // Each past order is placed ahead and then shifted back 21 days, so day 8 lands 13
            // days ago and day 1 lands 20 days ago.
            fx.moveBackWeeks(id, 3);
            // Prepending keeps the past list as days 8, 7 and so on down to 1, newest past
            // delivery first, which is how the list follows the upcoming orders.
            past.add(0, id);
        }
        all.addAll(past);

        OrderHistroy activity = Robolectric.buildActivity(OrderHistroy.class).setup().get();
        ListView list = activity.findViewById(R.id.listView4);
        // A footer appears for a page that could not be loaded, as the second test shows; here
        // there is none.
        StubBackend.idleUntil(() -> activity.adapter.getCount() == 10 && !activity.loading);
        assertEquals(0, list.getFooterViewsCount());

        // Nearing the end of the first page loads the second.
        list.setSelection(9);
        // Both conditions are awaited: 12 rows means page 2 arrived, and a false loading flag
        // means no request is still open.
        StubBackend.idleUntil(() -> activity.adapter.getCount() == 12 && !activity.loading);
        assertEquals(0, list.getFooterViewsCount());

        int[] flags = new int[12];
        for (int i = 0; i < 12; i++) {
            OrderDetails o = activity.adapter.getItem(i);
            assertEquals(all.get(i), o.getOrder_id());
            // The flag is 1 for the "New Orders" header, 2 for "Past Orders" and 0 for none. Row 4
            // is the day-8 past order.
            flags[i] = o.getOrder_status_show_text();
        }
        // "New Orders" over the first row, "Past Orders" over the first old one, and no header again on page 2.
        assertEquals("[1, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0]", java.util.Arrays.toString(flags));

        View first = activity.adapter.getView(0, null, list);
        // Rows are built with no recycled view, so each reflects only its own item. Row 10 comes
        // from page 2 and shows no header.
        assertEquals(View.VISIBLE, first.findViewById(R.id.order_upper).getVisibility());
        assertEquals("New Orders", ((TextView) first.findViewById(R.id.order_status)).getText().toString());
        assertEquals("#" + all.get(0), ((TextView) first.findViewById(R.id.order_Id)).getText().toString());
        View fifth = activity.adapter.getView(4, null, list);
        assertEquals("Past Orders", ((TextView) fifth.findViewById(R.id.order_status)).getText().toString());
        assertEquals("delivered", ((TextView) fifth.findViewById(R.id.status)).getText().toString());
        View eleventh = activity.adapter.getView(10, null, list);
        assertEquals(View.GONE, eleventh.findViewById(R.id.order_upper).getVisibility());

        // The row's invoice link opens SendInvoice for that order.
        first.findViewById(R.id.send_invoice).performClick();
        // The link starts SendInvoice with that row's order id under "data".
        Intent invoice = shadowOf(activity).getNextStartedActivity();
        assertEquals(SendInvoice.class.getName(), invoice.getComponent().getClassName());
        assertEquals(all.get(0), invoice.getStringExtra("data"));
    }

    @Test
    public void aPageAskedForOfflineOrThatFailedIsAskedOnceAndLoadedLater() throws Exception {
        OrderFixtures fx = new OrderFixtures(backend, "9876500003", "asha@example.com");
        // Twelve orders make a full first page of 10 and a second page of 2.
        for (int d = 1; d <= 12; d++) {
            fx.placeOrder(d, "1001", "1");
        }
        OrderHistroy activity = Robolectric.buildActivity(OrderHistroy.class).setup().get();
        ListView list = activity.findViewById(R.id.listView4);
        StubBackend.idleUntil(() -> activity.adapter.getCount() == 10 && !activity.loading);

        // Offline, scrolling to the end twice opens one dialog and one footer.
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The live network info is kept so it can be restored later; a null active network is what
        // the screen reads as offline.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        list.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        list.setSelection(8);
        shadowOf(Looper.getMainLooper()).idle();
        // Both selections near the end fall on the first page, yet only one dialog and one footer
        // appear.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(1, list.getFooterViewsCount());

        // Back online, the retry does not reach the server; the same page is asked for again on TRY AGAIN.
        shadowOf(network).setActiveNetworkInfo(online);
        String api = HostUrl.apiUrl3;
        // The base URL is pointed at port 1 on the loopback address, so the retry does not reach
        // the stub server and a second dialog appears. With the real URL restored, the next TRY
        // AGAIN loads the second page.
        HostUrl.apiUrl3 = "http://127.0.0.1:1/app-api/";
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StubBackend.idleUntil(() -> ShadowDialog.getShownDialogs().size() == 2);
        HostUrl.apiUrl3 = api;
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StubBackend.idleUntil(() -> activity.adapter.getCount() == 12 && !activity.loading);
    }

    @Test
    public void orderDetailsSumTheLinesAndTheDeliveryCharges() throws Exception {
        OrderFixtures fx = new OrderFixtures(backend, "9876500002", "asha@example.com");
        // Toned Milk 500ml: 24 + 2 delivery each; Fresh Curd: 35, no delivery charge.
        String id = fx.placeOrder(2, "1001", "2", "1005", "3");

        // With 2 of package 1001 at 24 and 3 of 1005 at 35, the lines sum to 48 + 105 = 153.
        // Delivery adds 2 × 2 = 4, so the total is 157, matching the backend's order amount.
        OrderHistroy history = Robolectric.buildActivity(OrderHistroy.class).setup().get();
        ListView list = history.findViewById(R.id.listView4);
        StubBackend.idleUntil(() -> history.adapter.getCount() == 1 && !history.loading);
        // Clicking the row opens the details screen with the order JSON under "SingleJson".
        list.performItemClick(history.adapter.getView(0, null, list), 0, 0);
        Intent open = shadowOf(history).getNextStartedActivity();
        assertEquals(SingleOrderDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(id, new JSONObject(open.getStringExtra("SingleJson")).getString("order_id"));

        SingleOrderDetailsActivity details = Robolectric.buildActivity(SingleOrderDetailsActivity.class, open).setup().get();
        assertEquals("#" + id, ((TextView) details.findViewById(R.id.bill_text)).getText().toString());
        assertEquals("4 Hill Street Green Park, Block A", ((TextView) details.findViewById(R.id.address_text)).getText().toString());
        assertEquals("153.0", ((TextView) details.findViewById(R.id.total)).getText().toString());
        assertEquals("4", ((TextView) details.findViewById(R.id.delivery_charges)).getText().toString());
        assertEquals("157.0", ((TextView) details.findViewById(R.id.total1)).getText().toString());
        assertEquals("157", fx.order(id).getString("order_amount"));

        ListView lines = details.findViewById(R.id.listView5);
        assertEquals(2, lines.getAdapter().getCount());
        View line = lines.getAdapter().getView(1, null, lines);
        assertEquals("3X35", ((TextView) line.findViewById(R.id.calculation)).getText().toString());
        assertEquals("105", ((TextView) line.findViewById(R.id.total_price)).getText().toString());
        assertEquals(View.GONE, line.findViewById(R.id.deliveryCharge1).getVisibility());
        View charged = lines.getAdapter().getView(0, null, lines);
        assertEquals(View.VISIBLE, charged.findViewById(R.id.deliveryCharge1).getVisibility());
        assertEquals("2", ((TextView) charged.findViewById(R.id.delivery_charge2)).getText().toString());

        LinearLayout send = details.findViewById(R.id.send_invoice_llq);
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();
        Intent invoice = shadowOf(details).getNextStartedActivity();
        assertEquals(SendInvoice.class.getName(), invoice.getComponent().getClassName());
        // The details screen passes the same order id under "data" and a non-null order JSON under
        // "single_json".
        assertEquals(id, invoice.getStringExtra("data"));
        assertNotNull(invoice.getStringExtra("single_json"));

        // A line with a decimal unit price is drawn with its decimal total.
        JSONObject decimal = fx.order(id);
        // Only the local JSON copy is changed. The line total 2 × 24.75 = 49.5 is shown as is, not
        // rounded.
        decimal.getJSONArray("order_details").getJSONObject(0).put("unit_price", "24.75");
        SingleOrderDetailsActivity priced = Robolectric.buildActivity(SingleOrderDetailsActivity.class,
                new Intent().putExtra("SingleJson", decimal.toString())).setup().get();
        ListView pricedLines = priced.findViewById(R.id.listView5);
        View pricedLine = pricedLines.getAdapter().getView(0, null, pricedLines);
        assertEquals("49.5", ((TextView) pricedLine.findViewById(R.id.total_price)).getText().toString());
    }
}
