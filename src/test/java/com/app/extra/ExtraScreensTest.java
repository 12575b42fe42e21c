/*
 * Drives the profile hub, delivery preference, vendor, cash collection and wallet screens in
 * Robolectric against a StubBackend started for each test, with ExtraFixture supplying a signed-in
 * customer and prefs. Each test seeds the backend through its own calls and opens a screen. It
 * then idles until the asynchronous fetch has replaced a placeholder or shown a known value, and
 * clicks controls. Outcomes are checked through the next started intent, the latest dialog or
 * toast, or what the backend then returns. Screens are chained by hand: an intent captured from
 * one screen builds the next, and a result is handed back through receiveResult.
 */
package com.app.extra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.app.StubBackend;
import com.app.UserDetailCopy;
import com.app.wallet.Wallet;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ExtraScreensTest {

    private StubBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = StubBackend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void milkManShowsTheBackendCountsOpensThemAndReturnsFromEditWithTheNewName() throws Exception {
        JSONObject customer = ExtraFixture.customer(backend, "9876500001", "Asha");
        // The backend's settings data is copied into pref local_url, where the screens look for
        // it.
        ExtraFixture.store("local_url", backend.call("/app-api/settings/get-setting", "{}", null).getJSONObject("data").toString());
        backend.credit(customer.getString("customer_id"), 1000, "Cash Collection");
        // Quantity 2 through placeOrder leaves one order and one subscription, which is where the
        // two counts of 1 below come from.
        ExtraFixture.placeOrder(backend, customer, 2);
        JSONObject counts = backend.call("/app-api/customers/get-customer-by-phone?phone=9876500001", null,
                customer.getString("auth_key")).getJSONObject("data");

        MilkMan milkMan = Robolectric.buildActivity(MilkMan.class).setup().get();
        // wallet_count shows "0" until the fetch answers, so a value other than "0" marks the load
        // as done.
        StubBackend.idleUntil(() -> !text(milkMan, R.id.wallet_count).equals("0"));
        assertEquals(String.valueOf(counts.getInt("Wallet_amount")), text(milkMan, R.id.wallet_count));
        // The literal pins the stub's result: the order took 114 of the 1000 credit.
        assertEquals("886", text(milkMan, R.id.wallet_count));
        assertEquals("1", text(milkMan, R.id.order_count));
        assertEquals("1", text(milkMan, R.id.subscription_count));
        assertEquals("Asha", text(milkMan, R.id.name_txt));
        assertEquals("1800120000", text(milkMan, R.id.contact));

        milkMan.findViewById(R.id.wallet_count).performClick();
        assertEquals(Wallet.class.getName(), shadowOf(milkMan).getNextStartedActivity().getComponent().getClassName());
        milkMan.findViewById(R.id.call_milkman_btn).performClick();
        Intent dial = shadowOf(milkMan).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:1800120000", dial.getDataString());

        shadowOf(milkMan).clickMenuItem(R.id.edit_profile);
        Intent edit = shadowOf(milkMan).getNextStartedActivity();
        assertEquals(UserDetailCopy.class.getName(), edit.getComponent().getClassName());
        assertEquals("MilkMan", edit.getStringExtra("screen"));
        UserDetailCopy form = Robolectric.buildActivity(UserDetailCopy.class, edit).setup().get();
        android.widget.Spinner location = form.findViewById(R.id.location);
        // The location spinner fills asynchronously. Waiting for more than one entry makes index 1
        // exist for setSelection.
        StubBackend.idleUntil(() -> location.getAdapter() != null && location.getAdapter().getCount() > 1);
        location.setSelection(1);
        ((TextView) form.findViewById(R.id.name)).setText("Asha Rao");
        ((TextView) form.findViewById(R.id.locality)).setText("4 Hill Street");
        form.findViewById(R.id.button2).performClick();
        // Waits for the success alert from the save request before accepting it. Accepting that
        // alert is what finishes the form.
        StubBackend.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Details save successfull.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StubBackend.idleUntil(form::isFinishing);
        // Robolectric does not pass one built activity's result to another, so the form's result
        // code and intent are given to MilkMan by hand.
        shadowOf(milkMan).receiveResult(edit, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertEquals("Asha Rao", text(milkMan, R.id.name_txt));
        // The shown location joins the typed locality with the names belonging to the chosen
        // spinner entry.
        assertEquals("4 Hill Street, Green Park, Block B, North Zone", text(milkMan, R.id.location));
    }

    private PreferenceActivity openPreferences() {
        PreferenceActivity activity = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
        // main_layout becomes visible only after the preference fetch is handled, which makes it
        // the signal that the screen is ready.
        StubBackend.idleUntil(() -> activity.findViewById(R.id.main_layout).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static void pickSlot(int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView slots = (ListView) dialog.findViewById(R.id.del_today_lv);
        // A click on a row in the slot dialog's list picks that slot and must close the dialog.
        // The row view is passed as null, and the position doubles as the id.
        slots.performItemClick(null, position, position);
        assertFalse(dialog.isShowing());
    }

    private JSONObject storedPreference(JSONObject customer) throws Exception {
        return backend.call("/app-api/delivery-preferences/get-delivery-preferences?customer_id="
                + customer.getString("customer_id"), null, customer.getString("auth_key"));
    }

    @Test
    public void deliveryPreferencesLoadStoreAndReloadInBothModes() throws Exception {
        JSONObject customer = ExtraFixture.customer(backend, "9876500002", "Ravi");

        PreferenceActivity first = openPreferences();
        // With nothing stored yet, the screen toasts, checks the No Preference button and shows
        // the first slot.
        assertEquals("Delivery Preferences Not Set", ShadowToast.getTextOfLatestToast());
        assertTrue(((RadioButton) first.findViewById(R.id.sound3)).isChecked());
        assertEquals("5:00 AM - 7:00 AM", text(first, R.id.set_Time));
        // Saved without a tap, the checked "No Preference" is the method sent.
        first.findViewById(R.id.submit_txt).performClick();
        StubBackend.idleUntil(() -> "Delivery preferences saved".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("No Preference", storedPreference(customer).getJSONObject("data").getString("deliver_through"));
        ShadowToast.reset();
        first.findViewById(R.id.set_Time).performClick();
        // Position 1 is "7:00 AM - 9:00 AM", stored as id "2" for every day. Position 2 stores "3"
        // and position 0 shows "5:00 AM - 7:00 AM", so in the stub's data each id is its position
        // plus one.
        pickSlot(1);
        first.findViewById(R.id.sound1).performClick();
        first.findViewById(R.id.submit_txt).performClick();
        StubBackend.idleUntil(() -> "Delivery preferences saved".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject stored = storedPreference(customer).getJSONObject("data");
        assertEquals("2", stored.getString("monday_dt_id"));
        assertEquals("2", stored.getString("sunday_dt_id"));
        assertEquals("Drop at the Door", stored.getString("deliver_through"));

        // The single stored time is shown again, not the first slot; custom mode with no day is refused.
        PreferenceActivity second = openPreferences();
        assertEquals("7:00 AM - 9:00 AM", text(second, R.id.set_Time));
        assertTrue(((RadioButton) second.findViewById(R.id.sound1)).isChecked());
        CheckBox customize = (CheckBox) second.findViewById(R.id.customizecb);
        customize.performClick();
        assertTrue(customize.isChecked());
        // In custom mode with no day chosen, submit only toasts. friday_dt_id still reads "2" from
        // the earlier save, which proves nothing was posted.
        second.findViewById(R.id.submit_txt).performClick();
        assertEquals("Select Time.", ShadowToast.getTextOfLatestToast());
        assertEquals("2", storedPreference(customer).getJSONObject("data").getString("friday_dt_id"));

        // One custom day: the others are stored unset and come back as null without stopping the week.
        second.findViewById(R.id.th_day_count).performClick();
        pickSlot(2);
        // The Thursday pick is reflected in set_Time2 as well as in the day's own field.
        assertEquals("6:00 PM - 8:00 PM", text(second, R.id.set_Time2));
        second.findViewById(R.id.st_day_count).performClick();
        pickSlot(0);
        ShadowToast.reset();
        second.findViewById(R.id.submit_txt).performClick();
        StubBackend.idleUntil(() -> "Delivery preferences saved".equals(ShadowToast.getTextOfLatestToast()));
        stored = storedPreference(customer).getJSONObject("data");
        assertEquals("3", stored.getString("thursday_dt_id"));
        // Days left unpicked in custom mode are stored as null rather than given a slot.
        assertTrue(stored.isNull("monday_dt_id"));

        PreferenceActivity third = openPreferences();
        // Reopening restores custom mode from the stored rows: picked days show their slot, and
        // the others show the "Select Time" placeholder.
        assertTrue(((CheckBox) third.findViewById(R.id.customizecb)).isChecked());
        assertEquals("6:00 PM - 8:00 PM", text(third, R.id.th_day_count));
        assertEquals("5:00 AM - 7:00 AM", text(third, R.id.st_day_count));
        assertEquals("Select Time", text(third, R.id.m_day_count));
    }

    @Test
    public void timeSlotAdapterShowsTheRowsItIsGivenAndThoseAddedLater() {
        PreferenceActivity activity = openPreferences();
        PrefernceDetails first = new PrefernceDetails();
        first.setTime("5:00 AM - 7:00 AM");
        ArrayList<PrefernceDetails> rows = new ArrayList<>();
        rows.add(first);
        PrefernceAdapter adapter = new PrefernceAdapter(activity, R.layout.preference_time_item, rows);
        ListView list = new ListView(activity);
        // With a null convertView the adapter inflates a new row, so each call reads the text
        // bound to that position.
        assertEquals("5:00 AM - 7:00 AM", ((TextView) adapter.getView(0, null, list).findViewById(R.id.text1)).getText().toString());
        PrefernceDetails second = new PrefernceDetails();
        second.setTime("7:00 AM - 9:00 AM");
        // A row added after construction shows up in both the count and the views, so the adapter
        // works on the list it was given.
        adapter.add(second);
        assertEquals(2, adapter.getCount());
        assertEquals("7:00 AM - 9:00 AM", ((TextView) adapter.getView(1, null, list).findViewById(R.id.text1)).getText().toString());
    }

    @Test
    public void vendorScreenFromCashCollectionShowsVendorAndMilkmanAndDialsTheMilkman() throws Exception {
        ExtraFixture.customer(backend, "9876500003", "Meena");
        CashCollection cash = Robolectric.buildActivity(CashCollection.class).setup().get();
        // CashCollection is opened here without extras. Waiting for set_Time to leave its
        // placeholder makes sure the slot fetch, and with it the vendor id, has loaded.
        StubBackend.idleUntil(() -> !text(cash, R.id.set_Time).equals("Select Time"));
        cash.findViewById(R.id.contact_us_btn).performClick();
        Intent open = shadowOf(cash).getNextStartedActivity();
        assertEquals(VendorDetailsActivity.class.getName(), open.getComponent().getClassName());
        // Vendor 1 is the vendor of the location that ExtraFixture.customer assigns.
        assertEquals("1", open.getStringExtra("vendor_id"));

        VendorDetailsActivity vendor = Robolectric.buildActivity(VendorDetailsActivity.class, open).setup().get();
        StubBackend.idleUntil(() -> !text(vendor, R.id.name_txt).isEmpty());
        assertEquals("Sunrise Dairy Agency", text(vendor, R.id.name_txt));
        assertEquals("12 Station Road, Near Water Tank, Northtown, North State", text(vendor, R.id.location));
        assertEquals("Ravi Kumar", text(vendor, R.id.name_user));
        assertEquals("9800000011", text(vendor, R.id.contact));
        vendor.findViewById(R.id.call_milkman_btn).performClick();
        Intent dial = shadowOf(vendor).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9800000011", dial.getDataString());
        vendor.findViewById(R.id.call_ll).performClick();
        // call_ll dials a different number from the milkman's: 1800120001 against 9800000011.
        assertEquals("tel:1800120001", shadowOf(vendor).getNextStartedActivity().getDataString());
        // local_url is stored only now, after the call check and before the WhatsApp click whose
        // number the test expects.
        ExtraFixture.store("local_url", backend.call("/app-api/settings/get-setting", "{}", null).getJSONObject("data").toString());
        vendor.findViewById(R.id.whatsapp_ll).performClick();
        assertEquals("https://wa.me/919800000001", shadowOf(vendor).getNextStartedActivity().getDataString());
    }

    @Test
    public void cashCollectionFromWalletIsStoredWithAmountDateAndSlotAndShowsTheBackendMinimum() throws Exception {
        ExtraFixture.customer(backend, "9876500004", "Lata");
        Wallet wallet = Robolectric.buildActivity(Wallet.class).setup().get();
        // An empty balance text means the wallet fetch has not been handled yet.
        StubBackend.idleUntil(() -> !text(wallet, R.id.wallet_balance_tv).isEmpty());
        ((TextView) wallet.findViewById(R.id.wallet_amount_edt)).setText("600");
        wallet.findViewById(R.id.recharge_cash_btn).performClick();
        Intent open = shadowOf(wallet).getNextStartedActivity();
        assertEquals(CashCollection.class.getName(), open.getComponent().getClassName());
        // The typed amount and the customer's stored email travel to CashCollection as extras.
        assertEquals("600", open.getStringExtra("amount"));
        assertEquals("lata@mail.example", open.getStringExtra("email"));

        CashCollection cash = Robolectric.buildActivity(CashCollection.class, open).setup().get();
        StubBackend.idleUntil(() -> !text(cash, R.id.set_Time).equals("Select Time"));
        // The minimum of Rs. 500 in the hint comes from the backend, not from the screen.
        assertEquals("2. For Recharge by Cash Collection, the minimum amount is Rs. 500", text(cash, R.id.hint_tv));
        assertEquals("9:00 AM - 12:00 PM", text(cash, R.id.set_Time));
        cash.findViewById(R.id.button7).performClick();
        StubBackend.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(done).getMessage().toString().contains("Rs.600/-"));

        // The request is expected for the next calendar day, with the default slot shown above.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        JSONArray mail = backend.call("/stub/outbox", null, null).getJSONArray("mail");
        // The first mail in the stub's outbox carries the collection request, and the second is
        // sent to the customer's own address.
        String request = mail.getJSONObject(0).getString("body");
        assertTrue(request, request.contains("Rs. 600 on " + new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime())
                + " between 9:00 AM - 12:00 PM"));
        assertEquals("lata@mail.example", mail.getJSONObject(1).getString("to"));
    }
}
