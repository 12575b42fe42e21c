/*
 * Exercises the tomorrow-deliveries screen in Robolectric against a StubBackend that is started
 * fresh for each test. setUp creates a signed-in customer and stores the backend's cron date,
 * which every test treats as "tomorrow". Orders are placed and the login is refreshed before the
 * screen opens, so its first fetch sees them. The helpers find a product's row by name, build that
 * row from the adapter and click a control inside it, while quantity and weekday read back what
 * the backend holds for that day. The last test turns the tabbed Test activity while its
 * background fetch is held paused.
 */
package com.app.comingtmrw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.StubBackend;
import com.app.wallet.Wallet;
import com.solteza.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ComingTommarowTest {
    StubBackend backend;
    Deliveries customer;
    String tomorrow;

    @Before
    public void setUp() throws Exception {
        backend = StubBackend.start();
        customer = new Deliveries(backend, "9876500011");
        // The backend's cron_date is also written to pref cron_date here, before any activity
        // opens, so the screen and the test agree on which day is tomorrow.
        tomorrow = customer.storeCronDate();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    ComingTommarow open() {
        // Subscription opens it with startActivityForResult(intent, 1).
        ActivityController<ComingTommarow> controller = Robolectric.buildActivity(ComingTommarow.class,
                new Intent(RuntimeEnvironment.getApplication(), ComingTommarow.class)).setup();
        final ComingTommarow activity = controller.get();
        // Waits until the adapter holds at least one row, so open only suits a customer who has
        // something due tomorrow.
        StubBackend.idleUntil(() -> activity.listView.getAdapter().getCount() > 0);
        return activity;
    }

    /** Position of a product's row in the list. */
    static int position(ComingTommarow activity, String productName) {
        ListView list = activity.listView;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The cast assumes every adapter item is a ComingTmrwDetails. The first name that
            // matches wins, and -1 comes back when no row matches.
            if (((ComingTmrwDetails) list.getAdapter().getItem(i)).getProductName().equals(productName)) {
                return i;
            }
        }
        return -1;
    }

    static void click(ComingTommarow activity, String productName, int viewId) {
        ListView list = activity.listView;
        // A null convertView makes the adapter build a fresh row bound to that position, so the
        // click reaches the listeners the adapter attaches whether or not the list has laid out
        // its children.
        View row = list.getAdapter().getView(position(activity, productName), null, list);
        row.findViewById(viewId).performClick();
    }

    static void confirmChangeForDay() {
        // The latest alert is the one the plus or minus click on a subscribed item just raised.
        // The test checks its wording before accepting it.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you would like to make the change for this day.",
                shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void tomorrowsItemsChangeOnTheBackendAndZeroTakesAnItemOff() throws Exception {
        // A credit of 1000 lets every change in this test pass the wallet check, unlike the next
        // test, where the wallet stays at 0.
        customer.credit(1000);
        customer.order("1001", tomorrow, 0, true);   // Toned Milk every day
        customer.order("1003", tomorrow, 2, false);  // Full Cream Milk once, tomorrow
        customer.refreshLogin();

        ComingTommarow activity = open();
        assertEquals(2, activity.listView.getAdapter().getCount());
        View subscribed = activity.listView.getAdapter().getView(position(activity, "Toned Milk"), null, activity.listView);
        assertEquals("1", ((TextView) subscribed.findViewById(R.id.product_order_quantity)).getText().toString());
        View oneTime = activity.listView.getAdapter().getView(position(activity, "Full Cream Milk"), null, activity.listView);
        assertEquals("2", ((TextView) oneTime.findViewById(R.id.product_order_quantity)).getText().toString());

        // A subscribed item: the day's change is confirmed first, then posted for tomorrow only.
        click(activity, "Toned Milk", R.id.product_plus);
        confirmChangeForDay();
        StubBackend.idleUntil(() -> quantity("Toned Milk").equals("2"));
        // After the day-only change is posted, tomorrow's row carries flag true. The low-balance
        // test shows the flag stays false when nothing is posted.
        assertEquals(true, Deliveries.row(customer.day(tomorrow), "Toned Milk").getBoolean("flag"));

        // A one-time item is changed as a whole record.
        click(activity, "Full Cream Milk", R.id.product_minus);
        StubBackend.idleUntil(() -> quantity("Full Cream Milk").equals("1"));

        // Its delete icon cancels it on the backend and drops the row.
        click(activity, "Full Cream Milk", R.id.delete_icon);
        AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to continue.", shadowOf(sure).getMessage().toString());
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both conditions must hold: the backend row is gone, so quantity gives "", and the list
        // is down to the one subscribed row.
        StubBackend.idleUntil(() -> quantity("Full Cream Milk").equals("") && activity.listView.getAdapter().getCount() == 1);

        // Down to 0: the subscribed item leaves tomorrow's list on the backend and on the screen.
        click(activity, "Toned Milk", R.id.product_minus);
        StubBackend.idleUntil(() -> quantity("Toned Milk").equals("1"));
        click(activity, "Toned Milk", R.id.product_minus);
        // From 2, two minus clicks give 1 and then 0. At 0 the backend drops tomorrow's row, and
        // the screen empties its list and shows no_data.
        StubBackend.idleUntil(() -> quantity("Toned Milk").equals(""));
        assertEquals(0, activity.listView.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_data).getVisibility());

        // Leaving after a change hands Subscription the result it reloads on.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNotNull(shadowOf(activity).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void changeBeyondTheWalletShowsLowBalanceAndPostsNothing() throws Exception {
        customer.order("1001", tomorrow, 0, true);   // wallet stays 0
        customer.refreshLogin();

        ComingTommarow activity = open();
        click(activity, "Toned Milk", R.id.product_plus);
        confirmChangeForDay();
        // The low-balance dialog is told apart from the confirmation alert by its confirm view, so
        // the wait only ends once that dialog is showing.
        StubBackend.idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.confirm) != null;
        });
        Dialog lowBalance = ShadowDialog.getLatestDialog();
        JSONObject row = Deliveries.row(customer.day(tomorrow), "Toned Milk");
        // The subscription's quantity of 1 for that weekday and its false flag show that the
        // refused change was never posted.
        assertEquals("1", row.getString(weekday()));
        assertFalse(row.getBoolean("flag"));

        lowBalance.findViewById(R.id.confirm).performClick();
        assertEquals(Wallet.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(lowBalance.isShowing());
    }

    /** The quantity the backend holds for tomorrow, "" when the item is off that day. */
    String quantity(String productName) {
        try {
            JSONObject row = Deliveries.row(customer.day(tomorrow), productName);
            // A missing row means the item is off that day. Otherwise the value under the weekday
            // key is the quantity, for example under "monday" when tomorrow falls on a Monday.
            return row == null ? "" : row.getString(weekday());
        } catch (Exception e) {
            // Checked exceptions are rethrown as AssertionError, so the lambdas passed to
            // idleUntil can call this method.
            throw new AssertionError(e);
        }
    }

    String weekday() {
        try {
            // The day name is formatted in English and lower-cased so it matches the backend's
            // keys whatever the default locale.
            return new java.text.SimpleDateFormat("EEEE", java.util.Locale.ENGLISH)
                    .format(new java.text.SimpleDateFormat("yyyy-MM-dd").parse(tomorrow)).toLowerCase(java.util.Locale.ENGLISH);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theSecondCopyTurnedDuringItsFirstFetchShowsItsTabs() throws Exception {
        PausedExecutorService background = new PausedExecutorService();
        // Pending AsyncTask background work goes to the paused executor and waits there, so the
        // first fetch is still unfinished when the activity turns.
        ShadowPausedAsyncTask.overrideExecutor(background);
        ActivityController<com.app.comingtmrw.Test> controller = Robolectric.buildActivity(com.app.comingtmrw.Test.class,
                new Intent(RuntimeEnvironment.getApplication(), com.app.comingtmrw.Test.class)).setup();
        Dialog firstLoading = ShadowDialog.getLatestDialog();
        controller.recreate();
        // Recreating destroys the first instance, and its loading dialog must not be left showing.
        assertFalse(firstLoading.isShowing());
        // both fetches end after the turn: the first one against the destroyed screen
        background.runAll();
        StubBackend.idleUntil(() -> true);
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentById(R.id.container));
    }
}
