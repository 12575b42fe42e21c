/*
 * Shows a month grid of delivery days and a list of the subscription and sample items for one
 * chosen day, and lets the user change or remove a day's item and confirm it against the wallet
 * balance. On start, the stored cron date sets the selected day, month and year. LoadCalendarTask
 * then fetches the dates that have deliveries, builds the grid and chains into
 * LoadSubscriptionsTask, which fills bookingItems and the list adapter for selectedDate. Tapping a
 * grid cell, a month or a year arrow builds a new GridCellAdapter, which regenerates the shared
 * gridCells strings that onItemClick reads back by position. Quantity callbacks and the confirm
 * button run CheckAmountTask, and its lowBalance result decides whether SubmitSubscriptionsTask
 * posts the JSON that genrateDataNew builds.
 */
package com.app.calander;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.comingtmrw.ComingTmrwAdapter;
import com.app.comingtmrw.ComingTmrwDetails;
import com.app.comingtmrw.ComingTommarow;
import com.app.comingtmrw.NotifyDataAmountAdapter;
import com.app.library.HostUrl;
import com.app.library.RecyclerItemClickListener;
import com.app.wallet.Wallet;
import com.solteza.R;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own adapter callback target, date-picker listener, year-arrow click listener
 * and grid item listener, so nearly every UI event arrives in a method of this class and works on
 * the shared fields below.
 */
public class CalendarActivity extends AppCompatActivity implements NotifyDataAdapter, OnDateSelectedListener, NotifyDataAmountAdapter, View.OnClickListener, AdapterView.OnItemClickListener {
    ListView bookingsList;
    SharedPreferences preferences;
    CollapsingToolbarLayout collapsingToolbar;
    /**
     * Rows for the selected day. The list is replaced on every reload and read by position in
     * checkAmount, the genrate methods and the delete task, so positions must match the list the
     * current comingAdapter shows.
     */
    ArrayList<ComingTmrwDetails> bookingItems;
    /**
     * Request bodies built just before each post: updateJson holds date-specific quantity records,
     * subscriptionJson holds full subscription records, and deleteJson holds the single
     * zero-quantity record for a removal.
     */
    JSONArray updateJson, subscriptionJson, deleteJson;
    Calendar _calendar = Calendar.getInstance(Locale.getDefault());
    private static final DateFormat dateFormatter = DateFormat.getDateInstance();
    int currentMonth;
    int pickedYear;
    private int pickedMonth;
    private int daysInMonth;
    /**
     * Day numbers, as unpadded strings, that the grid can mark. Each GridCellAdapter replaces this
     * with a new empty map, and LoadCalendarTask writes into whichever map is current when its
     * request completes.
     */
    HashMap<String, Integer> dayStatusMap;
    GridView calendarGrid;
    HorizontalScrollView monthScroll;
    SimpleDateFormat dateFormatterYear = new SimpleDateFormat("MMM - yyyy", Locale.getDefault());
    private TextView janText, febText, marText, aprText, mayText, junText, julText, augText, sepText, octText, novText,
            decText, dateLabel, yearLabel;
    ComingTmrwAdapter comingAdapter = null;
    RecyclerAdapter recyclerAdapter = null;
    ImageView yearBackButton, yearForwardButton;
    /**
     * Selected and cron dates kept as separate integers with 1-based months. The cron parts come
     * from the cron_date preference and act as the earliest date the grid lets the user pick.
     */
    int selectedDay, selectedMonth, selectedYear, cronDay, cronMonth, cronYear;
    GridCellAdapter gridAdapter;
    private ArrayList<NewCalenderDetails> monthList;
    /**
     * getView appends the yyyy-MM-dd key of every cell it renders, so this list grows with each
     * redraw and can hold the same key many times.
     */
    ArrayList<String> visitedDates = new ArrayList<>();
    /**
     * Activity-level spinner. CheckAmountTask shows it, and it is dismissed either by
     * SubmitSubscriptionsTask or by the low-balance branch, so it spans two tasks.
     */
    ProgressDialog progressDialog;
    /**
     * Key of the most recently rendered cell, in the same zero-padded yyyy-MM-dd form as the
     * server dates held in subscribedDates.
     */
    String selectedDateKey = "";
    /**
     * currentYear is the year in the year label. minYear is the cron year and bounds both year
     * arrows in onClick.
     */
    int currentYear = 0, minYear = 0;
    /**
     * yyyy-MM-dd strings received by LoadCalendarTask. A grid cell whose key appears here gets the
     * delivery icon and the subscribed background.
     */
    ArrayList<String> subscribedDates = new ArrayList<>();
    ArrayList<CalendarDay> calendarDays = new ArrayList<>();
    int pickedMonthIndex;
    /**
     * These are filled from the user-login JSON in onCreate. selectedDate starts as the raw
     * cron_date string and is rewritten whenever another day is picked.
     */
    String authKey = "", selectedDate = "", customerId = "";
    /**
     * Two lists kept in step, one entry per server date, holding has_onetime and has_subscription
     * as strings. Index i in both refers to the same date.
     */
    ArrayList<String> hasOneTimeFlags = new ArrayList<>();
    ArrayList<String> hasSubscriptionFlags = new ArrayList<>();
    /**
     * Row index that genrateDataNew and genrateDeleteDataNew serialize. The adapter callbacks set
     * it before starting their task; the confirm button leaves it at its last value, which starts
     * at 0 and goes back to 0 whenever another day is picked.
     */
    int selectedItemPosition = 0;
    /**
     * checkAmount writes this on the background thread, and CheckAmountTask.onPostExecute reads it
     * to choose between submitting and showing the low-balance dialog.
     */
    boolean lowBalance = false;
    double totalAmount = 0;
    Point screenSize = new Point();
    int width = screenSize.x;
    String dayName = "";
    /**
     * Cells of the visible month as day-COLOR-MonthName-year strings. Each GridCellAdapter
     * rebuilds the list and onItemClick reads it back by position, so the grid's adapter and this
     * list must come from the same build.
     */
    private List<String> gridCells = null;

    /**
     * Redraws the item list from its current data; the date argument plays no part in the result.
     */
    @Override
    public void updateValues(String selectedDate) {
        comingAdapter.notifyDataSetChanged();
        int value = comingAdapter.getCount();
    }

    /**
     * Builds a non-cancelable two-button alert: OK only closes it, while ADD AMOUNT closes it and
     * opens Wallet. mContext is cast to Activity, so it must be one, and the alert is not shown
     * once that activity is finishing.
     */
    public void callDialogLowBalance(String title, String msg, Context mContext) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(title);
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();


                    }
                }).setNegativeButton("ADD AMOUNT", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        Intent intent = new Intent(CalendarActivity.this, Wallet.class);
                        startActivity(intent);
                    }
                });
        //Creating dialog box
        AlertDialog alert = builder.create();
        if (!((Activity) mContext).isFinishing()) {
            alert.show();
        }

    }


    /**
     * Decrease callback. It stores the row's index in bookingItems (the adapter's position can
     * differ once the adapter drops a row) so genrateDataNew serializes that row, then
     * starts the wallet check, which submits only when the balance covers the day's total.
     */
    @Override
    public void callMinusProduct(int position) {
        selectedItemPosition = bookingItems.indexOf(comingAdapter.getItem(position));
        new CheckAmountTask().execute();

    }

    /**
     * Same path as callMinusProduct. Only the position arrives here, so whatever quantity the row
     * holds when genrateDataNew runs is the quantity that gets sent.
     */
    @Override
    public void callPlusProduct(int position) {
        selectedItemPosition = bookingItems.indexOf(comingAdapter.getItem(position));
        new CheckAmountTask().execute();

    }

    /**
     * Sums quantity times price over the rows and compares the sum with wallet_amount from the
     * stored login JSON; a total equal to or above the balance counts as low. Example: rows of 2 ×
     * 30 and 1 × 45 give 105, so a wallet of 100 or 105 sets lowBalance and 110 clears it. Any
     * failure is caught and the method returns false with lowBalance set, so a total that could
     * not be checked is not posted. The date argument is not read.
     */
    @Override
    public boolean checkAmount(String date) {
        try {
            totalAmount = 0;
            // The rows shown by the adapter, which may have dropped rows that bookingItems keeps;
            // samples carry no quantity and are not charged.
            for (int i = 0; i < comingAdapter.getCount(); i++) {

                ComingTmrwDetails item = comingAdapter.getItem(i);
                if (item.isSampleData()) continue;

                // Quantity and price are strings; a blank or non-numeric value throws, and the
                // catch below ends the whole check.
                totalAmount = totalAmount + Double.parseDouble(item.getMainQuantity()) * Double.parseDouble(item.getProductPrice());

            }
            String authresponse = preferences.getString("user-login", "");

            JSONObject json = new JSONObject(authresponse);

            double walletAmount = json.getDouble("wallet_amount");

            if (totalAmount >= walletAmount) {
                // set before building the dialog, which fails when called off the UI thread
                lowBalance = true;

                final Dialog dialog = new Dialog(CalendarActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                LayoutInflater inflate = LayoutInflater.from(CalendarActivity.this);
                View dialogLayout = inflate.inflate(R.layout.dialog_lowbalance, null);
                TextView confirmTextView = (TextView) dialogLayout.findViewById(R.id.confirm);
                TextView cancelTextView = (TextView) dialogLayout.findViewById(R.id.cancel);

                cancelTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.cancel();
                    }
                });
                confirmTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(CalendarActivity.this, Wallet.class);
                        startActivity(intent);
                        dialog.cancel();
                    }
                });

                dialog.setContentView(dialogLayout);
                dialog.show();
                // CheckAmountTask ignores this return value and reads only lowBalance, which is
                // already set above.
                return true;
            } else {
                lowBalance = false;
                return false;
            }
        } catch (Exception e) {
            lowBalance = true;
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Remembers the row and starts the delete task, whose onPreExecute builds deleteJson from that
     * row.
     */
    @Override
    public void deleteProduct(int position) {
        selectedItemPosition = bookingItems.indexOf(comingAdapter.getItem(position));
        new deleteTMRWSubricptionsProcess().execute();
    }

    /**
     * Posts one zero-quantity record for the selected row to subscription-updates/post/. On
     * success it sets that row's quantity to 0 locally instead of removing the row. resultCode
     * becomes 1 only when both the HTTP status and meta.code are 200; any other outcome, including
     * a thrown exception, leaves 0 and shows an error dialog.
     */
    public class deleteTMRWSubricptionsProcess extends AsyncTask<Void, Void, Void> {

        int resultCode = 0;
        String resultMessage = "";
        /**
         * This task has its own spinner, separate from the activity-level progressDialog that the
         * amount check uses.
         */
        ProgressDialog progressDialog;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(CalendarActivity.this);
            // The later setCancelable(false) overrides this call, so the user cannot dismiss the
            // spinner.
            progressDialog.setCancelable(true);
            progressDialog.setMessage("Processing");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();


            // The body is built on the UI thread before doInBackground starts, so it uses the row
            // at selectedItemPosition at the moment the task begins.
            genrateDeleteDataNew();

        }


        @Override
        protected Void doInBackground(Void... voids) {

            try {

                // Reads the auth key fresh from preferences rather than using the authKey field
                // set in onCreate.
                String authresponse = preferences.getString("user-login", "");
                JSONObject json = new JSONObject(authresponse);
                String authkey = json.getString("auth_key");
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(HostUrl.apiUrl3 + "subscription-updates/post/");

                StringEntity se = new StringEntity(deleteJson.toString());

                httppost.setEntity(se);
                httppost.setHeader("Auth-Key", authkey);
                httppost.addHeader("Accept", "application/json");
                httppost.addHeader("Content-Type", "application/json");
                // Execute HTTP Post Request
                HttpResponse response = httpclient.execute(httppost);
                int statusCode = response.getStatusLine().getStatusCode();
                String responseData = EntityUtils.toString(response.getEntity());
                // The body is parsed before the status is checked, so a non-JSON error body throws
                // and ends as Some Error Occurred.
                JSONObject jsonObjectResponse = new JSONObject(responseData);
                // Success needs HTTP 200 and meta.code 200 together. When meta is present its
                // message is shown in both the success and error cases.
                if (statusCode == 200) {
                    JSONObject meta = jsonObjectResponse.getJSONObject("meta");
                    if (meta.getInt("code") == 200) {
                        resultCode = 1;
                        resultMessage = meta.getString("message");


                    } else {
                        resultMessage = meta.getString("message");
                        resultCode = 0;
                    }


                } else {
                    resultMessage = "Some Error Occurred";
                    resultCode = 0;
                }

            } catch (Exception e) {
                resultCode = 0;
                resultMessage = "Some Error Occurred";
                e.printStackTrace();
            }


            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {

            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            if (resultCode == 0) {

                com.app.library.Dialog.callDialog("Error", resultMessage, CalendarActivity.this);


            } else {

                com.app.library.Dialog.callDialog("Success", resultMessage, CalendarActivity.this);
                // Zeroes the row in memory rather than reloading it, so the list reflects the
                // removal without another request.
                bookingItems.get(selectedItemPosition).setMainQuantity("0");
                comingAdapter.notifyDataSetChanged();

            }
        }
    }

    /**
     * Builds updateJson and subscriptionJson from every row. Rows of type S with dialog action 1
     * become full subscription records, plus a date-specific record when their flag is set; other
     * S rows become date-specific records only. Non-S rows of type O become full records, and
     * everything else becomes a date-specific record. customer_id comes from the stored login
     * JSON, and a failure while building one row skips only that row.
     */
    public void genrateData() {
        updateJson = new JSONArray();
        subscriptionJson = new JSONArray();
        JSONObject j;
        // Loops by the adapter count and reads bookingItems, so both must refer to the same list.
        for (int i = 0; i < comingAdapter.getCount(); i++) {
            ComingTmrwDetails item = bookingItems.get(i);

            try {
                String authresponse = preferences.getString("user-login", "");
                JSONObject json = new JSONObject(authresponse);
                String customer_id = json.getString("customer_id");
                DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date date = new Date();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                calendar.add(Calendar.DATE, 1);

                String tmrwDate = originalFormat.format(calendar.getTime()).split(" ")[0];


                // The routing decides the endpoint, because SubmitSubscriptionsTask sends
                // subscriptionJson to subscriptions/update-subscription and updateJson to
                // subscription-updates/post/.
                if (item.getSubscriptions_type().equals("S")) {
                    if (item.getDialogAction() == 1) {
                        j = new JSONObject();
                        j.put("subscription_id", item.getSubscription_id());
                        j.put("customer_id", customer_id);
                        j.put("subscription_type", item.getSubscriptions_type());
                        j.put("start_date", item.getStart_date());
                        j.put("repeat_weekly", item.getWeeklyCheckBox());
                        j.put("alternate_day", item.getAlternateDaysQty());
                        j.put("is_paused", item.is_paused());
                        j.put("sunday", item.getsDayCount());
                        j.put("monday", item.getmDayCount());
                        j.put("tuesday", item.gettDayCount());
                        j.put("wednesday", item.getwDayCount());
                        j.put("thursday", item.getThDayCount());
                        j.put("friday", item.getfDayCount());
                        j.put("saturday", item.getSatDayCount());
                        j.put("timestamp", item.getTimestamp());
                        j.put("product_id", item.getProductId());
                        j.put("product_package_id", item.getProductPackageId());
                        // This quantity is set again below. JSONObject.put replaces the value
                        // under an existing key, so the record ends up carrying the main quantity.
                        j.put("quantity", item.getAlternateQuantity());
                        j.put("unit_price", item.getProductPrice());
                        j.put("total_price", "0");
                        j.put("date", selectedDate);
                        // dayName is the lowercase weekday of selectedDate. In an English locale
                        // it matches one of the weekday keys set above and replaces that day's
                        // count; for example, a Monday date turns monday into the main quantity.
                        j.put(dayName, item.getMainQuantity());

                        j.put("quantity", item.getMainQuantity());

                        subscriptionJson.put(j);
                        // A flagged row also gets a date-only record, so the single day is updated
                        // along with the subscription itself.
                        if (item.isFlag()) {
                            j = new JSONObject();
                            j.put("subscription_id", item.getSubscription_id());
                            j.put("customer_id", customer_id);
                            j.put("product_id", item.getProductId());
                            j.put("product_package_id", item.getProductPackageId());
                            j.put("date", selectedDate);
                            j.put("quantity", item.getMainQuantity());
                            j.put("timestamp", item.getTimestamp());
                            updateJson.put(j);
                        }


                    } else {
                        // For an S row whose dialog action is not 1 this test is false, so the row
                        // ends in updateJson as a date-specific record.
                        if (item.getSubscriptions_type().equals("O")) {
                            j = new JSONObject();
                            j.put("subscription_id", item.getSubscription_id());
                            j.put("customer_id", customer_id);
                            j.put("subscription_type", item.getSubscriptions_type());
                            j.put("start_date", item.getStart_date());
                            j.put("repeat_weekly", item.getWeeklyCheckBox());
                            j.put("alternate_day", item.getAlternateDaysQty());
                            j.put("is_paused", item.is_paused());
                            j.put("sunday", item.getsDayCount());
                            j.put("monday", item.getmDayCount());
                            j.put("tuesday", item.gettDayCount());
                            j.put("wednesday", item.getwDayCount());
                            j.put("thursday", item.getThDayCount());
                            j.put("friday", item.getfDayCount());
                            j.put("saturday", item.getSatDayCount());
                            j.put("timestamp", item.getTimestamp());
                            j.put("product_id", item.getProductId());
                            j.put("product_package_id", item.getProductPackageId());
                            j.put("quantity", item.getMainQuantity());
                            j.put("unit_price", item.getProductPrice());
                            j.put("total_price", "0");
                            j.put("date", selectedDate);
                            j.put(dayName, item.getMainQuantity());

                            subscriptionJson.put(j);
                        } else {

                            // A date-specific record carries only the ids, the date, the quantity
                            // and the timestamp, with no weekday schedule.
                            j = new JSONObject();
                            j.put("subscription_id", item.getSubscription_id());
                            j.put("customer_id", customer_id);
                            j.put("product_id", item.getProductId());
                            j.put("product_package_id", item.getProductPackageId());
                            j.put("date", selectedDate);
                            j.put("quantity", item.getMainQuantity());
                            j.put("timestamp", item.getTimestamp());

                            updateJson.put(j);
                        }
                    }
                } else {
                    // For non-S rows, O rows are sent as full records with their own weekday
                    // counts and all others as date-specific records.
                    if (item.getSubscriptions_type().equals("O")) {
                        j = new JSONObject();
                        j.put("subscription_id", item.getSubscription_id());
                        j.put("customer_id", customer_id);
                        j.put("subscription_type", item.getSubscriptions_type());
                        j.put("start_date", item.getStart_date());
                        j.put("repeat_weekly", item.getWeeklyCheckBox());
                        j.put("alternate_day", item.getAlternateDaysQty());
                        j.put("is_paused", item.is_paused());
                        j.put("sunday", item.getsDayCount());
                        j.put("monday", item.getmDayCount());
                        j.put("tuesday", item.gettDayCount());
                        j.put("wednesday", item.getwDayCount());
                        j.put("thursday", item.getThDayCount());
                        j.put("friday", item.getfDayCount());
                        j.put("saturday", item.getSatDayCount());
                        j.put("timestamp", item.getTimestamp());
                        j.put("product_id", item.getProductId());
                        j.put("product_package_id", item.getProductPackageId());
                        j.put("quantity", item.getMainQuantity());
                        j.put("unit_price", item.getProductPrice());
                        j.put("total_price", "0");
                        j.put("date", selectedDate);
                        j.put(dayName, item.getMainQuantity());

                        subscriptionJson.put(j);
                    } else {

                        j = new JSONObject();
                        j.put("subscription_id", item.getSubscription_id());
                        j.put("customer_id", customer_id);
                        j.put("product_id", item.getProductId());
                        j.put("product_package_id", item.getProductPackageId());
                        j.put("date", selectedDate);
                        j.put("quantity", item.getMainQuantity());
                        j.put("timestamp", item.getTimestamp());

                        updateJson.put(j);
                    }


                }
            } catch (Exception e) {
                // A missing login entry or a JSON error skips only this row; the loop carries on
                // with the next one.
                e.printStackTrace();
            }

        }

    }

    /**
     * Uses the same routing as genrateData, but for the single row at selectedItemPosition, so
     * only the changed item is sent. Both arrays are reset first; if the row cannot be serialized
     * they stay empty and SubmitSubscriptionsTask posts nothing. An out-of-range
     * selectedItemPosition throws from bookingItems.get before the try is reached.
     */
    public void genrateDataNew() {
        updateJson = new JSONArray();
        subscriptionJson = new JSONArray();
        JSONObject j;

        ComingTmrwDetails item = bookingItems.get(selectedItemPosition);

        try {
            String authresponse = preferences.getString("user-login", "");
            JSONObject json = new JSONObject(authresponse);
            String customer_id = json.getString("customer_id");
            DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.DATE, 1);

            String tmrwDate = originalFormat.format(calendar.getTime()).split(" ")[0];


            // Type S with dialog action 1 becomes a full record here; any other S row falls
            // through to the date-specific record.
            if (item.getSubscriptions_type().equals("S")) {
                if (item.getDialogAction() == 1) {
                    j = new JSONObject();
                    j.put("subscription_id", item.getSubscription_id());
                    j.put("customer_id", customer_id);
                    j.put("subscription_type", item.getSubscriptions_type());
                    j.put("start_date", item.getStart_date());
                    j.put("repeat_weekly", item.getWeeklyCheckBox());
                    j.put("alternate_day", item.getAlternateDaysQty());
                    j.put("is_paused", item.is_paused());
                    j.put("sunday", item.getsDayCount());
                    j.put("monday", item.getmDayCount());
                    j.put("tuesday", item.gettDayCount());
                    j.put("wednesday", item.getwDayCount());
                    j.put("thursday", item.getThDayCount());
                    j.put("friday", item.getfDayCount());
                    j.put("saturday", item.getSatDayCount());
                    j.put("timestamp", item.getTimestamp());
                    j.put("product_id", item.getProductId());
                    j.put("product_package_id", item.getProductPackageId());
                    // Set again two lines down with the main quantity, which replaces this
                    // alternate quantity in the record.
                    j.put("quantity", item.getAlternateQuantity());
                    j.put("unit_price", item.getProductPrice());
                    j.put("total_price", "0");
                    j.put("date", selectedDate);
                    // Replaces the weekday count that matches selectedDate with the row's main
                    // quantity.
                    j.put(dayName, item.getMainQuantity());

                    j.put("quantity", item.getMainQuantity());

                    subscriptionJson.put(j);
                    // A flagged S row also gets a date-specific record, so both endpoints receive
                    // this change.
                    if (item.isFlag()) {
                        j = new JSONObject();
                        j.put("subscription_id", item.getSubscription_id());
                        j.put("customer_id", customer_id);
                        j.put("product_id", item.getProductId());
                        j.put("product_package_id", item.getProductPackageId());
                        j.put("date", selectedDate);
                        j.put("quantity", item.getMainQuantity());
                        j.put("timestamp", item.getTimestamp());
                        updateJson.put(j);
                    }


                } else {
                    if (item.getSubscriptions_type().equals("O")) {
                        j = new JSONObject();
                        j.put("subscription_id", item.getSubscription_id());
                        j.put("customer_id", customer_id);
                        j.put("subscription_type", item.getSubscriptions_type());
                        j.put("start_date", item.getStart_date());
                        j.put("repeat_weekly", item.getWeeklyCheckBox());
                        j.put("alternate_day", item.getAlternateDaysQty());
                        j.put("is_paused", item.is_paused());
                        j.put("sunday", item.getsDayCount());
                        j.put("monday", item.getmDayCount());
                        j.put("tuesday", item.gettDayCount());
                        j.put("wednesday", item.getwDayCount());
                        j.put("thursday", item.getThDayCount());
                        j.put("friday", item.getfDayCount());
                        j.put("saturday", item.getSatDayCount());
                        j.put("timestamp", item.getTimestamp());
                        j.put("product_id", item.getProductId());
                        j.put("product_package_id", item.getProductPackageId());
                        j.put("quantity", item.getMainQuantity());
                        j.put("unit_price", item.getProductPrice());
                        j.put("total_price", "0");
                        j.put("date", selectedDate);
                        j.put(dayName, item.getMainQuantity());

                        subscriptionJson.put(j);
                    } else {

                        j = new JSONObject();
                        j.put("subscription_id", item.getSubscription_id());
                        j.put("customer_id", customer_id);
                        j.put("product_id", item.getProductId());
                        j.put("product_package_id", item.getProductPackageId());
                        j.put("date", selectedDate);
                        j.put("quantity", item.getMainQuantity());
                        j.put("timestamp", item.getTimestamp());

                        updateJson.put(j);
                    }
                }
            } else {
                // Non-S rows: O rows become full records, and every other type becomes a
                // date-specific record in updateJson.
                if (item.getSubscriptions_type().equals("O")) {
                    j = new JSONObject();
                    j.put("subscription_id", item.getSubscription_id());
                    j.put("customer_id", customer_id);
                    j.put("subscription_type", item.getSubscriptions_type());
                    j.put("start_date", item.getStart_date());
                    j.put("repeat_weekly", item.getWeeklyCheckBox());
                    j.put("alternate_day", item.getAlternateDaysQty());
                    j.put("is_paused", item.is_paused());
                    j.put("sunday", item.getsDayCount());
                    j.put("monday", item.getmDayCount());
                    j.put("tuesday", item.gettDayCount());
                    j.put("wednesday", item.getwDayCount());
                    j.put("thursday", item.getThDayCount());
                    j.put("friday", item.getfDayCount());
                    j.put("saturday", item.getSatDayCount());
                    j.put("timestamp", item.getTimestamp());
                    j.put("product_id", item.getProductId());
                    j.put("product_package_id", item.getProductPackageId());
                    j.put("quantity", item.getMainQuantity());
                    j.put("unit_price", item.getProductPrice());
                    j.put("total_price", "0");
                    j.put("date", selectedDate);
                    j.put(dayName, item.getMainQuantity());

                    subscriptionJson.put(j);
                } else {

                    j = new JSONObject();
                    j.put("subscription_id", item.getSubscription_id());
                    j.put("customer_id", customer_id);
                    j.put("product_id", item.getProductId());
                    j.put("product_package_id", item.getProductPackageId());
                    j.put("date", selectedDate);
                    j.put("quantity", item.getMainQuantity());
                    j.put("timestamp", item.getTimestamp());

                    updateJson.put(j);
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Builds deleteJson with one date-specific record for the selected row, its quantity forced to
     * "0". It is posted to the same endpoint as ordinary date updates. A JSON failure leaves the
     * array empty, and the task still posts it.
     */
    public void genrateDeleteDataNew() {
        deleteJson = new JSONArray();
        JSONObject j;
        ComingTmrwDetails item = bookingItems.get(selectedItemPosition);

        try {
            j = new JSONObject();
            String authresponse = preferences.getString("user-login", "");
            JSONObject json = new JSONObject(authresponse);
            String customer_id = json.getString("customer_id");
            j.put("subscription_id", item.getSubscription_id());
            j.put("customer_id", customer_id);
            j.put("product_id", item.getProductId());
            j.put("product_package_id", item.getProductPackageId());
            j.put("date", selectedDate);
            j.put("quantity", "0");
            j.put("timestamp", item.getTimestamp());
            deleteJson.put(j);

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    /**
     * Posts the two arrays from genrateDataNew in turn: updateJson to subscription-updates/post/,
     * then subscriptionJson to subscriptions/update-subscription, each skipped when empty. Both
     * posts write the same status and message fields, so when both run, the second result is the
     * one reported. When both arrays are empty, status stays 0 and callDialog receives Error with
     * an empty message.
     */
    private class SubmitSubscriptionsTask extends AsyncTask<Void, Void, Void> {

        int status = 0;
        String message = "";

        @Override
        protected Void doInBackground(Void... params) {
            // An empty array means no date-specific change to send, so this request is skipped.
            if (updateJson.length() == 0) {
            } else {
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    String api_url = HostUrl.apiUrl3 + "subscription-updates/post/";
                    HttpPost httppost = new HttpPost(api_url);
                    System.out.println("api_url-->" + api_url);

                    System.out.println("json.tostring  updates////-->" + updateJson.toString());
                    StringEntity se = new StringEntity(updateJson.toString());

                    httppost.setEntity(se);
                    // Uses the authKey field read once in onCreate, unlike the delete task, which
                    // rereads preferences.
                    httppost.setHeader("Auth-Key", authKey);
                    httppost.addHeader("Accept", "application/json");
                    httppost.addHeader("Content-Type", "application/json");

                    // Execute HTTP Post Request
                    HttpResponse response = httpclient.execute(httppost);
                    int statusCode = response.getStatusLine().getStatusCode();
                    String responseData = EntityUtils.toString(response.getEntity());
                    System.out.println("responseData--   updates   -->" + responseData);

                    // Parsed before the status check, so a non-JSON body throws and lands in the
                    // generic catch below.
                    JSONObject jsonObjectResponse = new JSONObject(responseData);
                    if (statusCode == 200) {
                        JSONObject meta = jsonObjectResponse.getJSONObject("meta");
                        // Counts as success only when meta.code is 200 as well as the HTTP status.
                        if (meta.getInt("code") == 200) {
                            status = 1;
                            message = meta.getString("message");

                        } else {
                            message = meta.getString("message");
                            status = 0;
                        }
                    } else {
                        message = "Some Error Occurred";
                        status = 0;
                    }


                } catch (IOException e) {
                    status = 0;
                    message = "Some Error Occurred";
                    e.printStackTrace();
                } catch (Exception e) {
                    status = 0;
                    message = "Some Error Occurred";
                    e.printStackTrace();
                }

            }

            // This post runs whatever the first one returned, so a failed date update can be
            // followed by a successful subscription update that overwrites status.
            if (subscriptionJson.length() == 0) {
            } else {
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    String api_url = HostUrl.apiUrl3 + "subscriptions/update-subscription";
                    HttpPost httppost = new HttpPost(api_url);

                    StringEntity se = new StringEntity(subscriptionJson.toString());

                    httppost.setEntity(se);
                    httppost.setHeader("Auth-Key", authKey);
                    httppost.addHeader("Accept", "application/json");
                    httppost.addHeader("Content-Type", "application/json");

                    // Execute HTTP Post Request
                    HttpResponse response = httpclient.execute(httppost);
                    int statusCode = response.getStatusLine().getStatusCode();
                    String responseData = EntityUtils.toString(response.getEntity());

                    JSONObject jsonObjectResponse = new JSONObject(responseData);
                    if (statusCode == 200) {
                        JSONObject meta = jsonObjectResponse.getJSONObject("meta");
                        if (meta.getInt("code") == 200) {
                            status = 1;
                            message = meta.getString("message");

                        } else {
                            message = meta.getString("message");
                            status = 0;
                        }
                    } else {
                        message = "Some Error Occurred";
                        status = 0;
                    }


                } catch (IOException e) {
                    status = 0;
                    message = "Some Error Occurred";
                    e.printStackTrace();
                } catch (Exception e) {
                    status = 0;
                    message = "Some Error Occurred";
                    e.printStackTrace();
                }

            }

            return null;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The arrays are built on the UI thread as the task starts, so doInBackground posts a
            // snapshot of the row taken at that moment.
            genrateDataNew();
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);

            // Dismisses the spinner that CheckAmountTask showed; CheckAmountTask starts this task
            // only when the balance is sufficient.
            progressDialog.dismiss();

            if (status == 0) {

                com.app.library.Dialog.callDialog("Error", message, CalendarActivity.this);


            } else {

                com.app.library.Dialog.callDialog("Success", message, CalendarActivity.this);


            }
        }

    }

    /**
     * Fetches the subscriptions and samples for selectedDate and turns each into a
     * ComingTmrwDetails row. Rows are appended, and the adapter rebuilt, on the UI thread one at a
     * time, so the list fills progressively. Any failure is only logged and keeps the rows added
     * so far; onPostExecute then shows the no-data label when none arrived.
     */
    private class LoadSubscriptionsTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Void... params) {

            try {
                HttpClient httpclient = new DefaultHttpClient();
                // The customer id and date appear both in this query string and in the JSON body
                // below.
                String api_url = HostUrl.apiUrl3 + "subscriptions/get-subscriptions-by-customers-id-and-date?consumer_id=" + customerId + "/date/" + selectedDate;
                HttpPost httppost = new HttpPost(api_url);


                JSONObject json = new JSONObject();
                json.put("customer_id", customerId);
                json.put("date", selectedDate);
                StringEntity se = new StringEntity(json.toString());
                httppost.setEntity(se);
                httppost.setHeader("Auth-Key", authKey);
                httppost.addHeader("Accept", "application/json");
                httppost.addHeader("Content-Type", "application/json");

                // Execute HTTP Post Request
                HttpResponse response = httpclient.execute(httppost);
                int statusCode = response.getStatusLine().getStatusCode();
                String responseData = EntityUtils.toString(response.getEntity());
                JSONObject jsonObjectResponse = new JSONObject(responseData);
                // Reset before the status check, so an error response ends with an empty list and
                // the no-data label.
                bookingItems = new ArrayList<ComingTmrwDetails>();
                System.out.println("responseData   get-subscriptions-by-customers  ???????? --->" + jsonObjectResponse);
                if (statusCode == 200) {

                    // selectedDate must parse as yyyy-MM-dd; the parser also accepts the
                    // single-digit month and day that onItemClick produces. The full English
                    // weekday name, lowercased, chooses which per-day column each subscription
                    // contributes.
                    Date date = new SimpleDateFormat("yyyy-MM-dd").parse(selectedDate);
                    DateFormat format = new SimpleDateFormat("EEEE", Locale.ENGLISH);
                    String finalDay = format.format(date);
                    dayName = finalDay.toLowerCase();

                    JSONObject meta = jsonObjectResponse.getJSONObject("meta");
                    if (meta.getInt("code") == 200) {
                        JSONObject data = jsonObjectResponse.getJSONObject("data");

                        // Both arrays are required. A response missing either one throws, and no
                        // rows are added.
                        JSONArray subscriptions = data.getJSONArray("subscription");

                        JSONArray samples = data.getJSONArray("samples");
                        bookingItems = new ArrayList<ComingTmrwDetails>();

                        // Data for Subscription
                        for (int i = 0; i < subscriptions.length(); i++) {
                            final JSONObject subscription = subscriptions.getJSONObject(i);
                            String brand_name = subscription.getString("brand_name");
                            String friday = subscription.getString("friday");
                            String monday = subscription.getString("monday");
                            String product_category_name = subscription.getString("product_category_name");
                            String product_id = subscription.getString("product_id");
                            String product_name = subscription.getString("product_name");
                            String product_package_id = subscription.getString("product_package_id");
                            String product_package_name = subscription.getString("product_package_name");
                            String product_thumbs = subscription.getString("product_thumbs");
                            String quantity = subscription.getString("quantity");
                            String repeat_weekly = subscription.getString("repeat_weekly");
                            String saturday = subscription.getString("saturday");
                            String start_date = subscription.getString("start_date");
                            String subscription_id = subscription.getString("subscription_id");
                            String subscriptions_type = subscription.getString("subscriptions_type");
                            String sunday = subscription.getString("sunday");
                            String thursday = subscription.getString("thursday");
                            String timestamp = subscription.getString("timestamp");
                            String tuesday = subscription.getString("tuesday");
                            String wednesday = subscription.getString("wednesday");
                            String unit_price = subscription.getString("unit_price");
                            String alternate_day = subscription.getString("alternate_day");
                            String is_paused = subscription.getString("is_paused");
                            String price = subscription.getString("discounted_price");
                            // Value of the weekday column for the selected date, for example
                            // monday's count on a Monday. It becomes the quantity unless
                            // alternate-day delivery is on.
                            String day = subscription.getString(dayName);
                            String mrp = subscription.getString("product_package_mrp");
                            boolean flag = subscription.getBoolean("flag");
                            final ComingTmrwDetails details = new ComingTmrwDetails();
                            // The New fields keep the price and MRP as received, before any
                            // delivery charge is added.
                            details.setProductPriceNew(price);
                            details.setProductPackageMrpNew(mrp);
                            String prepaidCharge = "";
                            // Adds the delivery charge to both price and MRP. Example: price 40,
                            // MRP 45 and charge 5 give 45.0 and 50.0, because Double produces a
                            // decimal string. A blank charge is recorded as 0; a missing or
                            // non-numeric charge throws, is logged, and leaves the prices
                            // uncharged.
                            try {

                                prepaidCharge = subscription.getString("delivery_charge");


                                if (!prepaidCharge.equals("")) {
                                    double singlePriceWithDelivery = Double.parseDouble(price) + Double.parseDouble(prepaidCharge);
                                    double singleMrpWithDelivery = Double.parseDouble(mrp) + Double.parseDouble(prepaidCharge);
                                    price = String.valueOf(singlePriceWithDelivery);
                                    mrp = String.valueOf(singleMrpWithDelivery);
                                } else {
                                    prepaidCharge = "0";
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            details.setmDayCount(monday);
                            details.settDayCount(tuesday);
                            details.setwDayCount(wednesday);
                            details.setThDayCount(thursday);
                            details.setfDayCount(friday);
                            details.setSatDayCount(saturday);
                            details.setsDayCount(sunday);
                            details.setPrepaid_charge(prepaidCharge);

                            details.setProductName(product_name);
                            details.setProductDescription("");
                            details.setProductId(product_id);
                            details.setProductImage(product_thumbs);
                            details.setProductPackageId(product_package_id);
                            details.setProductPackageName(product_package_name);
                            // This charged price is what checkAmount multiplies by the quantity.
                            details.setProductPrice(price);
                            details.setProductThumbs(product_thumbs);
                            details.setSubscription_id(subscription_id);
                            details.setStart_date(start_date);
                            details.setSubscriptions_type(subscriptions_type);
                            details.setTimestamp(timestamp);
                            details.setProductPackageMrp(mrp);
                            details.setProduct_category_name(product_category_name);
                            details.setFlag(flag);
                            details.setUnit_price(unit_price);
                            details.setProductSingleJson(subscription.toString());

                            details.setAlternateDaysQty(alternate_day);
                            details.setAfterTime(false);
                            // With alternate-day delivery the fixed quantity applies; otherwise
                            // the count for the selected weekday does. Example: alternate_day 2
                            // with quantity 1 gives 1, while alternate_day 0 with a Tuesday count
                            // of 3 gives 3 on a Tuesday.
                            if (!alternate_day.equals("0")) {
                                details.setAlternateDayCheckBox(true);
                                details.setMainQuantity(quantity);

                            } else
                                details.setMainQuantity(day);
                            // Only the literal "1" sets the weekly flag; any other value leaves
                            // the default.
                            if (repeat_weekly.equals("1")) {
                                details.setWeeklyCheckBox(true);

                            }

                            // Only the literal "1" marks the row paused; any other value leaves
                            // the default.
                            if (is_paused.equals("1")) {
                                details.setIs_paused(true);

                            }
                            details.setProductQuantityCart("0");

                            details.setDialog(true);
                            // Rows load with dialog action 0, so genrateDataNew sends an S row as
                            // a full record only after something sets the action to 1.
                            details.setDialogAction(0);
                            details.setAlternateQuantity(quantity);
                            details.setDate(selectedDate);

                            // Appends on the UI thread and rebuilds the adapter so the list view
                            // sees the longer list. The runnables run in posting order, so rows
                            // keep the server's order.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    bookingItems.add(details);
                                    comingAdapter = new ComingTmrwAdapter(CalendarActivity.this, CalendarActivity.this, CalendarActivity.this, R.layout.item_product_main, bookingItems);
                                    bookingsList.setAdapter(comingAdapter);
                                }
                            });
                        }

                        // Data for Samples
                        for (int i = 0; i < samples.length(); i++) {

                            JSONObject sample = samples.getJSONObject(i);

                            String sampleId = sample.getString("sample_id");
                            String product_package_name = sample.getString("product_package_name");
                            String product_name = sample.getString("product_name");
                            String brandName = sample.getString("brand_name");
                            String product_thumbs = sample.getString("product_image");
                            String price = sample.getString("discounted_price");
                            String mrp = sample.getString("product_package_mrp");
                            // Read outside the try below, so a sample without delivery_charge ends
                            // the response handling at the outer catch, and later samples are
                            // skipped.
                            String prepaidCharge = sample.getString("delivery_charge");

                            try {

                                String deliveryCharge = sample.getString("delivery_charge");

                                if (!deliveryCharge.equals("")) {
                                    prepaidCharge = deliveryCharge;
                                    // Uses integer arithmetic, so 40 plus 5 gives "45" with no
                                    // decimal. A decimal price such as 40.5 makes parseInt throw;
                                    // the prices then stay uncharged while prepaidCharge keeps the
                                    // raw charge.
                                    int singlePriceWithDelivery = Integer.parseInt(price) + Integer.parseInt(deliveryCharge);
                                    int singleMrpWithDelivery = Integer.parseInt(mrp) + Integer.parseInt(deliveryCharge);
                                    price = String.valueOf(singlePriceWithDelivery);
                                    mrp = String.valueOf(singleMrpWithDelivery);
                                } else {
                                    prepaidCharge = "0";
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            final ComingTmrwDetails details = new ComingTmrwDetails();
                            // A sample row is labelled with the brand and product name, carries
                            // its sample id as the product id, and has an empty package id.
                            details.setProductName(brandName + " " + product_name);
                            details.setProductDescription("");
                            details.setProductId(sampleId);
                            details.setProductImage(product_thumbs);
                            details.setProductPackageId("");
                            details.setProductPackageName(product_package_name);
                            details.setProductPrice(price);
                            details.setProductThumbs(product_thumbs);
                            details.setSampleData(true);

                            details.setPrepaid_charge(prepaidCharge);
                            details.setProductPackageMrp(mrp);
                            details.setProductPriceNew(price);
                            details.setProductPackageMrpNew(mrp);
                            details.setAfterTime(false);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    bookingItems.add(details);
                                    comingAdapter = new ComingTmrwAdapter(CalendarActivity.this, CalendarActivity.this, CalendarActivity.this, R.layout.item_product_main, bookingItems);
                                    bookingsList.setAdapter(comingAdapter);
                                }
                            });
                        }


                    }
                } else {
                    String message = jsonObjectResponse.getJSONObject("meta").getString("message");

                }


            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Shows this task's own non-cancelable spinner while the day's items load.
         */
        protected void onPreExecute() {

            super.onPreExecute();
            progressDialog = new ProgressDialog(CalendarActivity.this);
            progressDialog.setCancelable(true);
            progressDialog.setMessage("Processing");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });

            // Each add was a runnable posted before doInBackground returned, and the UI thread
            // runs those ahead of this callback, so the size check sees the final list.
            TextView tvNoData = (TextView) findViewById(R.id.no_data);

            if (bookingItems.size() == 0) {

                tvNoData.setVisibility(View.VISIBLE);

            } else {
                tvNoData.setVisibility(View.GONE);
            }


        }

    }


    /**
     * Shows the shared spinner, runs checkAmount off the UI thread, and then either starts
     * SubmitSubscriptionsTask, which takes over the spinner, or closes the spinner and shows the
     * low-balance dialog with a button to Wallet.
     */
    private class CheckAmountTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // The return value is dropped; onPostExecute decides from lowBalance alone.
                checkAmount("");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;

        }

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(CalendarActivity.this);
            progressDialog.setCancelable(true);
            progressDialog.setMessage("Processing");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);
            // lowBalance false means the total is below the wallet amount, so the change is
            // posted.
            if (!lowBalance) {
                new SubmitSubscriptionsTask().execute();
            } else {
                progressDialog.dismiss();
                // The dialog is built here because this callback runs on the UI thread. Confirm
                // opens Wallet and cancel only closes the dialog.
                final Dialog dialog = new Dialog(CalendarActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                LayoutInflater inflate = LayoutInflater.from(CalendarActivity.this);
                View dialogLayout = inflate.inflate(R.layout.dialog_lowbalance, null);
                TextView confirmTextView = (TextView) dialogLayout.findViewById(R.id.confirm);
                TextView cancelTextView = (TextView) dialogLayout.findViewById(R.id.cancel);

                cancelTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.cancel();
                    }
                });
                confirmTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(CalendarActivity.this, Wallet.class);
                        startActivity(intent);
                        dialog.cancel();
                    }
                });

                dialog.setContentView(dialogLayout);
                dialog.show();
            }

        }

    }

    /**
     * Sets up the toolbar, reads the cron date and the login data from preferences, builds the
     * month strip and the list, then starts LoadCalendarTask, which loads the grid and then the
     * day's item. The cron date is required: the month strip indexes monthList with cronMonth -
     * 1, which is in range only for months 1 to 12.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newcalendar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        preferences = getSharedPreferences(HostUrl.prefName, MODE_PRIVATE);

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        collapsingToolbar.setTitle("Calendar");
        collapsingToolbar.setExpandedTitleColor(getResources().getColor(R.color.transperent));
        collapsingToolbar.setCollapsedTitleTextColor(Color.rgb(255, 255, 255));
        calendarGrid = (GridView) findViewById(R.id.calendarView);
        calendarGrid.setOnItemClickListener(this);
        monthScroll = (HorizontalScrollView) findViewById(R.id.month_sv);
        monthScroll.setSmoothScrollingEnabled(true);
        LinearLayout ll = (LinearLayout) findViewById(R.id.scroll_ll);

        // cron_date is stored as yyyy-MM-dd and reformatted to dd MM yyyy only so it can be split
        // into numbers. Example: the fifth of March gives the parts 05, 03 and the year, so
        // cronDay is 5 and cronMonth is 3.
        try {
            SimpleDateFormat oldformatter = new SimpleDateFormat("dd MM yyyy");
            String cronDate = preferences.getString("cron_date", null);
            System.out.println("Cron Dateee  >>>    " + cronDate);
            DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date dateCron = originalFormat.parse(cronDate);

            String oldDate = oldformatter.format(dateCron);
            System.out.println("Old Date Stringggg " + oldDate);

            System.out.println("get Data >>>>   " + oldDate);
            // The raw yyyy-MM-dd string is also the first date whose items are requested.
            selectedDate = cronDate;
            String[] parts = oldDate.split(" ");
            cronDay = Integer.parseInt(parts[0]);
            cronMonth = Integer.parseInt(parts[1]);
            cronYear = Integer.parseInt(parts[2]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The selection starts on the cron date, so that cell is highlighted when the grid first
        // draws.
        currentMonth = cronMonth;
        selectedDay = cronDay;
        selectedYear = cronYear;
        selectedMonth = cronMonth;
        dateLabel = (TextView) findViewById(R.id.date_set);
        // Must run after the cron parts are set, because it writes cronYear into the year label
        // and highlights the cron month's label.
        setupMonthViews();

        try {

            String authresponse = preferences.getString("user-login", "");

            JSONObject json = new JSONObject(authresponse);
            String user_location_id = json.getString("location_id");

        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty list and adapter are attached first, so confirm and the callbacks always have
        // an adapter before any data arrives.
        bookingItems = new ArrayList<>();
        comingAdapter = new ComingTmrwAdapter(this, this, this, R.layout.item_product_main, bookingItems);
        bookingsList = (ListView) findViewById(R.id.bookings_listview);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bookingsList.setNestedScrollingEnabled(true);
        }

        bookingsList.setAdapter(comingAdapter);


        TextView date_tv = (TextView) findViewById(R.id.date);

        // customerId and authKey feed every request that follows; a parse failure is only logged
        // and leaves their initial values.
        try {
            String authresponse = preferences.getString("user-login", "");
            JSONObject json = new JSONObject(authresponse);
            customerId = json.getString("customer_id");
            String userId = json.getString("user_id");
            String phn = json.getString("customer_phn_number");
            authKey = json.getString("auth_key");

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Started only after customerId, authKey and selectedDate are set, because doInBackground
        // reads all three.
        new LoadCalendarTask().execute();

        Button add_more = (Button) findViewById(R.id.add_more);
        add_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CalendarActivity.this.finish();
            }
        });
        Button confirm = (Button) findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no rows there is nothing to total or send. Otherwise the same wallet check
                // runs and, if it passes, submits the row at selectedItemPosition.
                if (comingAdapter.getCount() == 0) {
                    Toast.makeText(CalendarActivity.this, "No Data Found", Toast.LENGTH_SHORT).show();
                } else {
                    new CheckAmountTask().execute();
                }
            }
        });

        Calendar today = Calendar.getInstance();
        int day = today.get(Calendar.DAY_OF_MONTH);
        int month = today.get(Calendar.MONTH);
        int year = today.get(Calendar.YEAR);
        ArrayList<CalendarDay> calendarDays = new ArrayList<CalendarDay>();
        calendarDays.add(CalendarDay.from(year, month, day + 1));

        LinearLayout giftSamples = (LinearLayout) findViewById(R.id.linearLayout2);
        giftSamples.setVisibility(View.GONE);
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf1 = new SimpleDateFormat("EEEE -  dd MMMM");

        // Twelve entries, index 0 for JAN through 11 for DEC, so a 1-based month m sits at index m
        // - 1.
        monthList = new ArrayList<NewCalenderDetails>();
        for (int i = 0; i <= 11; i++) {
            NewCalenderDetails monthEntry = new NewCalenderDetails();

            String monthName = "";
            if (i == 0) {
                monthName = "JAN";
            }
            if (i == 1) {
                monthName = "FEB";
            }
            if (i == 2) {
                monthName = "MAR";
            }
            if (i == 3) {
                monthName = "APR";
            }
            if (i == 4) {
                monthName = "MAY";
            }
            if (i == 5) {
                monthName = "JUN";
            }
            if (i == 6) {
                monthName = "JUL";
            }
            if (i == 7) {
                monthName = "AUG";
            }
            if (i == 8) {
                monthName = "SEP";
            }
            if (i == 9) {
                monthName = "OCT";
            }
            if (i == 10) {
                monthName = "NOV";
            }
            if (i == 11) {
                monthName = "DEC";
            }
            monthEntry.setMonthName(monthName);
            monthEntry.setIsSelected(0);
            monthList.add(monthEntry);
        }


        final RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.bringToFront();
        LinearLayoutManager horizontalLayoutManager
                = new LinearLayoutManager(CalendarActivity.this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(horizontalLayoutManager);
        recyclerAdapter = new RecyclerAdapter(CalendarActivity.this, monthList);
        recyclerView.setAdapter(recyclerAdapter);
        // Marks and scrolls to the cron month; cronMonth is 1-based, hence the - 1.
        monthList.get(cronMonth - 1).setIsSelected(1);
        recyclerAdapter.notifyDataSetChanged();
        recyclerView.smoothScrollToPosition(cronMonth - 1);

        // Tapping a month clears every selection, marks the tapped month and rebuilds the grid for
        // it in the year currently shown. Example: position 2 gives month 3, March.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(CalendarActivity.this, new RecyclerItemClickListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {

                recyclerView.smoothScrollToPosition(position);
                for (int i = 0; i < monthList.size(); i++) {
                    monthList.get(i).setIsSelected(0);
                    recyclerAdapter.notifyDataSetChanged();
                }
                monthList.get(position).setIsSelected(1);
                recyclerAdapter.notifyDataSetChanged();
                // pickedMonth matters to getView, which draws the dayMap markers only when it
                // equals cronMonth.
                pickedMonthIndex = position + 1;
                currentMonth = position + 1;
                pickedYear = currentYear;
                pickedMonth = position + 1;
                loadGrid(pickedMonthIndex, currentYear);
            }
        }));


    }

    /**
     * Replaces the menu item with a custom action view whose image opens ComingTommarow. The
     * long-click hook is attached in a posted runnable so that it runs after the menu has been
     * inflated and laid out, when the item's view can be found.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.coming_tmrw, menu);

        new Handler().post(new Runnable() {
            @Override
            public void run() {

                View view = findViewById(R.id.menu_coming_tmrw);
                if (view != null) {
                    view.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {

                            return false;
                        }
                    });
                }
            }
        });


        // The item's action view replaces its default icon, so the tap listener goes on the inner
        // image rather than relying on onOptionsItemSelected.
        final MenuItem item = menu.findItem(R.id.menu_coming_tmrw);
        MenuItemCompat.setActionView(item, R.layout.layout_menu_cmng_tommorow);
        RelativeLayout actionView = (RelativeLayout) MenuItemCompat.getActionView(item);

        ImageView menuTommorow = (ImageView) actionView.findViewById(R.id.menu_cmng_tommorow_iv);
        menuTommorow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CalendarActivity.this, ComingTommarow.class);
                startActivity(i);
            }
        });


        return true;
    }


    /**
     * Callback from MaterialCalendarView. It stores the picked date as yyyy-MM-dd, attaches an
     * empty list and adapter so the old rows disappear at once, and reloads the items for that
     * date.
     */
    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        try {

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

            selectedDate = formatter.format(date.getDate());
            bookingItems = new ArrayList<>();
            comingAdapter = new ComingTmrwAdapter(this, this, this, R.layout.item_product_main, bookingItems);
            bookingsList.setAdapter(comingAdapter);
            new LoadSubscriptionsTask().execute();
            SimpleDateFormat sdf1 = new SimpleDateFormat("EEEE" + " - " + "dd" + " " + "MMMM");

        } catch (Exception e) {

            e.printStackTrace();

        }

    }


    /**
     * Builds the visible month as strings in gridCells and renders each cell with markers for
     * subscribed dates, the selected day and dates before the cron date. The constructor resets
     * dayStatusMap and gridCells, so a new adapter must be built, through loadGrid or
     * LoadCalendarTask, whenever the month or year changes.
     */
    public class GridCellAdapter extends BaseAdapter {
        private final Context context;
        private final HashMap<String, Integer> dayMap;
        ImageView eventIcon;
        /**
         * Both arrays are indexed by 0-based month. printMonth raises February's 28 to 29 in leap
         * years.
         */
        private final String[] monthNames = {"January", "February",
                "March", "April", "May", "June", "July", "August", "September",
                "October", "November", "December"};
        private final int[] daysPerMonth = {31, 28, 31, 30, 31, 30, 31, 31,
                30, 31, 30, 31};
        private int dayOfMonth;

        /**
         * month is 1-based. The constructor records tomorrow's day of month for the BLUE tag,
         * resets the day map and fills gridCells through printMonth.
         */
        @SuppressWarnings("unused")
        public GridCellAdapter(Context context, int textViewResourceId,
                               int month, int year, CalendarActivity calendarActivity) {
            super();
            this.context = context;
            gridCells = new ArrayList<String>();
            Log.e("GridCellAdapter", "==> Passed in Date FOR Month: " + month
                    + " Year: " + year);
            Calendar calendar = Calendar.getInstance();
            // One day ahead of now, so the BLUE cell is tomorrow's day number in whatever month is
            // shown.
            calendar.add(Calendar.DATE,1) ;
            setDayOfMonth(calendar.get(Calendar.DAY_OF_MONTH));
            Log.e("GridCellAdapter", "current dtae set := "+calendar.get(Calendar.DAY_OF_MONTH));
            setWeekday(calendar.get(Calendar.DAY_OF_WEEK));
            Log.e("GridCellAdapter", "New Calendar:= "
                    + calendar.getTime().toString());

            // Replaces the activity's dayStatusMap with a new empty map and keeps a reference to
            // it as dayMap.
            dayMap = resetDayMap(year, month);
            printMonth(month, year);
        }

        /**
         * Takes a 0-based index; 12 or more throws ArrayIndexOutOfBoundsException.
         */
        private String getMonthName(int month) {
            return monthNames[month];
        }

        private int getDaysInMonth(int month) {
            return daysPerMonth[month];
        }

        private void setDayOfMonth(int dayOfMonth) {
            this.dayOfMonth = dayOfMonth;
        }

        public int getCurrentDayOfMonth() {
            return dayOfMonth;
        }


        private void setWeekday(int weekday) {}

        private HashMap<String, Integer> resetDayMap(int year, int month) {

            dayStatusMap = new HashMap<String, Integer>();

            return dayStatusMap;
        }

        @Override
        public int getCount() {
            return gridCells.size();
        }

        @Override
        public Object getItem(int position) {
            return gridCells.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Parses the cell string day-COLOR-MonthName-year, builds a zero-padded yyyy-MM-dd key,
         * and applies in turn: grey text for dates before the cron date, delivery markers for
         * subscribed dates, white text on the current-date background for the selected day, the
         * dayMap markers, and finally the GREY or WHITE text colour from the tag. Later steps
         * override earlier text colours, so the order matters.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(
                        R.layout.calender_array_grid_cell,
                        parent, false);

            }
            RelativeLayout dateLayout = (RelativeLayout) row
                    .findViewById(R.id.date_rl);
            final TextView gridcell = (TextView) row
                    .findViewById(R.id.calendar_day_gridcell);
            eventIcon = (ImageView) row.findViewById(R.id.num_events_per_day);
            final View subscribedMark = row.findViewById(R.id.view);
            String[] day_color = gridCells.get(position).split("-");
            String theday = day_color[0];
            String paddedDay = theday;
            // Example: day 7 becomes 07, so the key matches the zero-padded server dates.
            if (Integer.parseInt(theday) <= 9) {
                paddedDay = "0" + theday;
            }
            String themonthName = day_color[2];
            String theyear = day_color[3];

            int theMonth = 0;
            String month = "";
            try {
                // Turns the English month name back into its number and ignores the rest of the
                // parsed date. March gives MONTH 2, so theMonth is 3 and the month string is 03.
                Date d = new SimpleDateFormat("MMMM", Locale.ENGLISH).parse(themonthName);
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DATE,1) ;
                calendar.setTime(d);
                theMonth = 1 + calendar.get(Calendar.MONTH);
                if (theMonth <= 9) {
                    month = "0" + theMonth;
                } else {
                    month = "" + theMonth;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }


            // Example: day 7 of March in year yy gives the key yy-03-07.
            selectedDateKey = theyear + "-" + month + "-" + paddedDay;

            visitedDates.add(selectedDateKey);

            try {
                // Both dates pass a full year and a 1-based month to the same Date constructor, so
                // its year and month offsets affect both alike and only their order is compared.
                // Cells earlier than the cron date get the disabled colour.
                Date newDate = new Date(cronYear, cronMonth, cronDay);
                Date gridDate = new Date(Integer.parseInt(theyear), theMonth, Integer.parseInt(theday));
                if (gridDate.before(newDate)) {
                    gridcell.setTextColor(getResources().getColor(R.color.color_disable_date));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // mark dates that have a subscription
            boolean isDateVisited = Collections.disjoint(visitedDates, subscribedDates);
            // This is an exact string match, so the key's zero padding must match the server's
            // yyyy-MM-dd format.
            if (subscribedDates.contains(selectedDateKey)) {

                eventIcon.setBackgroundResource(R.mipmap.ic_milkman);
                dateLayout.setBackgroundResource(R.drawable.date_bg_subscribe);
                gridcell.setBackgroundResource(R.drawable.btn_selector_unselect);
                subscribedMark.setVisibility(View.VISIBLE);

            }

            try {

                // Highlights the cell that matches the selected day, month and year; theMonth is
                // 1-based like selectedMonth.
                if (selectedDay == Integer.parseInt(theday) && selectedMonth == theMonth && selectedYear == Integer.parseInt(theyear)) {

                    row.setBackgroundResource(R.drawable.date_bg_current);
                    gridcell.setTextColor(context.getResources().getColor(R.color.white));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // These markers apply only when the month tapped in the strip is the cron month.
            // pickedMonth stays 0 until a month is tapped, so this branch draws nothing on first
            // load. Keys are unpadded day strings such as 7, like theday.
            if (!dayMap.isEmpty() && dayMap != null) {
                if (pickedMonth == cronMonth) {
                    if (dayMap.containsKey(theday)) {
                        Integer numEvents = dayMap.get(theday);
                        eventIcon.setBackgroundResource(R.mipmap.ic_milkman);
                        dateLayout.setBackgroundResource(R.drawable.date_bg_subscribe);
                        gridcell.setBackgroundResource(R.drawable.btn_selector_unselect);
                        subscribedMark.setVisibility(View.VISIBLE);

                    }
                }
            }
            gridcell.setText(theday);
            // The tag has the form day,MonthName,year, which onItemClick parses with the pattern
            // dd,MMMM,yy.
            dateLayout.setTag(theday + "," + themonthName + "," + theyear);
            // Padding cells from the previous and next months are tagged GREY. Current-month cells
            // carry BLUE or DISABLE and keep the colours set above.
            if (day_color[1].equals("GREY")) {
                gridcell.setTextColor(getResources().getColor(
                        R.color.color_disable_date));
            }
            if (day_color[1].equals("WHITE")) {
                gridcell.setTextColor(getResources().getColor(
                        android.R.color.white));
            }

            return row;
        }

        /**
         * Fills gridCells for a Sunday-first grid of month mm, which is 1-based. Leading cells
         * from the previous month come first, then every day of the month, then trailing cells
         * from the next month. Each entry has the form day-COLOR-MonthName-year, and getView and
         * onItemClick split it on "-".
         */
        private void printMonth(int mm, int yy) {
            Log.d("GridCellAdapter", "==> printMonth: mm: " + mm + " " + "yy: "
                    + yy);
            // The number of days to leave blank at
            // the start of this month.
            int trailingSpaces = 0;
            int daysInPrevMonth = 0;
            int prevMonth = 0;
            int prevYear = 0;
            int nextMonth = 0;
            int nextYear = 0;

            int currentMonth = mm - 1;
            String currentMonthName = getMonthName(currentMonth);
            daysInMonth = getDaysInMonth(currentMonth);

            // Gregorian Calendar :: MINUS 1, set to FIRST OF MONTH
            GregorianCalendar cal = new GregorianCalendar(yy, currentMonth, 1);
            Log.d("GridCellAdapter", "Gregorian Calendar:= " + cal.getTime().toString());

            // December and January wrap the neighbouring month and year. Example: for January the
            // previous month is December of yy - 1, and for December the next month is January of
            // yy + 1.
            if (currentMonth == 11) {
                prevMonth = currentMonth - 1;
                daysInPrevMonth = getDaysInMonth(prevMonth);
                nextMonth = 0;
                prevYear = yy;
                nextYear = yy + 1;
            } else if (currentMonth == 0) {
                prevMonth = 11;
                prevYear = yy - 1;
                nextYear = yy;
                daysInPrevMonth = getDaysInMonth(prevMonth);
                nextMonth = 1;
            } else {
                prevMonth = currentMonth - 1;
                daysInPrevMonth = getDaysInMonth(prevMonth);
                nextMonth = currentMonth + 1;
                nextYear = yy;
                prevYear = yy;
            }
            // DAY_OF_WEEK is 1 for Sunday, so this gives the number of cells before day 1.
            // Example: a month starting on a Wednesday (4) needs 3 leading cells.
            trailingSpaces = (cal.get(GregorianCalendar.DAY_OF_WEEK) - 1);

            // The else binds to the inner if. In a leap year February gets 29 days, and March's
            // leading cells count back from 29.
            if (cal.isLeapYear(cal.get(GregorianCalendar.YEAR)))
                if (mm == 2)
                    ++daysInMonth;
                else if (mm == 3)
                    ++daysInPrevMonth;
            // Previous month days
            for (int i = 0; i < trailingSpaces; i++) {
                // Counts up to the last day of the previous month. Example: 3 leading cells after
                // a 31-day month give 29, 30 and 31.
                gridCells.add(String
                        .valueOf((daysInPrevMonth - trailingSpaces + 1) + i)
                        + "-"
                        + "GREY"
                        + "-"
                        + getMonthName(prevMonth) + "-" + prevYear);
            }

            // Current Month Days
            for (int i = 1; i <= daysInMonth; i++) {
                Log.d(currentMonthName, String.valueOf(i) + " "
                        + getMonthName(currentMonth) + " " + yy);
                // The day equal to tomorrow's day number is tagged BLUE; the other days of the
                // month get DISABLE.
                if (i == getCurrentDayOfMonth()) {
                    gridCells.add(String.valueOf(i) + "-" + "BLUE" + "-"
                            + getMonthName(currentMonth) + "-" + yy);
                } else if (i <= daysInMonth + 1) {
                    gridCells.add(String.valueOf(i) + "-" + "DISABLE"
                            + "-" + getMonthName(currentMonth) + "-" + yy);
                } else {

                    gridCells.add(String.valueOf(i) + "-" + "WHITE"
                            + "-" + getMonthName(currentMonth) + "-" + yy);
                }
            }

            // Next month days
            for (int i = 0; i < gridCells.size() % 7; i++) {
                Log.d("GridCellAdapter", "NEXT MONTH:= "+ getMonthName(nextMonth));
                gridCells.add(String.valueOf((i + 1)) + "-" + "GREY" + "-"
                        + getMonthName(nextMonth) + "-" + nextYear);
            }
        }

    }

    /**
     * Handles the two year arrows. Back lowers currentYear and hides itself once it reaches
     * minYear. Forward allows at most two years past minYear: with minYear Y it works from Y and
     * from Y+1 and is refused at Y+2. Both rebuild the grid for currentMonth in the new year.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.year_back_iv:
                currentYear = currentYear - 1;
                if (minYear == currentYear) {
                    yearBackButton.setVisibility(View.INVISIBLE);
                }

                yearLabel.setText("" + currentYear);
                loadGrid(currentMonth, currentYear);
                break;
            case R.id.year_forward_iv:
                if (currentYear - minYear < 2) {
                    currentYear = currentYear + 1;
                    yearLabel.setText("" + currentYear);
                    yearBackButton.setVisibility(View.VISIBLE);
                    loadGrid(currentMonth, currentYear);
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Year can not change.", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Binds the year arrows and the month labels to this activity's click handler, shows cronYear,
     * takes both currentYear and minYear from it, and then highlights the label of the cron month.
     */
    private void setupMonthViews() {

        yearLabel = (TextView) findViewById(R.id.txt_year);
        yearBackButton = (ImageView) findViewById(R.id.year_back_iv);
        yearForwardButton = (ImageView) findViewById(R.id.year_forward_iv);

        yearBackButton.setOnClickListener(this);
        yearForwardButton.setOnClickListener(this);
        janText = (TextView) findViewById(R.id.txt_jan);
        febText = (TextView) findViewById(R.id.txt_feb);
        marText = (TextView) findViewById(R.id.txt_mar);
        aprText = (TextView) findViewById(R.id.txt_apr);
        mayText = (TextView) findViewById(R.id.txt_may);
        junText = (TextView) findViewById(R.id.txt_jun);
        julText = (TextView) findViewById(R.id.txt_jul);
        augText = (TextView) findViewById(R.id.txt_aug);
        sepText = (TextView) findViewById(R.id.txt_sep);
        octText = (TextView) findViewById(R.id.txt_oct);
        novText = (TextView) findViewById(R.id.txt_nov);
        decText = (TextView) findViewById(R.id.txt_dec);


        janText.setOnClickListener(this);
        febText.setOnClickListener(this);
        marText.setOnClickListener(this);
        aprText.setOnClickListener(this);
        mayText.setOnClickListener(this);
        junText.setOnClickListener(this);
        julText.setOnClickListener(this);
        augText.setOnClickListener(this);
        sepText.setOnClickListener(this);
        octText.setOnClickListener(this);
        novText.setOnClickListener(this);
        decText.setOnClickListener(this);
        yearLabel.setText("" + cronYear);

        // Read back from the label just written, so both values equal cronYear.
        currentYear = Integer
                .parseInt(yearLabel.getText().toString());
        minYear = Integer
                .parseInt(yearLabel.getText().toString());

        if (cronMonth == 1) {
            janText.setBackgroundResource(R.drawable.button_selector);
            janText.setTextColor(getResources().getColor(R.color.color_cal_bg));
        } else if (cronMonth == 2) {
            febText.setBackgroundResource(R.drawable.button_selector);
            febText.setTextColor(getResources().getColor(R.color.color_cal_bg));
        } else if (cronMonth == 3) {
            marText.setBackgroundResource(R.drawable.button_selector);
            marText.setTextColor(getResources().getColor(R.color.color_cal_bg));
        } else if (cronMonth == 4) {
            aprText.setBackgroundResource(R.drawable.button_selector);
            aprText.setTextColor(getResources().getColor(R.color.color_cal_bg));
        } else if (cronMonth == 5) {
            mayText.setBackgroundResource(R.drawable.button_selector);
            mayText.setTextColor(getResources().getColor(R.color.color_cal_bg));
        } else if (cronMonth == 6) {
            junText.setBackgroundResource(R.drawable.button_selector);
            junText.setTextColor(getResources().getColor(R.color.color_cal_bg));
        } else if (cronMonth == 7) {
            julText.setBackgroundResource(R.drawable.button_selector);
            julText.setTextColor(getResources().getColor(R.color.color_cal_bg));
        } else if (cronMonth == 8) {
            augText.setBackgroundResource(R.drawable.button_selector);
            augText.setTextColor(getResources().getColor(R.color.color_cal_bg));
        } else if (cronMonth == 9) {
            sepText.setBackgroundResource(R.drawable.button_selector);
            sepText.setTextColor(getResources().getColor(R.color.color_cal_bg));
        } else if (cronMonth == 10) {
            octText.setBackgroundResource(R.drawable.button_selector);
            octText.setTextColor(getResources().getColor(R.color.color_cal_bg));
        } else if (cronMonth == 11) {
            novText.setBackgroundResource(R.drawable.button_selector);
            novText.setTextColor(getResources().getColor(R.color.color_cal_bg));
        } else if (cronMonth == 12) {
            decText.setBackgroundResource(R.drawable.button_selector);
            decText.setTextColor(getResources().getColor(R.color.color_cal_bg));
        }
    }

    /**
     * Creates a fresh GridCellAdapter, which regenerates gridCells and resets dayStatusMap, and
     * attaches it; the grid then calls getView for the new cells.
     */
    private void loadGrid(final int currentMonth, int currentYear) {
        gridAdapter = new GridCellAdapter(getApplicationContext(),
                R.id.calendar_day_gridcell, currentMonth, currentYear, this);
        gridAdapter.notifyDataSetChanged();
        calendarGrid.setAdapter(gridAdapter);
    }


    /**
     * Home closes the activity; the coming-tomorrow item opens ComingTommarow.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                CalendarActivity.this.finish();
                return true;

            case R.id.menu_coming_tmrw:
                startActivity(new Intent(CalendarActivity.this,ComingTommarow.class));
                return true;

            default:

                return super.onOptionsItemSelected(item);

        }

    }

    /**
     * Fetches the delivery dates for customerId and selectedDate, recording each one in
     * subscribedDates, dayStatusMap, calendarDays and the two flag lists. onPostExecute then shows
     * the cron date label, builds the grid for the cron month and starts LoadSubscriptionsTask, so
     * the item list loads only after the calendar data.
     */
    private class LoadCalendarTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Void... params) {

            try {
                HttpClient httpclient = new DefaultHttpClient();
                String api_url = HostUrl.apiUrl3 + "subscriptions/get-subscriptions-by-calender-date";
                HttpPost httppost = new HttpPost(api_url);

                JSONObject json = new JSONObject();
                json.put("customer_id", customerId);
                json.put("date", selectedDate);
                StringEntity se = new StringEntity(json.toString());
                httppost.setEntity(se);
                httppost.setHeader("Auth-key", authKey);
                httppost.addHeader("Accept", "application/json");
                httppost.addHeader("Content-Type", "application/json");

                // Execute HTTP Post Request
                HttpResponse response = httpclient.execute(httppost);
                int statusCode = response.getStatusLine().getStatusCode();
                String responseData = EntityUtils.toString(response.getEntity());
                JSONObject jsonObjectResponse = new JSONObject(responseData);

                if (statusCode == 200) {
                    JSONObject meta = jsonObjectResponse.getJSONObject("meta");

                    if (meta.getInt("code") == 200) {
                        // Here data is an array of date entries, unlike the object the per-day
                        // endpoint returns.
                        JSONArray jsonArray = jsonObjectResponse.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject entry = jsonArray.getJSONObject(i);
                            String date = entry.getString("date");
                            // Added before the parts are parsed, so a malformed date still reaches
                            // subscribedDates but not dayStatusMap or calendarDays.
                            subscribedDates.add(date);
                            int has_onetime = entry.getInt("has_onetime");
                            int has_subscription = entry.getInt("has_subscription");

                            try {

                                String[] parts = date.split("-");
                                String month = parts[1].trim();
                                String day = parts[2].trim();
                                String year = parts[0].trim();
                                // CalendarDay receives a 0-based month, so 03 becomes 2. The day
                                // is stored unpadded, so 07 becomes 7, matching the grid's day
                                // strings.
                                int month_idx = Integer.parseInt(month) - 1;
                                int day_idx = Integer.parseInt(day);
                                int year_idx = Integer.parseInt(year);
                                // dayStatusMap is whichever map the last GridCellAdapter created.
                                // A failing put is caught here, and the flag entries below are
                                // still recorded.
                                dayStatusMap.put(String.valueOf(day_idx), 0);

                                final CalendarDay calendarDay = CalendarDay.from(year_idx, month_idx, day_idx);
                                calendarDays.add(calendarDay);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Kept in step with subscribedDates; all three lists grow once per
                            // date.
                            hasOneTimeFlags.add("" + has_onetime);
                            hasSubscriptionFlags.add("" + has_subscription);


                        }


                    }
                } else {
                    String message = jsonObjectResponse.getString("Message");

                }


            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPreExecute() {

            super.onPreExecute();
            progressDialog = new ProgressDialog(CalendarActivity.this);
            progressDialog.setCancelable(true);
            progressDialog.setMessage("Processing");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
            // A fresh list is set before the request, so a repeated run does not accumulate days
            // from an earlier one.
            calendarDays = new ArrayList<>();
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            for (int i = 0; i < hasOneTimeFlags.size(); i++) {
                if (hasOneTimeFlags.get(i).equals("0") && hasSubscriptionFlags.get(i).equals("1")) {

                } else if (hasOneTimeFlags.get(i).equals("1") && hasSubscriptionFlags.get(i).equals("0")) {

                } else if (hasOneTimeFlags.get(i).equals("1") && hasSubscriptionFlags.get(i).equals("1")) {

                }
            }

            // Example: day 5 and month 3 give "5,3," followed by the year, which dd,MM,yy parses
            // because a year with more than two digits is taken literally. The label then shows
            // the weekday, 05 and the month name.
            String cronDateText = cronDay + "," + cronMonth + "," + cronYear;
            SimpleDateFormat oldfomatter = new SimpleDateFormat("dd,MM,yy");
            Date date = null;
            try {
                date = oldfomatter.parse(cronDateText);
            } catch (Exception e) {
                e.printStackTrace();
            }
            DateFormat dateFormat = new SimpleDateFormat("EEEE - dd MMMM");
            String finalDate = dateFormat.format(date);
            dateLabel.setText(finalDate);
            // The grid opens on the cron month and year, and getView reads subscribedDates, which
            // is filled above.
            gridAdapter = new GridCellAdapter(getApplicationContext(),
                    R.id.calendar_day_gridcell, cronMonth, cronYear, CalendarActivity.this);
            gridAdapter.notifyDataSetChanged();
            calendarGrid.setAdapter(gridAdapter);

            // Chained here so the item list loads after the grid and subscribedDates are ready.
            new LoadSubscriptionsTask().execute();

        }

    }

    /**
     * Handles a tap on a grid cell by reading the cell's tag and its gridCells entry. Only when
     * the tapped date is on or after the cron date does it update the label, the selection and
     * selectedDate, rebuild the grid and reload the item. Earlier dates are ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            String calenderDay = (String) view.getTag();
            // Parses the day,MonthName,year tag that getView set, to produce the label text.
            SimpleDateFormat oldfomatter = new SimpleDateFormat("dd,MMMM,yy", Locale.ENGLISH);
            Date date = null;
            try {
                date = oldfomatter.parse(calenderDay);
            } catch (Exception e) {
                e.printStackTrace();
            }
            DateFormat dateFormat = new SimpleDateFormat("EEEE - dd MMMM");
            String finalDate = dateFormat.format(date);

            // Positions in gridCells match the grid's positions, because both come from the same
            // GridCellAdapter build.
            String gridClickDate = gridCells.get(position);

            String[] day_color = gridClickDate.split("-");
            String theday = day_color[0];
            String themonthName = day_color[2];
            String theyear = day_color[3];

            int theMonth = 0;
            Calendar calendar = null;
            try {
                Date d = new SimpleDateFormat("MMMM", Locale.ENGLISH).parse(themonthName);
                calendar = Calendar.getInstance();
                calendar.setTime(d);
                theMonth = 1 + calendar.get(Calendar.MONTH);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            int day = Integer.parseInt(theday);

            try {
                Date currentDate = new Date(cronYear, cronMonth, cronDay);
                Date gridDate = new Date(Integer.parseInt(theyear), theMonth, Integer.parseInt(theday));
                // Uses the same Date constructor convention as getView, so the dates accepted here
                // are exactly those not drawn as disabled.
                if (currentDate.before(gridDate) || currentDate.equals(gridDate)) {
                    dateLabel.setText(finalDate);
                    // loadGrid runs before the selection fields change, but getView runs only when
                    // the grid next lays out, after this method returns, so the newly selected
                    // cell is the one highlighted.
                    loadGrid(currentMonth, currentYear);
                    selectedDay = Integer.parseInt(theday);
                    selectedYear = Integer.parseInt(theyear);
                    selectedMonth = calendar.get(Calendar.MONTH) + 1;
                    // Built without zero padding: month 3 and day 5 give year-3-5.
                    // LoadSubscriptionsTask's yyyy-MM-dd parser accepts these single digits, and
                    // the same string is sent to the server.
                    selectedDate = selectedYear + "-" + selectedMonth + "-" + selectedDay;
                    bookingItems = new ArrayList<>();
                    selectedItemPosition = 0;
                    comingAdapter = new ComingTmrwAdapter(this, this, this, R.layout.item_product_main, bookingItems);
                    bookingsList.setAdapter(comingAdapter);
                    new LoadSubscriptionsTask().execute();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
