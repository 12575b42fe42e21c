/*
 * Tests the home screen CategoryActivity against the stub backend. Each test starts a new backend
 * and either signs a customer in through it or writes the preferences the screen reads
 * (user-login, the cart, the notification count) before building the activity and waiting for the
 * category grid's adapter. Drawer items are fired through the NavigationView menu and the activity
 * they start is read from Robolectric's shadow; grid taps are checked through the extras on the
 * started intent. One test feeds a push message into MyFirebaseMessagingService before the screen
 * opens, and the last exercises the two list adapters directly.
 */
package com.app.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.MyFirebaseMessagingService;
import com.app.PhoneNumber;
import com.app.ReferCustomerActivity;
import com.app.ReverseLogistics.ReverseLogisticsActivity;
import com.app.StubBackend;
import com.app.calander.CalendarActivity;
import com.app.checkoutcart.CheckOutActivity;
import com.app.comingtmrw.ComingTommarow;
import com.app.extra.MilkMan;
import com.app.extra.PreferenceActivity;
import com.app.library.HostUrl;
import com.app.notification.NotificationActivity;
import com.app.ordershistroy.OrderHistroy;
import com.app.product.ProductTabsDefault;
import com.app.subscription.Subscription;
import com.app.wallet.Wallet;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;
import com.solteza.R;

import java.util.ArrayList;

import org.json.JSONArray;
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
public class CategoryActivityTest {

    StubBackend backend;
    /**
     * The preference file named by HostUrl.prefName; tests write user-login and other keys here
     * before the activity is built, and read back what it changes.
     */
    SharedPreferences prefs;

    @Before
    public void startBackend() throws Exception {
        backend = StubBackend.start();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences(HostUrl.prefName, Context.MODE_PRIVATE);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private CategoryActivity home() {
        CategoryActivity home = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        GridView grid = home.findViewById(R.id.gridView);
        // The grid gets its adapter only after the category load from the backend, so the helper
        // waits for that.
        StubBackend.idleUntil(() -> grid.getAdapter() != null);
        return home;
    }

    private String opened(CategoryActivity home, int item) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Takes the intent the handler started; if the item started nothing, the chained calls
        // throw and the test fails.
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void customerReachesEveryScreenFromTheDrawer() throws Exception {
        JSONObject customer = backend.login("9876500021");
        // Sets name, address, region 1 and location 12 on the signed-in customer, sent without an
        // auth key.
        backend.call("/app-api/users/users-updated", new JSONObject().put("customer_id", customer.getString("customer_id"))
                .put("customer_name", "Meera").put("customer_address", "5 Park Lane").put("region_id", "1")
                .put("location_id", "12").put("phone", "9876500021").toString(), null);
        // Reads the updated customer back by phone and stores it as user-login, so the home screen
        // opens with the profile just saved.
        prefs.edit().putString("user-login", backend.call("/app-api/customers/get-customer-by-phone?phone=9876500021", null,
                customer.getString("auth_key")).getJSONObject("data").toString()).commit();

        CategoryActivity home = home();
        assertEquals("Meera", ((TextView) home.findViewById(R.id.nav_name)).getText().toString());
        // A signed-in customer has no login item in the drawer.
        assertFalse(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_login).isVisible());

        int[] items = {R.id.nav_profile, R.id.nav_subscription, R.id.nav_tomorrow, R.id.nav_calendar, R.id.nav_wallet,
                R.id.nav_orders, R.id.nav_cart, R.id.nav_notifications, R.id.nav_preference, R.id.nav_bottles, R.id.nav_refer};
        Class<?>[] screens = {MilkMan.class, Subscription.class, ComingTommarow.class, CalendarActivity.class, Wallet.class,
                OrderHistroy.class, CheckOutActivity.class, NotificationActivity.class, PreferenceActivity.class,
                ReverseLogisticsActivity.class, ReferCustomerActivity.class};
        // Items and screens are paired by index, so both arrays must keep the same length and
        // order.
        for (int i = 0; i < items.length; i++) {
            assertEquals(screens[i].getName(), opened(home, items[i]));
        }
    }

    @Test
    public void guestSeesCountsOpensProductsAndIsAskedToLogIn() throws Exception {
        // A guest: customer_id "0" and an empty auth key, a cart of two entries and a notification
        // count of 3, which the header is expected to show as "2" and "3".
        prefs.edit().putString("user-login", new JSONObject().put("customer_id", "0").put("user_id", "0").put("auth_key", "")
                        .put("customer_phn_number", "").put("location_id", "11").put("region_id", "1")
                        .put("location_name", "Green Park, Block A").toString())
                .putString("cart_product_detail_subscription", new JSONArray().put(new JSONObject()).put(new JSONObject()).toString())
                .putInt("action_bar_heading_notification", 3).commit();

        CategoryActivity home = home();
        assertEquals("Guest", ((TextView) home.findViewById(R.id.nav_name)).getText().toString());
        assertEquals("2", ((TextView) home.findViewById(R.id.cart_count)).getText().toString());
        TextView badge = home.findViewById(R.id.notification_badge);
        assertEquals("3", badge.getText().toString());

        // Tapping the bell opens NotificationActivity, hides the badge and resets the stored count
        // to 0.
        home.findViewById(R.id.tv_notification).performClick();
        assertEquals(NotificationActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals(0, prefs.getInt("action_bar_heading_notification", -1));

        // a guest's account screens ask for the login first
        assertEquals(PhoneNumber.class.getName(), opened(home, R.id.nav_wallet));
        assertEquals(PhoneNumber.class.getName(), opened(home, R.id.nav_login));
        assertEquals(CheckOutActivity.class.getName(), opened(home, R.id.nav_cart));

        GridView grid = home.findViewById(R.id.gridView);
        // No view is passed; the handler is expected to work from the position alone. Position 0
        // is expected to be the Milk category with id 1, position 4 the Valley Gold brand with id
        // 2.
        grid.performItemClick(null, 0, 0);
        Intent category = shadowOf(home).getNextStartedActivity();
        assertEquals(ProductTabsDefault.class.getName(), category.getComponent().getClassName());
        assertEquals("1", category.getStringExtra("category_id"));
        assertEquals("Milk", category.getStringExtra("category_name"));
        assertEquals("category", category.getStringExtra("view_type"));
        grid.performItemClick(null, 4, 4);
        Intent brand = shadowOf(home).getNextStartedActivity();
        assertEquals("2", brand.getStringExtra("category_id"));
        assertEquals("Valley Gold", brand.getStringExtra("category_name"));
        assertEquals("brand", brand.getStringExtra("view_type"));
    }

    @Test
    public void deliveredTodayPushIsShownOnHomeOnce() throws Exception {
        // A signed-in customer with a saved profile, so the home screen opens for a customer
        // rather than a guest.
        backend.customer("9876500022", "Meera", "");
        // Shape of the product payload: order_details rows, each with a quantity, product_data and
        // package_data.
        String product = "{\"order_details\":[{\"quantity\":\"2\",\"product_data\":{\"product_name\":\"Toned Milk\","
                + "\"brand_name\":\"Valley Gold\",\"product_thumbs\":\"\"},\"package_data\":{\"product_package_name\":\"500 ml\"}}]}";
        // The service is built and fed a RemoteMessage directly, its JSON under the data key
        // "message" with code 1003, before the home screen is opened.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage.Builder("x")
                .addData("message", "{\"title\":\"Delivered\",\"message\":\"Delivered today\",\"code\":\"1003\",\"product\":" + product + "}")
                .build());

        home();
        // The delivered-today dialog is the latest one shown once home() returns.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ListView items = dialog.findViewById(R.id.del_today_lv);
        assertEquals(1, items.getAdapter().getCount());
        View row = items.getAdapter().getView(0, null, items);
        // The row name is brand and product joined by a space.
        assertEquals("Valley Gold Toned Milk", ((TextView) row.findViewById(R.id.product_name)).getText().toString());
        // OpenDilverToday is cleared once the dialog is shown, which is what keeps it to a single
        // showing.
        assertFalse(prefs.getBoolean("OpenDilverToday", true));
    }

    @Test
    public void listsShowRowsGivenAtTheStartAndAddedLater() throws Exception {
        backend.customer("9876500023", "Meera", "");
        CategoryActivity home = home();
        TodayDeliveryDetails delivered = new TodayDeliveryDetails();
        delivered.setItem_name("Valley Gold Toned Milk");
        delivered.setItem_amount("500 ml");
        delivered.setItem_qty("2");
        ArrayList<TodayDeliveryDetails> given = new ArrayList<>();
        given.add(delivered);
        // The adapter is given the home activity as context and one row at construction.
        DeliveryTodayDialogListAdapter deliveries = new DeliveryTodayDialogListAdapter(home, R.layout.del_today_list_item, given);
        // No parent is passed, and the row given at construction is expected to be drawn.
        View row = deliveries.getView(0, null, null);
        assertEquals("Valley Gold Toned Milk", ((TextView) row.findViewById(R.id.product_name)).getText().toString());
        // add appends to the adapter's list, so the count goes from 1 to 2.
        deliveries.add(delivered);
        assertEquals(2, deliveries.getCount());

        GridView grid = home.findViewById(R.id.gridView);
        // Count after the backend's categories loaded; the added row must raise it by exactly one.
        int shown = grid.getCount();
        CategoryDetails added = new CategoryDetails();
        added.setView("grid view");
        added.setView_type("category");
        added.setProduct_category_name("Bakery");
        ((CategoryAdapter) grid.getAdapter()).add(added);
        ((CategoryAdapter) grid.getAdapter()).notifyDataSetChanged();
        assertEquals(shown + 1, grid.getCount());
    }
}
