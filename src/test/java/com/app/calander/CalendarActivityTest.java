/*
 * Drives CalendarActivity under Robolectric against a stub backend started fresh for each test,
 * whose customer has wallet credit and a daily Toned Milk order starting on the store's cron date.
 * Each test builds the screen, waits with StubBackend.idleUntil for the background loads to fill
 * the bookings list, then taps grid cells or row buttons and checks the screen, and often the day
 * rows the backend stored, to see what was posted. Helpers turn grid items back into dates, tap
 * cells, sum up list rows as "name=quantity;" and find the first cell after a given day. The last
 * test checks CalendarAdapter on its own, with no backend call.
 */
package com.app.calander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.app.StubBackend;
import com.app.comingtmrw.ComingTmrwDetails;
import com.app.comingtmrw.Deliveries;
import com.solteza.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {
    /**
     * Started in setUp and stopped in tearDown, so every test runs against its own process and a
     * new, empty store.
     */
    StubBackend backend;
    Deliveries customer;
    /**
     * The store's cron date in yyyy-MM-dd form; tests compare it with activity.selectedDate as a
     * string and parse it with ymd to compare it with grid cells.
     */
    String cron;
    /**
     * Purely numeric pattern, so parsing and formatting give the same text in the French-locale
     * test as in the default one.
     */
    final SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd");

    @Before
    public void setUp() throws Exception {
        backend = StubBackend.start();
        customer = new Deliveries(backend, "9876500022");
        cron = customer.storeCronDate();
        customer.credit(1000);
        customer.order("1001", cron, 0, true);   // Toned Milk every day
        // Called after the order and before any activity is built; the tests that add orders call
        // it again in the same place.
        customer.refreshLogin();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The date of a grid cell ("day-COLOUR-Month-year"). */
    static Date cellDate(GridView grid, int position) throws Exception {
        // Splitting an item such as "12-COLOUR-June-YYYY" on '-' gives day, colour, month name and
        // year, and the colour is dropped to form "12 June YYYY".
        String[] parts = grid.getAdapter().getItem(position).toString().split("-");
        // Cells hold English month names whatever the device locale, so the parse is pinned to
        // Locale.ENGLISH; this is what lets the French test read cells too.
        return new SimpleDateFormat("d MMMM yyyy", Locale.ENGLISH).parse(parts[0] + " " + parts[2] + " " + parts[3]);
    }

    static void tap(GridView grid, int position) {
        // A new view from the adapter is passed to performItemClick, with the position used both
        // as position and as row id, so the grid's item-click listener runs as if the cell were
        // tapped.
        View cell = grid.getAdapter().getView(position, null, grid);
        grid.performItemClick(cell, position, position);
    }

    static String names(ListAdapter rows) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < rows.getCount(); i++) {
            ComingTmrwDetails row = (ComingTmrwDetails) rows.getItem(i);
            // One Toned Milk row of quantity 1 gives "Toned Milk=1;"; rows appear in adapter
            // order, so the assertions check order as well as content.
            out.append(row.getProductName()).append('=').append(row.getMainQuantity()).append(';');
        }
        return out.toString();
    }

    @Test
    public void opensOnCronDateLoadsALaterDayAndRefusesAnEarlierOne() throws Exception {
        // setup() takes the activity through create, start and resume; its loads run in the
        // background, so the list stays empty until idleUntil lets them finish.
        final CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CalendarActivity.class)).setup().get();
        // One row is the daily Toned Milk order placed in setUp.
        StubBackend.idleUntil(() -> activity.bookingsList.getAdapter().getCount() == 1);
        Date cronDay = ymd.parse(cron);
        // Default-locale pattern, matched against the date_set label that the activity formats.
        String cronLabel = new SimpleDateFormat("EEEE - dd MMMM").format(cronDay);
        TextView label = (TextView) activity.findViewById(R.id.date_set);
        assertEquals(cronLabel, label.getText().toString());
        assertEquals(cron, activity.selectedDate);
        assertEquals("Toned Milk=1;", names(activity.bookingsList.getAdapter()));

        // A day before cron_date is drawn but cannot be picked.
        GridView grid = activity.calendarGrid;
        int earlier = -1;
        // Stops at the first cell dated before cron_date; earlier stays -1 when the grid shows
        // none.
        for (int i = 0; i < grid.getAdapter().getCount() && earlier < 0; i++) {
            if (cellDate(grid, i).before(cronDay)) {
                earlier = i;
            }
        }
        if (earlier >= 0) {
            tap(grid, earlier);
            // A condition that is already true still idles the main looper once, so any work the
            // tap posted runs before the checks.
            StubBackend.idleUntil(() -> true);
            // Tapping a day before cron_date must leave the selected date, the label and the list
            // as they were.
            assertEquals(cron, activity.selectedDate);
            assertEquals(cronLabel, label.getText().toString());
            assertEquals("Toned Milk=1;", names(activity.bookingsList.getAdapter()));
        } else {
            // the month opens on cron_date's own first cell: no earlier day is on offer
            assertEquals(cronDay, cellDate(grid, 0));
        }

        // A later day: its list comes from the backend, with a one-time order placed for it.
        int later = laterCell(activity, cronDay);
        // Read again because laterCell may have pressed year-forward, which changes the month
        // shown.
        grid = activity.calendarGrid;
        final Date laterDay = cellDate(grid, later);
        // The order is placed before the tap so the day's fetch from the backend already includes
        // it.
        customer.order("1003", ymd.format(laterDay), 2, false);  // Full Cream Milk once
        tap(grid, later);
        // Two rows: the daily Toned Milk plus the new one-time Full Cream Milk order.
        StubBackend.idleUntil(() -> activity.bookingsList.getAdapter().getCount() == 2);
        assertEquals(laterDay, ymd.parse(activity.selectedDate));
        assertEquals(new SimpleDateFormat("EEEE - dd MMMM").format(laterDay), label.getText().toString());
        assertEquals("Toned Milk=1;Full Cream Milk=2;", names(activity.bookingsList.getAdapter()));
        // The cron date stays among the subscribed dates after another day is selected.
        assertTrue(activity.subscribedDates.contains(cron));
    }

    static void click(CalendarActivity activity, String productName, int viewId) {
        ListAdapter rows = activity.bookingsList.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // Rows are found by product name rather than position because removing a row shifts
            // the later ones up.
            if (((ComingTmrwDetails) rows.getItem(i)).getProductName().equals(productName)) {
                // The row view is built afresh with getView and its button clicked, which runs the
                // click handler the adapter attaches.
                rows.getView(i, null, activity.bookingsList).findViewById(viewId).performClick();
                return;
            }
        }
        throw new AssertionError(productName + " not listed");
    }

    String quantity(String productName) throws Exception {
        org.json.JSONObject row = Deliveries.row(customer.day(cron), productName);
        // Reads the backend's stored row for cron_date and takes the column named after its
        // weekday in lowercase English, e.g. "monday"; an absent row gives "". Locale.ENGLISH
        // keeps the column name the same under the French locale.
        return row == null ? "" : row.getString(new SimpleDateFormat("EEEE", Locale.ENGLISH).format(ymd.parse(cron)).toLowerCase(Locale.ENGLISH));
    }

    void waitFor(String productName, String quantity) {
        // Polls the backend through idleUntil; any exception is rethrown as an AssertionError so
        // the test fails with its cause.
        StubBackend.idleUntil(() -> {
            try {
                return quantity(productName).equals(quantity);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void aChangePostsTheRowTappedEvenAfterARowLeftTheList() throws Exception {
        // A second product on cron_date, so the list opens with two rows.
        customer.order("1003", cron, 2, false);  // Full Cream Milk once, on cron_date
        customer.refreshLogin();
        final CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CalendarActivity.class)).setup().get();
        StubBackend.idleUntil(() -> activity.bookingsList.getAdapter().getCount() == 2);

        // The subscribed item goes to 0 for the day (after the day's confirmation) and, tapped
        // again at 0, leaves the list.
        click(activity, "Toned Milk", R.id.product_minus);
        // Accepts the confirmation dialog the first minus opens; without it nothing is posted.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The stored row disappears once the quantity reaches 0 for that day.
        waitFor("Toned Milk", "");
        click(activity, "Toned Milk", R.id.product_minus);
        // The second minus at 0 drops Toned Milk from the list, leaving Full Cream Milk in the
        // first position.
        StubBackend.idleUntil(() -> activity.bookingsList.getAdapter().getCount() == 1);

        // The one-time item, now first in the list, is the one posted.
        click(activity, "Full Cream Milk", R.id.product_plus);
        // Plus raises Full Cream Milk from 2 to 3 in the store.
        waitFor("Full Cream Milk", "3");
        // Toned Milk stays absent, so the plus posted the row that was tapped and not the row that
        // once held the first position.
        assertEquals("", quantity("Toned Milk"));
    }

    /** The first grid cell after day, moving on a year (to cell 7) when the month shown has none. */
    static int laterCell(CalendarActivity activity, Date day) throws Exception {
        GridView grid = activity.calendarGrid;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Returns the first cell dated after day.
            if (cellDate(grid, i).after(day)) {
                return i;
            }
        }
        // With no later cell in the month shown, year-forward is pressed and cell 7 is returned
        // without its date being checked; callers read that cell's date themselves.
        activity.findViewById(R.id.year_forward_iv).performClick();
        return 7;
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void inAFrenchLocaleTheDayLoadsItsMarkerShowsAndALaterDayIsPicked() throws Exception {
        final CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CalendarActivity.class)).setup().get();
        // the weekday column of the rows is looked up by its English name
        StubBackend.idleUntil(() -> activity.bookingsList.getAdapter().getCount() == 1);

        // the cells hold English month names: cron_date's cell carries the delivery marker
        GridView grid = activity.calendarGrid;
        Date cronDay = ymd.parse(cron);
        int cronCell = 0;
        // Expects the month shown to contain cron_date's cell.
        while (!cellDate(grid, cronCell).equals(cronDay)) {
            cronCell++;
        }
        // The delivery marker is the child with id view in the cell built for cron_date.
        assertEquals(View.VISIBLE, grid.getAdapter().getView(cronCell, null, grid).findViewById(R.id.view).getVisibility());

        int later = laterCell(activity, cronDay);
        final Date laterDay = cellDate(activity.calendarGrid, later);
        tap(activity.calendarGrid, later);
        // The later day holds only the daily Toned Milk order, so one row is expected.
        StubBackend.idleUntil(() -> activity.bookingsList.getAdapter().getCount() == 1);
        assertEquals(laterDay, ymd.parse(activity.selectedDate));
        assertEquals("Toned Milk=1;", names(activity.bookingsList.getAdapter()));
    }

    @Test
    public void confirmOnALaterDayWithFewerRowsPostsThatDaysRow() throws Exception {
        customer.order("1003", cron, 2, false);  // Full Cream Milk once, on cron_date
        customer.refreshLogin();
        final CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CalendarActivity.class)).setup().get();
        StubBackend.idleUntil(() -> activity.bookingsList.getAdapter().getCount() == 2);
        // Plus on Full Cream Milk, the second row, raises it from 2 to 3 on cron_date.
        click(activity, "Full Cream Milk", R.id.product_plus);  // the second row
        waitFor("Full Cream Milk", "3");

        // a later day has Toned Milk alone; confirm posts its row for that day
        int later = laterCell(activity, ymd.parse(cron));
        final String laterDate = ymd.format(cellDate(activity.calendarGrid, later));
        tap(activity.calendarGrid, later);
        // The later day has only Toned Milk, one row where cron_date had two.
        StubBackend.idleUntil(() -> activity.bookingsList.getAdapter().getCount() == 1);
        activity.findViewById(R.id.confirm).performClick();
        // Waits for the "flag" field of that day's stored Toned Milk row to turn true after
        // confirm.
        StubBackend.idleUntil(() -> {
            try {
                return Deliveries.row(customer.day(laterDate), "Toned Milk").getBoolean("flag");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void aRowAddedToTheCalendarAdapterIsListed() {
        // Built straight from the application context with an empty list, with no backend
        // involved.
        CalendarAdapter adapter = new CalendarAdapter(RuntimeEnvironment.getApplication(), R.layout.item_calendar,
                new ArrayList<CalendarDetails>());
        CalendarDetails row = new CalendarDetails();
        row.setCategory_name("Milk");
        row.setProduct_package_name("500 ml");
        adapter.add(row);
        adapter.notifyDataSetChanged();
        assertEquals(1, adapter.getCount());
        // A plain FrameLayout serves as parent; the row's category_name is expected in the
        // product_name view.
        View shown = adapter.getView(0, null, new android.widget.FrameLayout(RuntimeEnvironment.getApplication()));
        assertEquals("Milk", ((TextView) shown.findViewById(R.id.product_name)).getText().toString());
    }
}
