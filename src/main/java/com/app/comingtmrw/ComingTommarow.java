/*
 * Coming Tomorrow: the items delivered on the first day that can still be changed (pref
 * cron_date), listed through ComingTmrwAdapter. A plus or minus checks the day's
 * total against the wallet, then posts the change as CalendarActivity does (date records to
 * subscription-updates/post/, one-time records to subscriptions/update-subscription). Leaving
 * after a change returns RESULT_OK with the "result" extra that Subscription reloads on.
 */
package com.app.comingtmrw;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.calander.NotifyDataAdapter;
import com.app.library.HostUrl;
import com.app.wallet.Wallet;
import com.solteza.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ComingTommarow extends AppCompatActivity implements NotifyDataAdapter, NotifyDataAmountAdapter {
    public static boolean subscriptionType;
    public static boolean subscriptionDelte;
    /**
     * true until something on this screen changes; the row listeners set it to false.
     */
    public static boolean changeDetection = true;
    /**
     * Static, so the value outlives this screen. onCreate overwrites it from user-login, and a
     * login that can't be read leaves whatever value it held before. dateRecord puts it in every
     * record.
     */
    public static String customer_id = "";

    ListView listView;
    TextView noData;
    SharedPreferences prefs;
    ComingTmrwAdapter adapter;
    ArrayList<ComingTmrwDetails> items = new ArrayList<>();
    /**
     * The row a callback was made for and the rows shown at that moment; taken on the UI thread
     * before the listener may drop a row from the adapter.
     */
    ComingTmrwDetails selectedItem;
    ArrayList<ComingTmrwDetails> checkRows = new ArrayList<>();
    /**
     * tmrwDate is the year-month-day string from cron_date. dayName is its lowercase English
     * weekday, set by LoadTomorrowTask. dayName picks a row's quantity column and the key
     * fullRecord overrides.
     */
    String authKey = "", tmrwDate = "", dayName = "";
    /**
     * Written by checkAmount on a background thread and read afterwards in
     * CheckAmountTask.onPostExecute.
     */
    boolean lowBalance = false;
    /**
     * One field shared by all three tasks. showProgress replaces it, and dismissProgress closes
     * only the most recent dialog.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coming_tommarow);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Coming Tomorrow");
        // Reset on every opening, because the static field would otherwise keep a false value left
        // by an earlier visit.
        changeDetection = true;

        prefs = getSharedPreferences(HostUrl.prefName, MODE_PRIVATE);
        try {
            // If user-login is missing or lacks these keys, authKey stays "" and customer_id keeps
            // its previous value.
            JSONObject json = new JSONObject(prefs.getString("user-login", ""));
            customer_id = json.getString("customer_id");
            authKey = json.getString("auth_key");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // the first day that can still be changed, stored by SplashActivity from the settings
        tmrwDate = prefs.getString("cron_date", "");

        listView = (ListView) findViewById(R.id.listview);
        noData = (TextView) findViewById(R.id.no_data);
        // Binds an adapter over the empty list so the screen has one while loading.
        // LoadTomorrowTask replaces it.
        adapter = new ComingTmrwAdapter(this, this, this, R.layout.item_comming_tommarow, items);
        listView.setAdapter(adapter);
        new LoadTomorrowTask().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The "changed" result is set only after a change. Otherwise the activity finishes with
        // the default RESULT_CANCELED.
        if (!changeDetection) {
            Intent intent = new Intent();
            intent.putExtra("result", "changed");
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void updateValues(String data) {
        // Any callback from a row counts as a change for the result returned on leaving.
        changeDetection = false;
        adapter.notifyDataSetChanged();
        noData.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void callMinusProduct(int position) {
        // Plus and minus take the same route. The posted quantity is whatever the row holds when
        // callChange runs.
        callChange(position);
    }

    @Override
    public void callPlusProduct(int position) {
        callChange(position);
    }

    void callChange(int position) {
        selectedItem = adapter.getItem(position);
        // A copy of the shown rows, so the background total is computed over a fixed list even if
        // the adapter's list changes meanwhile.
        checkRows = new ArrayList<>(adapter.items);
        new CheckAmountTask().execute();
    }

    /**
     * Sums quantity times price over the rows shown (samples aside) and compares the sum with the
     * wallet balance in user-login; a total equal to or above the balance counts as low, and so
     * does one that cannot be checked (a blank quantity or price).
     */
    @Override
    public boolean checkAmount(String data) {
        try {
            double total = 0;
            for (ComingTmrwDetails row : checkRows) {
                if (!row.isSampleData()) {
                    // For example, rows of 2 × 25.0 and 1 × 45.0 give 95.0. A balance of 95.0
                    // counts as low, while 95.01 does not.
                    total = total + Double.parseDouble(row.getMainQuantity()) * Double.parseDouble(row.getProductPrice());
                }
            }
            // The balance is the one last stored in user-login, which CheckOutActivity's
            // PlaceOrderTask also writes. If wallet_amount is missing, the call throws and the
            // check counts as low.
            JSONObject json = new JSONObject(prefs.getString("user-login", ""));
            lowBalance = total >= json.getDouble("wallet_amount");
        } catch (Exception e) {
            lowBalance = true;
            e.printStackTrace();
        }
        return lowBalance;
    }

    /**
     * Removes a subscribed row's delivery for the day: posts its quantity as 0.
     */
    @Override
    public void deleteProduct(int position) {
        selectedItem = adapter.getItem(position);
        // A deletion skips the wallet check and posts a single day record with quantity "0".
        JSONArray deleteJson = new JSONArray();
        try {
            deleteJson.put(dateRecord(selectedItem, "0"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the record couldn't be built, both arrays are empty, nothing is posted and SubmitTask
        // reports an error with an empty message.
        new SubmitTask(deleteJson, new JSONArray(), true).execute();
    }

    /**
     * One day's change: the row's subscription and product keys, tmrwDate and the given quantity.
     * The timestamp sends back the row's server timestamp.
     */
    JSONObject dateRecord(ComingTmrwDetails row, String quantity) throws Exception {
        JSONObject j = new JSONObject();
        j.put("subscription_id", row.getSubscription_id());
        j.put("customer_id", customer_id);
        j.put("product_id", row.getProductId());
        j.put("product_package_id", row.getProductPackageId());
        j.put("date", tmrwDate);
        j.put("quantity", quantity);
        j.put("timestamp", row.getTimestamp());
        return j;
    }

    JSONObject fullRecord(ComingTmrwDetails row) throws Exception {
        // Starts from the day record carrying the row's main quantity, then adds the whole
        // schedule. total_price is always sent as "0".
        JSONObject j = dateRecord(row, row.getMainQuantity());
        j.put("subscription_type", row.getSubscriptions_type());
        j.put("start_date", row.getStart_date());
        j.put("repeat_weekly", row.getWeeklyCheckBox());
        j.put("alternate_day", row.getAlternateDaysQty());
        j.put("is_paused", row.is_paused());
        j.put("sunday", row.getsDayCount());
        j.put("monday", row.getmDayCount());
        j.put("tuesday", row.gettDayCount());
        j.put("wednesday", row.getwDayCount());
        j.put("thursday", row.getThDayCount());
        j.put("friday", row.getfDayCount());
        j.put("saturday", row.getSatDayCount());
        j.put("unit_price", row.getProductPrice());
        j.put("total_price", "0");
        // Overwrites the weekday column for tmrwDate with the main quantity. On a Monday, for
        // example, "monday" carries the new count and the other days keep their stored counts.
        j.put(dayName, row.getMainQuantity());
        return j;
    }

    /**
     * Posts a JSON array and reads meta; returns {status, message}.
     */
    String[] post(String path, JSONArray body) {
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(HostUrl.apiUrl3 + path);
            // The whole array is sent as the request body with the Auth-Key header from
            // user-login.
            httppost.setEntity(new StringEntity(body.toString()));
            httppost.setHeader("Auth-Key", authKey);
            httppost.addHeader("Accept", "application/json");
            httppost.addHeader("Content-Type", "application/json");
            HttpResponse response = httpclient.execute(httppost);
            int statusCode = response.getStatusLine().getStatusCode();
            JSONObject jsonObjectResponse = new JSONObject(EntityUtils.toString(response.getEntity()));
            // A non-200 status falls through to the generic failure. A 200 reply with another meta
            // code returns "0" with the server's message.
            if (statusCode == 200) {
                JSONObject meta = jsonObjectResponse.getJSONObject("meta");
                return new String[]{meta.getInt("code") == 200 ? "1" : "0", meta.getString("message")};
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new String[]{"0", "Some Error Occurred"};
    }

    void showProgress() {
        // A spinner that can't be cancelled, so no second request starts from this screen while
        // one is running.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Processing");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Loads the rows of tomorrow (subscriptions, one-time items, samples).
     */
    private class LoadTomorrowTask extends AsyncTask<Void, Void, ArrayList<ComingTmrwDetails>> {

        @Override
        protected void onPreExecute() {
            showProgress();
        }

        @Override
        protected ArrayList<ComingTmrwDetails> doInBackground(Void... params) {
            ArrayList<ComingTmrwDetails> rows = new ArrayList<>();
            try {
                // Turns tmrwDate into a weekday name, so a Monday gives "monday", matching the
                // column names in the response. If cron_date doesn't parse as year-month-day,
                // nothing is requested and the list stays empty.
                dayName = new SimpleDateFormat("EEEE", Locale.ENGLISH)
                        .format(new SimpleDateFormat("yyyy-MM-dd").parse(tmrwDate)).toLowerCase(Locale.ENGLISH);
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(HostUrl.apiUrl3 + "subscriptions/get-subscriptions-by-customers-id-and-date");
                JSONObject json = new JSONObject();
                json.put("customer_id", customer_id);
                json.put("date", tmrwDate);
                httppost.setEntity(new StringEntity(json.toString()));
                httppost.setHeader("Auth-Key", authKey);
                httppost.addHeader("Accept", "application/json");
                httppost.addHeader("Content-Type", "application/json");
                HttpResponse response = httpclient.execute(httppost);
                int statusCode = response.getStatusLine().getStatusCode();
                JSONObject jsonObjectResponse = new JSONObject(EntityUtils.toString(response.getEntity()));
                // Any other status or meta code returns the empty list, which shows the no-data
                // text.
                if (statusCode == 200 && jsonObjectResponse.getJSONObject("meta").getInt("code") == 200) {
                    JSONObject data = jsonObjectResponse.getJSONObject("data");
                    JSONArray subscriptions = data.getJSONArray("subscription");
                    for (int i = 0; i < subscriptions.length(); i++) {
                        JSONObject o = subscriptions.getJSONObject(i);
                        ComingTmrwDetails details = new ComingTmrwDetails();
                        // The shown price and MRP include the delivery charge, while the New
                        // fields keep the discounted price and MRP. For example, 40 with a charge
                        // of 5 shows "45.0". A missing charge is stored as "0". A charge that
                        // isn't numeric throws and ends the loading, keeping only the rows already
                        // read.
                        String price = o.getString("discounted_price");
                        String mrp = o.getString("product_package_mrp");
                        details.setProductPriceNew(price);
                        details.setProductPackageMrpNew(mrp);
                        String charge = o.optString("delivery_charge", "");
                        if (!charge.equals("")) {
                            price = String.valueOf(Double.parseDouble(price) + Double.parseDouble(charge));
                            mrp = String.valueOf(Double.parseDouble(mrp) + Double.parseDouble(charge));
                        } else {
                            charge = "0";
                        }
                        details.setPrepaid_charge(charge);
                        details.setsDayCount(o.getString("sunday"));
                        details.setmDayCount(o.getString("monday"));
                        details.settDayCount(o.getString("tuesday"));
                        details.setwDayCount(o.getString("wednesday"));
                        details.setThDayCount(o.getString("thursday"));
                        details.setfDayCount(o.getString("friday"));
                        details.setSatDayCount(o.getString("saturday"));
                        details.setProductName(o.getString("product_name"));
                        details.setProductDescription("");
                        details.setProductId(o.getString("product_id"));
                        details.setProductImage(o.getString("product_thumbs"));
                        details.setProductThumbs(o.getString("product_thumbs"));
                        details.setProductPackageId(o.getString("product_package_id"));
                        details.setProductPackageName(o.getString("product_package_name"));
                        details.setProductPrice(price);
                        details.setProductPackageMrp(mrp);
                        details.setSubscription_id(o.getString("subscription_id"));
                        details.setStart_date(o.getString("start_date"));
                        details.setSubscriptions_type(o.getString("subscriptions_type"));
                        details.setTimestamp(o.getString("timestamp"));
                        details.setProduct_category_name(o.getString("product_category_name"));
                        details.setFlag(o.getBoolean("flag"));
                        details.setUnit_price(o.getString("unit_price"));
                        details.setProductSingleJson(o.toString());
                        // A row whose alternate_day isn't "0" is an alternate-day plan and takes
                        // its count from "quantity". Every other row takes the count stored under
                        // the weekday's column.
                        String alternateDay = o.getString("alternate_day");
                        details.setAlternateDaysQty(alternateDay);
                        if (!alternateDay.equals("0")) {
                            details.setAlternateDayCheckBox(true);
                            details.setMainQuantity(o.getString("quantity"));
                        } else {
                            details.setMainQuantity(o.getString(dayName));
                        }
                        // The server sends these flags as strings, and only "1" counts as true.
                        details.setWeeklyCheckBox(o.getString("repeat_weekly").equals("1"));
                        details.setIs_paused(o.getString("is_paused").equals("1"));
                        details.setProductQuantityCart("0");
                        details.setDialog(true);
                        // The dialog action starts at 0. CheckAmountTask sends an "S" row as a
                        // whole-subscription record only when this is 1.
                        details.setDialogAction(0);
                        details.setAlternateQuantity(o.getString("quantity"));
                        details.setDate(tmrwDate);
                        rows.add(details);
                    }
                    // Sample rows carry only display fields and are marked as samples, so
                    // checkAmount leaves them out. Their price is used as sent, without adding the
                    // charge.
                    JSONArray samples = data.getJSONArray("samples");
                    for (int i = 0; i < samples.length(); i++) {
                        JSONObject o = samples.getJSONObject(i);
                        ComingTmrwDetails details = new ComingTmrwDetails();
                        details.setProductName(o.getString("brand_name") + " " + o.getString("product_name"));
                        details.setProductId(o.getString("sample_id"));
                        details.setProductImage(o.getString("product_image"));
                        details.setProductThumbs(o.getString("product_image"));
                        details.setProductPackageName(o.getString("product_package_name"));
                        details.setProductPrice(o.getString("discounted_price"));
                        details.setProductPriceNew(o.getString("discounted_price"));
                        details.setProductPackageMrp(o.getString("product_package_mrp"));
                        details.setProductPackageMrpNew(o.getString("product_package_mrp"));
                        details.setPrepaid_charge(o.optString("delivery_charge", "0"));
                        details.setSampleData(true);
                        rows.add(details);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return rows;
        }

        @Override
        protected void onPostExecute(ArrayList<ComingTmrwDetails> rows) {
            dismissProgress();
            // Replaces both the list and the adapter, so the adapter built in onCreate is no
            // longer used after the load.
            items = rows;
            adapter = new ComingTmrwAdapter(ComingTommarow.this, ComingTommarow.this, ComingTommarow.this,
                    R.layout.item_comming_tommarow, items);
            listView.setAdapter(adapter);
            noData.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Runs checkAmount off the UI thread, then posts the change or shows the low-balance dialog.
     */
    private class CheckAmountTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            showProgress();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // checkAmount parses the stored login off the UI thread, and its answer is passed on
            // through the lowBalance field.
            checkAmount("");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            dismissProgress();
            if (!lowBalance) {
                JSONArray updateJson = new JSONArray();
                JSONArray subscriptionJson = new JSONArray();
                try {
                    // Routed as CalendarActivity routes a row: "S" rows changed for the whole
                    // subscription (dialog action 1) and "O" rows as full records, others as a
                    // record for the day.
                    String type = selectedItem.getSubscriptions_type();
                    if (type.equals("S") && selectedItem.getDialogAction() == 1) {
                        subscriptionJson.put(fullRecord(selectedItem));
                        // A flagged "S" row also gets a day record with the new quantity, so both
                        // endpoints are posted.
                        if (selectedItem.isFlag()) {
                            updateJson.put(dateRecord(selectedItem, selectedItem.getMainQuantity()));
                        }
                    } else if (type.equals("O")) {
                        subscriptionJson.put(fullRecord(selectedItem));
                    } else {
                        updateJson.put(dateRecord(selectedItem, selectedItem.getMainQuantity()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If building a record threw, the arrays may be empty. SubmitTask then posts
                // nothing and reports an error.
                new SubmitTask(updateJson, subscriptionJson, false).execute();
            } else {
                // Nothing is posted. The same recharge dialog as at checkout is offered, and the
                // row keeps whatever quantity it now shows.
                final Dialog dialog = new Dialog(ComingTommarow.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                View dialogLayout = LayoutInflater.from(ComingTommarow.this).inflate(R.layout.dialog_lowbalance, null);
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
                        startActivity(new Intent(ComingTommarow.this, Wallet.class));
                        dialog.cancel();
                    }
                });
                dialog.setContentView(dialogLayout);
                dialog.show();
            }
        }
    }

    /**
     * Posts the day records to subscription-updates/post/, then the full records to
     * subscriptions/update-subscription; the last reply is shown.
     */
    private class SubmitTask extends AsyncTask<Void, Void, String[]> {
        /**
         * Either array may be empty, and an empty array is skipped. delete marks the deletion path
         * from deleteProduct.
         */
        final JSONArray updateJson, subscriptionJson;
        final boolean delete;

        SubmitTask(JSONArray updateJson, JSONArray subscriptionJson, boolean delete) {
            this.updateJson = updateJson;
            this.subscriptionJson = subscriptionJson;
            this.delete = delete;
        }

        @Override
        protected void onPreExecute() {
            showProgress();
        }

        @Override
        protected String[] doInBackground(Void... params) {
            // Stays {"0", ""} when both arrays are empty, which appears as an error with an empty
            // message.
            String[] result = {"0", ""};
            if (updateJson.length() != 0) {
                result = post("subscription-updates/post/", updateJson);
            }
            if (subscriptionJson.length() != 0) {
                // The two posts run one after the other. When both are sent, only the later reply
                // decides the result that is shown.
                result = post("subscriptions/update-subscription", subscriptionJson);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String[] result) {
            dismissProgress();
            if (result[0].equals("1")) {
                // Success marks the screen as changed, so leaving it returns RESULT_OK for the
                // caller to reload.
                changeDetection = false;
                if (delete) {
                    // After a deletion, the row stays in the list with its quantity set to 0
                    // locally instead of being reloaded from the server.
                    selectedItem.setMainQuantity("0");
                    adapter.notifyDataSetChanged();
                }
                com.app.library.Dialog.callDialog("Success", result[1], ComingTommarow.this);
            } else {
                com.app.library.Dialog.callDialog("Error", result[1], ComingTommarow.this);
            }
        }
    }
}
