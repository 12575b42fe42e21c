/*
 * Shows a month calendar whose earliest date is tomorrow, marks the dates the server reports for
 * the customer, and lists that customer's subscription rows for the chosen date so their
 * quantities can be changed and posted back. onCreate reads customer_id from the stored login JSON
 * and starts CalendarDatesLoader. When that loader finishes, it starts DailySubscriptionsLoader
 * for selectedDate, and each later date tap rebuilds detailsList and the adapter and reloads. A
 * plus or minus on a row, or Confirm, runs AmountCheckTask, which compares quantity times price
 * over the adapter rows with wallet_amount and then shows a low-balance dialog or starts
 * SubscriptionUpdateTask. That task builds updateJson and subscriptionJson from the row at
 * position, posts each non-empty array and reports the server's message, with the shared fields
 * linking all of these steps.
 */
package com.app.calander;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.comingtmrw.ComingTmrwAdapter;
import com.app.comingtmrw.ComingTmrwDetails;
import com.app.comingtmrw.ComingTommarow;
import com.app.comingtmrw.NotifyDataAmountAdapter;
import com.app.library.HostUrl;
import com.app.wallet.Wallet;
import com.solteza.R;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens for date changes on the calendar widget and implements the two row-callback interfaces
 * whose methods (updateValues, deleteProduct, checkAmount, callMinusProduct, callPlusProduct) are
 * overridden below. The activity itself is passed to ComingTmrwAdapter three times, once for each
 * role.
 */
public class CalendarActivityCopy extends AppCompatActivity implements NotifyDataAdapter,
        OnDateSelectedListener, NotifyDataAmountAdapter {
    //Vars
    TextView dateText;
    /**
     * Activity-level spinner created by AmountCheckTask. It stays open when the balance is enough
     * and is dismissed by SubscriptionUpdateTask. The two loaders each keep their own dialog field
     * of the same name instead.
     */
    ProgressDialog progressDialog;
    ListView listView;

    /**
     * Replaced on every date selection, so tasks started later always read the adapter bound at
     * the moment they run.
     */
    ComingTmrwAdapter adapter = null;
    SharedPreferences prefs;
    CollapsingToolbarLayout toolbarLayout;
    MaterialCalendarView calendarView;
    /**
     * Rows for selectedDate. Rows are added through both this list and adapter.add, and position
     * and genrateData index into it.
     */
    ArrayList<ComingTmrwDetails> detailsList;
    /**
     * One CalendarDay per parsed server date. It is cleared in CalendarDatesLoader.onPreExecute
     * and read by index in its onPostExecute.
     */
    ArrayList<CalendarDay> eventDates = new ArrayList<>();
    /**
     * Request bodies for the two update endpoints. They are null until genrateData or
     * genrateDataNew assigns them, which SubscriptionUpdateTask does in onPreExecute before
     * doInBackground reads them.
     */
    JSONArray updateJson, subscriptionJson;

    /**
     * selectedDate holds the chosen day as yyyy-MM-dd and goes into both the row URL and every
     * posted record. customerId comes from the stored login JSON.
     */
    String selectedDate = "", customerId = "";
    /**
     * Parallel to the server rows: entry i holds the has_onetime or has_subscription value of row
     * i as a string, and the decorator loop compares it with "0" and "1".
     */
    ArrayList<String> hasOnetimeFlags = new ArrayList<>();
    ArrayList<String> hasSubscriptionFlags = new ArrayList<>();

    /**
     * Index into detailsList of the row to post. It is set by callPlusProduct and callMinusProduct
     * and reset to 0 on each date change.
     */
    int position = 0;
    /**
     * Written by checkAmount on AmountCheckTask's background thread and read afterwards in its
     * onPostExecute to choose between the low-balance dialog and the update.
     */
    boolean insufficientBalance = false;
    double totalAmount = 0;
    /**
     * Lowercase English weekday of selectedDate, such as "friday". It is set by
     * DailySubscriptionsLoader and used as a JSON key in the generated records.
     */
    String dayName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The Up arrow arrives in onOptionsItemSelected as android.R.id.home and finishes the
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        toolbarLayout.setTitle("Calendar");
        // A transparent expanded title and a white collapsed title make "Calendar" visible only
        // once the toolbar is collapsed.
        toolbarLayout.setExpandedTitleColor(getResources().getColor(R.color.transperent));
        toolbarLayout.setCollapsedTitleTextColor(Color.rgb(255, 255, 255));

        // If this fails, prefs stays null, and the later reads of "user-login" throw inside their
        // own try blocks instead of crashing.
        try {
            prefs = this.getSharedPreferences(HostUrl.prefName, Context.MODE_PRIVATE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Starts with an empty list bound to the list view. Rows arrive only once
        // DailySubscriptionsLoader runs.
        detailsList = new ArrayList<>();
        adapter = new ComingTmrwAdapter(this, this, this, R.layout.item_product_main, detailsList);
        listView = (ListView) findViewById(R.id.bookings_listview);
        listView.setAdapter(adapter);

        TextView date = (TextView) findViewById(R.id.date);
        try {
            // Parses the stored login JSON. A missing or malformed value throws, the exception is
            // logged, and customerId keeps its initial value, which then goes into both loader
            // URLs.
            String response = prefs.getString("user-login", "");
            JSONObject jObj = new JSONObject(response);
            customerId = jObj.getString("customer_id");
            String userId = jObj.getString("user_id");
            String phoneNo = jObj.getString("customer_phn_number");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Add More closes this screen and returns to whatever activity started it.
        Button addMore = (Button) findViewById(R.id.add_more);
        addMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Confirm needs at least one row. It then runs the same balance check and update as a plus
        // or minus tap, for the row at the current position.
        Button confirm = (Button) findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.getCount() == 0) {
                    Toast.makeText(CalendarActivityCopy.this, "No Data Found", Toast.LENGTH_SHORT).show();
                } else {
                    new AmountCheckTask().execute();
                }
            }
        });

        calendarView = (MaterialCalendarView) findViewById(R.id.calendarView);
        Calendar calendar = Calendar.getInstance();
        // The minimum and initially selected date is tomorrow. Months here are 0-based, as
        // Calendar.MONTH returns them, and the loader converts server months to match.
        calendar.add(Calendar.DATE, 1);
        int tomorrowDay = calendar.get(Calendar.DATE);
        int tomorrowMonth = calendar.get(Calendar.MONTH);
        int tomorrowYear = calendar.get(Calendar.YEAR);
        // With the minimum date set to tomorrow, today and earlier days can't be selected. MONTHS
        // mode shows a full month grid.
        calendarView.state().edit()
                .setMinimumDate(CalendarDay.from(tomorrowYear, tomorrowMonth, tomorrowDay))
                .setCalendarDisplayMode(CalendarMode.MONTHS)
                .commit();
        calendarView.setOnDateChangedListener(this);
        ArrayList<CalendarDay> days = new ArrayList<>();
        CalendarDay day = CalendarDay.from(tomorrowYear, tomorrowMonth, tomorrowDay);
        calendarView.setDateSelected(day, true);
        days.add(day);
        // Fetches the marked dates first. Its onPostExecute then starts DailySubscriptionsLoader,
        // so the row list for tomorrow is loaded only after the decorations.
        new CalendarDatesLoader().execute();

        // The layout section with this id is hidden on this screen.
        LinearLayout parentLayout = (LinearLayout) findViewById(R.id.linearLayout2);
        parentLayout.setVisibility(View.GONE);
        calendarView.setSelectedDate(day);
        // Set synchronously here, before the loader chain can reach DailySubscriptionsLoader,
        // which starts from a main-thread callback that runs only after onCreate returns.
        selectedDate = new SimpleDateFormat("yyyy-MM-dd").format(day.getDate());

        dateText = (TextView) findViewById(R.id.date_set);
        SimpleDateFormat format = new SimpleDateFormat("EEEE - dd MMMM");
        // The header shows the weekday name, the two-digit day and the month name, in the device's
        // default locale.
        dateText.setText(format.format(day.getDate()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.coming_tmrw, menu);
        return true;
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        try {
            // Runs for every date change. The selected flag is not consulted, and the new date
            // replaces selectedDate before the reload reads it.
            selectedDate = new SimpleDateFormat("yyyy-MM-dd").format(date.getDate());

            // Each selection gets a fresh list and adapter, so rows from the previous date are not
            // kept, and position goes back to the first row.
            detailsList = new ArrayList<>();
            position = 0;
            adapter = new ComingTmrwAdapter(this, this, this, R.layout.item_product_main, detailsList);
            listView.setAdapter(adapter);
            // This request uses the selectedDate set just above and fills the new detailsList and
            // adapter.
            new DailySubscriptionsLoader().execute();

            SimpleDateFormat format = new SimpleDateFormat("EEEE - dd MMMM");
            // Keeps the header text in step with the tapped date, using the same pattern as
            // onCreate.
            dateText.setText(format.format(date.getDate()));


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The menu item opens the ComingTommarow screen on top of this one.
            case R.id.menu_coming_tmrw:
                Intent intent = new Intent(this, ComingTommarow.class);
                startActivity(intent);
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void updateValues(String type) {
        // Redraws the list after a row is changed. The type argument is not read.
        adapter.notifyDataSetChanged();
        adapter.getCount();


    }

    @Override
    public void deleteProduct(int pos) {
    }

    //delivery schedular loader
    private class DailySubscriptionsLoader extends AsyncTask<Void, Void, Void> {
        /**
         * Spinner for this load only, created in onPreExecute and dismissed in onPostExecute.
         */
        ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Void... params) {
            // Built on the background thread from the current customerId and selectedDate, so a
            // date tapped after execute but before this line changes which day is fetched.
            String url = HostUrl.apiUrl3 + "subscriptions/get-subscriptions-by-customers-id-and-date/consumer_id/" + customerId +
                    "/date/" + selectedDate;
            String response = "";
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(url);
                httpGet.setHeader("apikey", "");
                httpGet.addHeader("Accept", "application/json");
                httpGet.addHeader("Content-Type", "application/json");
                HttpResponse httpResponse = httpClient.execute(httpGet);
                int httpCode = httpResponse.getStatusLine().getStatusCode();
                // The body is read and parsed before the status is checked. A body that is not
                // JSON throws here, the exception is logged, and no rows are added.
                response = EntityUtils.toString(httpResponse.getEntity());
                JSONObject jObj = new JSONObject(response);
                if (httpCode == 200) {
                    // selectedDate is parsed back to a Date, and Locale.ENGLISH keeps the weekday
                    // key independent of the device language. dayName changes only on HTTP 200, so
                    // other responses leave the previous value.
                    Date date = new SimpleDateFormat("yyyy-MM-dd").parse(selectedDate);
                    String day = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(date).toLowerCase();
                    dayName = day;

                    JSONObject jObjMeta = jObj.getJSONObject("meta");
                    int code = jObjMeta.getInt("code");
                    // Both the HTTP status and meta.code must be 200 before any row is read.
                    if (code == 200) {
                        JSONArray jArray = jObj.getJSONArray("data");
                        // Each key is read with getString or getBoolean, so one missing key throws
                        // and ends the whole loop. Rows already posted to the UI stay in the list.
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jObjRow = jArray.getJSONObject(i);
                            String brand_name = jObjRow.getString("brand_name");
                            String friday = jObjRow.getString("friday");
                            String monday = jObjRow.getString("monday");
                            String product_category_name = jObjRow.getString("product_category_name");
                            final String product_id = jObjRow.getString("product_id");
                            final String product_name = jObjRow.getString("product_name");
                            final String product_package_id = jObjRow.getString("product_package_id");
                            final String product_package_name = jObjRow.getString("product_package_name");
                            final String product_thumbs = jObjRow.getString("product_thumbs");
                            final String quantity = jObjRow.getString("quantity");
                            String repeat_weekly = jObjRow.getString("repeat_weekly");
                            String saturday = jObjRow.getString("saturday");
                            String start_date = jObjRow.getString("start_date");
                            final String subscription_id = jObjRow.getString("subscription_id");
                            final String subscriptions_type = jObjRow.getString("subscriptions_type");
                            String sunday = jObjRow.getString("sunday");
                            String thursday = jObjRow.getString("thursday");
                            String timestamp = jObjRow.getString("timestamp");
                            String tuesday = jObjRow.getString("tuesday");
                            String wednesday = jObjRow.getString("wednesday");
                            String unit_price = jObjRow.getString("unit_price");
                            String alternate_day = jObjRow.getString("alternate_day");
                            String is_paused = jObjRow.getString("is_paused");
                            String discounted_price = jObjRow.getString("discounted_price");
                            // The key is the lowercase English weekday name of selectedDate, for
                            // example "monday". It picks that day's count from the
                            // row. dayName keeps the same key for the JSON built in genrateData
                            // and genrateDataNew.
                            String dayValue = jObjRow.getString(day);
                            String mrp = jObjRow.getString("product_package_mrp");
                            final boolean flag = jObjRow.getBoolean("flag");

                            final ComingTmrwDetails details = new ComingTmrwDetails();
                            details.setmDayCount(monday);
                            details.settDayCount(tuesday);
                            details.setwDayCount(wednesday);
                            details.setThDayCount(thursday);
                            details.setfDayCount(friday);
                            details.setSatDayCount(saturday);
                            details.setsDayCount(sunday);


                            // The displayed name joins brand and product with a space.
                            details.setProductName(brand_name + " " + product_name);
                            details.setProductDescription("");
                            details.setProductId(product_id);
                            details.setProductImage(product_thumbs);
                            details.setProductPackageId(product_package_id);
                            details.setProductPackageName(product_package_name);
                            // The price stored on the row is discounted_price, and checkAmount
                            // multiplies this value by the main quantity.
                            details.setProductPrice(discounted_price);
                            details.setProductThumbs(product_thumbs);
                            details.setSubscription_id(subscription_id);
                            details.setStart_date(start_date);
                            details.setSubscriptions_type(subscriptions_type);
                            details.setTimestamp(timestamp);

                            details.setProductPackageMrp(mrp);
                            details.setProduct_category_name(product_category_name);
                            details.setFlag(flag);

                            // The full server row is kept as JSON text on the details object.
                            details.setProductSingleJson(jObjRow.toString());

                            // For an alternate-day row the main quantity is the row's quantity.
                            // Otherwise it is the selected weekday's count: with alternate_day
                            // "0", monday "2" and a Monday selected, the main quantity is "2".
                            if (alternate_day.equals("1")) {
                                details.setAlternateDayCheckBox(true);
                                details.setMainQuantity(quantity);
                            } else {
                                details.setMainQuantity(dayValue);
                            }

                            // Weekly and paused flags are only ever set to true here. For any
                            // other value the setter isn't called.
                            if (repeat_weekly.equals("1")) {
                                details.setWeeklyCheckBox(true);
                            }

                            if (is_paused.equals("1"))
                                details.setIs_paused(true);


                            details.setProductQuantityCart("0");
                            // Dialog action starts at 0. genrateDataNew sends an S row as a full
                            // subscription only when this value is 1, so until something changes
                            // it, an S row is sent as a date record.
                            details.setDialog(true);
                            details.setDialogAction(0);
                            // Keeps the server's raw quantity apart from the main quantity, which
                            // may have come from the weekday count.
                            details.setAlternateQuantity(quantity);
                            details.setDate(selectedDate);

                            // List and adapter changes must happen on the main thread because the
                            // adapter is bound to the ListView. Each row is posted separately, in
                            // server order.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    detailsList.add(details);
                                    adapter.add(details);
                                }
                            });
                        }
                    }
                } else {
                    final String message = jObj.getString("Message");

                }

            } catch (Exception e) {
                // Network, parse and missing-key errors are only logged. The user sees only the
                // empty-list text shown in onPostExecute.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(CalendarActivityCopy.this);
            progressDialog.setCancelable(true);
            progressDialog.setMessage("Processing");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            // This later setCancelable(false) replaces the earlier true, so the spinner can't be
            // dismissed while loading.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            // onPostExecute already runs on the main thread, so this Runnable runs at once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });

            TextView tv = (TextView) findViewById(R.id.no_data);
            // The row Runnables posted from doInBackground reach the main thread's queue before
            // this callback, so the count already includes every row, and the no-data text is
            // shown only when it is 0.
            if (adapter.getCount() == 0) {
                tv.setVisibility(View.VISIBLE);
            } else {
                tv.setVisibility(View.GONE);
            }
        }
    }

    //loader for load the dates for calender sync
    private class CalendarDatesLoader extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Void... params) {
            // One request returns the marked dates for this customer, without a date filter.
            String url = HostUrl.apiUrl3 + "subscriptions/get-subscriptions-by-calender-date/consumer_id/" + customerId;
            String response = "";
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(url);
                httpGet.setHeader("Auth-Key", "");
                httpGet.addHeader("Accept", "application/json");
                httpGet.addHeader("Content-Type", "application/json");
                HttpResponse httpResponse = httpClient.execute(httpGet);
                int httpCode = httpResponse.getStatusLine().getStatusCode();
                response = EntityUtils.toString(httpResponse.getEntity());
                JSONObject jObj = new JSONObject(response);
                if (httpCode == 200) {
                    JSONObject jObjMeta = jObj.getJSONObject("meta");
                    int code = jObjMeta.getInt("code");

                    if (code == 200) {
                        JSONArray jArray = jObj.getJSONArray("data");
                        // Each row carries a yyyy-MM-dd date and two integer flags. getInt throws
                        // on a missing flag, which ends the loop, and the outer catch logs it.
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jObjRow = jArray.getJSONObject(i);
                            String dateNew = jObjRow.getString("date");
                            int has_onetime = jObjRow.getInt("has_onetime");
                            int has_subscription = jObjRow.getInt("has_subscription");

                            try {
                                String[] dateSplit = dateNew.split("-");
                                String month = dateSplit[1].trim();
                                String days = dateSplit[2].trim();
                                String year = dateSplit[0].trim();
                                // CalendarDay takes 0-based months here, so a month part "03"
                                // becomes 3 and then 2.
                                int monthIndex = Integer.parseInt(month) - 1;
                                CalendarDay calendarDay = CalendarDay.from(Integer.parseInt(year), monthIndex, Integer.parseInt(days));
                                eventDates.add(calendarDay);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The flags are stored as decimal strings, so only the exact values 0
                            // and 1 match the decorator checks.
                            hasOnetimeFlags.add("" + has_onetime);
                            hasSubscriptionFlags.add("" + has_subscription);
                        }
                    }
                } else {
                    final String message = jObj.getString("Message");

                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(CalendarActivityCopy.this);
            progressDialog.setCancelable(true);
            progressDialog.setMessage("Processing");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Cleared on the main thread before the background fetch, so reruns don't keep dates
            // from an earlier load.
            eventDates = new ArrayList<>();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            /*
             * if has_onetime = 0 and has_subscription = 1 , green colored dot will be shown.
             if has_onetime = 1 and has_subscription = 1 , red colored dot will be shown.
             if has_onetime = 1 and has_subscription = 0 , red colored dot will be shown.
             if has_onetime = 0 and has_subscription = 0 , No dot will be shown at all.
             */

            for (int i = 0; i < hasOnetimeFlags.size(); i++) {
                // Each matching row adds a decorator for row i's date. The color follows the rules
                // in the comment above.
                if (hasOnetimeFlags.get(i).equals("0") && hasSubscriptionFlags.get(i).equals("1")) {
                    // The decorator classes get a color and a one-date list. Each marked day
                    // therefore gets its own decorator instance.
                    calendarView.addDecorator(new EventDecorator(Color.GREEN, java.util.Collections.singletonList(eventDates.get(i))));
                } else if (hasOnetimeFlags.get(i).equals("1") && hasSubscriptionFlags.get(i).equals("0")) {
                    calendarView.addDecorator(new EventDecoratorRed(Color.RED, java.util.Collections.singletonList(eventDates.get(i))));
                } else if (hasOnetimeFlags.get(i).equals("1") && hasSubscriptionFlags.get(i).equals("1")) {
                    calendarView.addDecorator(new EventDecoratorRed(Color.RED, java.util.Collections.singletonList(eventDates.get(i))));
                }
            }

            // Starting the row load here makes it follow the date fetch, whether that fetch
            // succeeded or not.
            new DailySubscriptionsLoader().execute();

        }
    }

    //amount checker
    @Override
    public boolean checkAmount(String subscriptions_type) {
        boolean checkLimit = false;
        try {
            // Reset on every call, so the total covers only the rows present now.
            totalAmount = 0;
            // For example, quantity 2 at price 30 adds 60, and at "12.50" adds 25. A blank or
            // non-numeric value throws, and then the balance counts as insufficient.
            for (int i = 0; i < adapter.getCount(); i++) {
                ComingTmrwDetails details = adapter.getItem(i);
                double quantity = Double.parseDouble(details.getMainQuantity());
                double price = Double.parseDouble(details.getProductPrice());
                totalAmount += quantity * price;
            }

            // The balance comes from wallet_amount in the stored login JSON, not from a server
            // call, so it holds whatever the preference last held.
            String response = prefs.getString("user-login", "");
            JSONObject jObj = new JSONObject(response);
            double walletAmount = jObj.getDouble("wallet_amount");
            // The comparison is >=, so a total equal to the balance also counts as insufficient: a
            // total of 60 against a wallet of 60 takes this branch.
            if (totalAmount >= walletAmount) {
                // set before building the dialog, which fails when called off the main thread
                insufficientBalance = true;
                // The custom dialog's confirm view opens the Wallet screen and closes the dialog,
                // and its cancel view only closes it.
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                LayoutInflater inflater = LayoutInflater.from(this);
                View viewDialog = inflater.inflate(R.layout.dialog_lowbalance, null);
                TextView confirm = (TextView) viewDialog.findViewById(R.id.confirm);

                TextView cancel = (TextView) viewDialog.findViewById(R.id.cancel);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });

                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CalendarActivityCopy.this, Wallet.class);
                        startActivity(intent);
                        dialog.cancel();
                    }
                });
                dialog.setContentView(viewDialog);
                dialog.show();
                // The return value reports low balance, but AmountCheckTask ignores it and reads
                // insufficientBalance instead.
                checkLimit = true;
            } else {
                checkLimit = false;
                insufficientBalance = false;
            }
        } catch (Exception e) {
            // Any failure, such as a missing price or login JSON, blocks the update by marking the
            // balance as insufficient, while the return value stays false.
            insufficientBalance = true;
            e.printStackTrace();
        }
        return checkLimit;
    }

    //dialog for amount alert
    public void callDialogLowBalance(String title, String msg, Context context) {
        // An AlertDialog that can't be cancelled: OK only closes it, and ADD AMOUNT closes it and
        // opens the Wallet screen.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setNegativeButton("ADD AMOUNT", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        Intent intent = new Intent(CalendarActivityCopy.this, Wallet.class);
                        startActivity(intent);
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        // The context is cast to Activity, so it must be one, and the dialog is shown only while
        // that activity is not finishing.
        if (!((Activity) context).isFinishing()) {
            alertDialog.show();
        }
    }

    @Override
    public void callMinusProduct(int pos) {
        // position selects the single row that genrateDataNew sends, as its index in detailsList
        // (the adapter drops a row taken down past 0). Confirm reuses whatever position was last
        // set, 0 by default.
        this.position = detailsList.indexOf(adapter.getItem(pos));
        new AmountCheckTask().execute();
    }

    @Override
    public void callPlusProduct(int pos) {
        // Same as callMinusProduct: the row is looked up through the adapter and its index in
        // detailsList becomes the row that genrateDataNew posts.
        this.position = detailsList.indexOf(adapter.getItem(pos));
        new AmountCheckTask().execute();
    }

    /**
     * Runs checkAmount off the main thread under the shared spinner, then either shows the
     * low-balance dialog or starts SubscriptionUpdateTask.
     */
    private class AmountCheckTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The empty argument has no effect because checkAmount doesn't read it.
                checkAmount("");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This spinner is assigned to the activity field. On the sufficient-balance path it
            // stays open until SubscriptionUpdateTask dismisses it.
            progressDialog = new ProgressDialog(CalendarActivityCopy.this);
            progressDialog.setCancelable(true);
            progressDialog.setMessage("Processing");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The dialog here has the same layout and buttons as the one in checkAmount and is
            // built on the main thread.
            if (insufficientBalance) {
                progressDialog.dismiss();
                final Dialog dialog = new Dialog(CalendarActivityCopy.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                LayoutInflater inflater = LayoutInflater.from(CalendarActivityCopy.this);
                View viewDialog = inflater.inflate(R.layout.dialog_lowbalance, null);
                TextView confirm = (TextView) viewDialog.findViewById(R.id.confirm);

                TextView cancel = (TextView) viewDialog.findViewById(R.id.cancel);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });

                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CalendarActivityCopy.this, Wallet.class);
                        startActivity(intent);
                        dialog.cancel();
                    }
                });
                dialog.setContentView(viewDialog);
                dialog.show();
            } else {
                //for update order api
                new SubscriptionUpdateTask().execute();
            }
        }
    }

    private class SubscriptionUpdateTask extends AsyncTask<Void, Void, Void> {
        /**
         * Both requests write uploadStatus and message. When both arrays are sent, the second
         * request's outcome is the one shown.
         */
        int uploadStatus = 0;
        String message = "";

        @Override
        protected Void doInBackground(Void... params) {

            // The arrays were assigned by genrateDataNew in onPreExecute, and an empty array skips
            // its request.
            if (updateJson.length() != 0) {
                try {
                    //for update order api
                    HttpClient client = new DefaultHttpClient();
                    HttpPost post = new HttpPost(HostUrl.apiUrl3 + "subscription-updates/post/");
                    // The JSON array text is sent as the raw request body.
                    post.setEntity(new StringEntity(updateJson.toString()));
                    post.setHeader("apikey", "");
                    post.addHeader("Accept", "application/json");
                    post.addHeader("Content-Type", "application/json");

                    HttpResponse response = client.execute(post);
                    int httpCode = response.getStatusLine().getStatusCode();

                    //Extract data from the response
                    String responseBody = EntityUtils.toString(response.getEntity());

                    JSONObject jObj = new JSONObject(responseBody);

                    // Success requires HTTP 200 and meta.code 200. A non-200 meta code still shows
                    // the server's message, but as an error.
                    if (httpCode == 200) {
                        JSONObject meta = jObj.getJSONObject("meta");
                        int code = meta.getInt("code");
                        if (code == 200) {
                            uploadStatus = 1;
                            message = meta.getString("message");
                        } else {
                            message = meta.getString("message");
                            uploadStatus = 0;
                        }
                    } else {
                        message = "Some Error Occurred";
                        uploadStatus = 0;
                    }

                } catch (IOException e) {
                    uploadStatus = 0;
                    message = "Some Error Occurred";
                    e.printStackTrace();
                } catch (Exception e) {
                    uploadStatus = 0;
                    message = "Some Error Occurred";
                    e.printStackTrace();
                }
            }

            // The subscription array goes to a second endpoint, with the same success rules.
            if (subscriptionJson.length() != 0) {
                try {
                    //for update subscription api
                    HttpClient client = new DefaultHttpClient();
                    HttpPost post = new HttpPost(HostUrl.apiUrl3 + "subscriptions/update-subscription");
                    post.setEntity(new StringEntity(subscriptionJson.toString()));
                    post.setHeader("apikey", "");
                    post.addHeader("Accept", "application/json");
                    post.addHeader("Content-Type", "application/json");

                    HttpResponse response = client.execute(post);
                    int httpCode = response.getStatusLine().getStatusCode();

                    //Extract data from the response
                    String responseBody = EntityUtils.toString(response.getEntity());

                    JSONObject jObj = new JSONObject(responseBody);

                    if (httpCode == 200) {
                        JSONObject meta = jObj.getJSONObject("meta");
                        int code = meta.getInt("code");
                        if (code == 200) {
                            uploadStatus = 1;
                            message = meta.getString("message");
                        } else {
                            message = meta.getString("message");
                            uploadStatus = 0;
                        }
                    } else {
                        message = "Some Error Occurred";
                        uploadStatus = 0;
                    }


                } catch (IOException e) {
                    uploadStatus = 0;
                    message = "Some Error Occurred";
                    e.printStackTrace();
                } catch (Exception e) {
                    uploadStatus = 0;
                    message = "Some Error Occurred";
                    e.printStackTrace();
                }
            }


            // If neither array has entries, no request is made, uploadStatus stays 0 and the Error
            // dialog is shown.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the arrays are built from the row
            // at position as it stands when the task starts.
            genrateDataNew();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Dismisses the activity-level spinner opened by AmountCheckTask.
            progressDialog.dismiss();
            if (uploadStatus == 0) {
                com.app.library.Dialog.callDialog("Error", message, CalendarActivityCopy.this);
            } else {
                com.app.library.Dialog.callDialog("Success", message, CalendarActivityCopy.this);
            }

        }
    }

    /**
     * Builds both arrays from every row. It counts with the adapter but reads detailsList by the
     * same index, so both must list the rows in the same order.
     */
    public void genrateData() {
        updateJson = new JSONArray();
        subscriptionJson = new JSONArray();
        for (int i = 0; i < adapter.getCount(); i++) {
            ComingTmrwDetails details = detailsList.get(i);

            try {
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date date = new Date();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                calendar.add(Calendar.DATE, 1);
                String subscribedDate = dateFormat.format(calendar.getTime());
                // The sent date is the selected one.
                String[] arr = subscribedDate.split(" ");
                subscribedDate = selectedDate;

                // An S row with dialog action 1 becomes a full subscription record. If its flag is
                // set, it also becomes a date record.
                if (details.getSubscriptions_type().equals("S") && details.getDialogAction() == 1) {
                    JSONObject object = new JSONObject();
                    object.put("subscription_id", details.getSubscription_id());
                    object.put("customer_id", customerId);
                    object.put("subscription_type", details.getSubscriptions_type());
                    object.put("start_date", details.getStart_date());
                    object.put("repeat_weekly", details.getWeeklyCheckBox());
                    object.put("alternate_day", details.getAlternateDayCheckBox());
                    object.put("is_paused", details.is_paused());
                    object.put("sunday", details.getsDayCount());
                    object.put("monday", details.getmDayCount());
                    object.put("tuesday", details.gettDayCount());
                    object.put("wednesday", details.getwDayCount());
                    object.put("thursday", details.getThDayCount());
                    object.put("friday", details.getfDayCount());
                    object.put("saturday", details.getSatDayCount());
                    object.put("timestamp", details.getTimestamp());
                    object.put("product_id", details.getProductId());
                    object.put("product_package_id", details.getProductPackageId());
                    object.put("quantity", details.getAlternateQuantity());
                    object.put("unit_price", details.getProductPrice());
                    object.put("total_price", "0");
                    object.put("date", subscribedDate);
                    // The dayName key replaces that weekday's count set above: with dayName
                    // "monday" and main quantity "3", the record sends monday "3".
                    object.put(dayName, details.getMainQuantity());

                    // JSONObject.put replaces an existing key, so quantity ends up as the main
                    // quantity, not the alternate quantity put earlier.
                    object.put("quantity", details.getMainQuantity());


                    subscriptionJson.put(object);

                    if (details.isFlag()) {
                        JSONObject dateRecord = new JSONObject();
                        dateRecord.put("subscription_id", details.getSubscription_id());
                        dateRecord.put("customer_id", customerId);
                        dateRecord.put("product_id", details.getProductId());
                        dateRecord.put("product_package_id", details.getProductPackageId());
                        dateRecord.put("date", subscribedDate);
                        dateRecord.put("quantity", details.getMainQuantity());
                        dateRecord.put("timestamp", details.getTimestamp());
                        updateJson.put(dateRecord);
                    }
                } else if (details.getSubscriptions_type().equals("O")) {
                    JSONObject object = new JSONObject();
                    object.put("subscription_id", details.getSubscription_id());
                    object.put("customer_id", customerId);
                    object.put("subscription_type", details.getSubscriptions_type());
                    object.put("start_date", details.getStart_date());
                    object.put("repeat_weekly", details.getWeeklyCheckBox());
                    object.put("alternate_day", details.getAlternateDayCheckBox());
                    object.put("is_paused", details.is_paused());
                    object.put("sunday", details.getsDayCount());
                    object.put("monday", details.getmDayCount());
                    object.put("tuesday", details.gettDayCount());
                    object.put("wednesday", details.getwDayCount());
                    object.put("thursday", details.getThDayCount());
                    object.put("friday", details.getfDayCount());
                    object.put("saturday", details.getSatDayCount());
                    object.put("timestamp", details.getTimestamp());
                    object.put("product_id", details.getProductId());
                    object.put("product_package_id", details.getProductPackageId());
                    object.put("quantity", details.getMainQuantity());
                    object.put("unit_price", details.getProductPrice());
                    object.put("total_price", "0");
                    object.put("date", subscribedDate);
                    object.put(dayName, details.getMainQuantity());

                    subscriptionJson.put(object);

                } else {
                    JSONObject dateRecord = new JSONObject();
                    dateRecord.put("subscription_id", details.getSubscription_id());
                    dateRecord.put("customer_id", customerId);
                    dateRecord.put("product_id", details.getProductId());
                    dateRecord.put("product_package_id", details.getProductPackageId());
                    dateRecord.put("date", subscribedDate);
                    dateRecord.put("quantity", details.getMainQuantity());
                    dateRecord.put("timestamp", details.getTimestamp());
                    updateJson.put(dateRecord);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Does the same as genrateData, but for the single row at position. Both arrays are rebuilt
     * from scratch on every call.
     */
    public void genrateDataNew() {
        updateJson = new JSONArray();
        subscriptionJson = new JSONArray();
        // This throws IndexOutOfBoundsException if position is past the current list.
        ComingTmrwDetails details = detailsList.get(position);

        try {
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.DATE, 1);
            String subscribedDate = dateFormat.format(calendar.getTime());
            String[] arr = subscribedDate.split(" ");
            subscribedDate = selectedDate;

            // The same three branches as genrateData: full S record with an optional date record,
            // O record, or date record only.
            if (details.getSubscriptions_type().equals("S") && details.getDialogAction() == 1) {
                JSONObject object = new JSONObject();
                object.put("subscription_id", details.getSubscription_id());
                object.put("customer_id", customerId);
                object.put("subscription_type", details.getSubscriptions_type());
                object.put("start_date", details.getStart_date());
                object.put("repeat_weekly", details.getWeeklyCheckBox());
                object.put("alternate_day", details.getAlternateDayCheckBox());
                object.put("is_paused", details.is_paused());
                object.put("sunday", details.getsDayCount());
                object.put("monday", details.getmDayCount());
                object.put("tuesday", details.gettDayCount());
                object.put("wednesday", details.getwDayCount());
                object.put("thursday", details.getThDayCount());
                object.put("friday", details.getfDayCount());
                object.put("saturday", details.getSatDayCount());
                object.put("timestamp", details.getTimestamp());
                object.put("product_id", details.getProductId());
                object.put("product_package_id", details.getProductPackageId());
                object.put("quantity", details.getAlternateQuantity());
                object.put("unit_price", details.getProductPrice());
                object.put("total_price", "0");
                object.put("date", subscribedDate);
                // This key depends on dayName, which was set by the last successful
                // DailySubscriptionsLoader run.
                object.put(dayName, details.getMainQuantity());

                // This overwrites the alternate quantity put under the same key above, so the main
                // quantity is what gets sent.
                object.put("quantity", details.getMainQuantity());

                subscriptionJson.put(object);

                // The row's server flag decides whether the day's quantity is also sent as a date
                // record.
                if (details.isFlag()) {
                    JSONObject dateRecord = new JSONObject();
                    dateRecord.put("subscription_id", details.getSubscription_id());
                    dateRecord.put("customer_id", customerId);
                    dateRecord.put("product_id", details.getProductId());
                    dateRecord.put("product_package_id", details.getProductPackageId());
                    dateRecord.put("date", subscribedDate);
                    dateRecord.put("quantity", details.getMainQuantity());
                    dateRecord.put("timestamp", details.getTimestamp());
                    updateJson.put(dateRecord);
                }
            } else if (details.getSubscriptions_type().equals("O")) {
                JSONObject object = new JSONObject();
                object.put("subscription_id", details.getSubscription_id());
                object.put("customer_id", customerId);
                object.put("subscription_type", details.getSubscriptions_type());
                object.put("start_date", details.getStart_date());
                object.put("repeat_weekly", details.getWeeklyCheckBox());
                object.put("alternate_day", details.getAlternateDayCheckBox());
                object.put("is_paused", details.is_paused());
                object.put("sunday", details.getsDayCount());
                object.put("monday", details.getmDayCount());
                object.put("tuesday", details.gettDayCount());
                object.put("wednesday", details.getwDayCount());
                object.put("thursday", details.getThDayCount());
                object.put("friday", details.getfDayCount());
                object.put("saturday", details.getSatDayCount());
                object.put("timestamp", details.getTimestamp());
                object.put("product_id", details.getProductId());
                object.put("product_package_id", details.getProductPackageId());
                object.put("quantity", details.getMainQuantity());
                object.put("unit_price", details.getProductPrice());
                object.put("total_price", "0");
                object.put("date", subscribedDate);
                object.put(dayName, details.getMainQuantity());

                subscriptionJson.put(object);

            } else {
                JSONObject dateRecord = new JSONObject();
                dateRecord.put("subscription_id", details.getSubscription_id());
                dateRecord.put("customer_id", customerId);
                dateRecord.put("product_id", details.getProductId());
                dateRecord.put("product_package_id", details.getProductPackageId());
                dateRecord.put("date", subscribedDate);
                dateRecord.put("quantity", details.getMainQuantity());
                dateRecord.put("timestamp", details.getTimestamp());
                updateJson.put(dateRecord);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
