/*
 * Shows the signed-in customer's subscriptions in a list and sends single-subscription edits back
 * to the server. onCreate reads the customer id and auth key from preferences and starts
 * LoadSubscriptionsTask, which fetches all subscriptions and turns each JSON record into a
 * SubscriptionProductDetails added to the adapter. When the adapter reports an action (plus,
 * minus, active toggle) or Confirm is pressed, selectedIndex picks one item and
 * UpdateSubscriptionTask posts it. genrateData builds that payload on the UI thread before the
 * request runs. Back navigation goes through changeOccuredCheck, which opens CategoryActivity when
 * this screen is alone in its task.
 */
package com.app.subscription;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import com.app.category.CategoryActivity;
import com.app.comingtmrw.ComingTommarow;
import com.app.library.Dialog;
import com.app.library.HostUrl;
import com.app.library.LibFunction;
import com.solteza.R;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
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
 * Implements NotifyDataAdapter so the list adapter can call back into the activity with a position
 * or an action name.
 */
public class Subscription extends AppCompatActivity implements NotifyDataAdapter {

    /**
     * Set to true on every onCreate; nothing else in this class reads or changes it.
     */
    public static boolean changeDetection = true;
    /**
     * Static, so a later instance whose login JSON fails to parse keeps the id and key of the
     * previous instance; they start as empty strings before any login is read.
     */
    static String customerId = "";
    static String authKey = "";
    /**
     * Scroll flags are public and static so code outside the activity can read them; onCreate
     * resets both to true because statics outlive a finished instance.
     */
    public static boolean scrollStateChanged = true;
    public static boolean scrollStateStart = true;
    SubscriptionProductAdapter adapter = null;
    /**
     * Filled on the UI thread by the loader's posted runnables; genrateData and updateValues read
     * it by index.
     */
    ArrayList<SubscriptionProductDetails> products;
    SharedPreferences prefs;
    RelativeLayout emptyCartLayout;
    TextView noDataText;
    ListView listView;
    LinearLayout linearLayout;
    int scrollCount = 0;
    /**
     * Rebuilt from scratch by each genrateData call, so it always holds exactly one subscription
     * object when a request is sent.
     */
    JSONArray subscriptionPayload;
    /**
     * Defaults to 0, so Confirm with no earlier adapter callback sends the first item.
     */
    int selectedIndex = 0;
    /**
     * Lowercased full weekday name of tomorrow, used as a JSON key both when reading and when
     * writing daily quantities.
     */
    String dayOfWeek = "";

    /**
     * Like the plus and minus callbacks, records the position and sends that item; the payload
     * reflects whatever the item holds when the task's onPreExecute runs.
     */
    @Override
    public void callActiveSubscription(int position) {
        selectedIndex = position;
        new UpdateSubscriptionTask().execute();
    }

    /**
     * "Try Again" rebuilds the payload from the current selectedIndex and resends it; the dialog
     * cannot be dismissed any other way because it is not cancelable.
     */
    public void callDialog(String titlePopup, String msg, Context current) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                current);
        builder.setTitle(titlePopup);
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("Try Again",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    final DialogInterface dialog, final int id) {
                                new UpdateSubscriptionTask().execute();
                                dialog.cancel();
                            }
                        });

        AlertDialog alert = builder.create();
        // Showing a dialog on an activity that is finishing fails with a window token error, so
        // the show is skipped then.
        if (!((Activity) current).isFinishing()) {
            alert.show();
        }

    }

    /**
     * Offers a choice on leaving: Save sends the selected item, while CANCEL closes the activity
     * passed in without sending.
     */
    public void callDialogBackPress(String titlePopup, String msg, Context current) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                current);
        builder.setTitle(titlePopup);
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("Save",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    final DialogInterface dialog, final int id) {
                                dialog.cancel();
                                new UpdateSubscriptionTask().execute();
                            }
                        })
                .setNegativeButton("CANCEL",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                dialog.cancel();
                                ((Activity) current).finish();

                            }
                        });

        AlertDialog alert = builder.create();
        if (!((Activity) current).isFinishing()) {
            alert.show();
        }

    }

    /**
     * Records the position and sends the selected subscription; the quantity itself comes from the
     * item's state when genrateData runs.
     */
    @Override
    public void callMinusProduct(int position) {
        selectedIndex = position;
        new UpdateSubscriptionTask().execute();
    }

    @Override
    public void callPlusProduct(int position) {
        selectedIndex = position;
        new UpdateSubscriptionTask().execute();
    }

    /**
     * Leaving this screen as the only activity would close the app, so in that case
     * CategoryActivity is started as a fresh root instead.
     */
    public void changeOccuredCheck() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am
                .getRunningTasks(10);
        // Only the first task is inspected; with one activity whose top is this class, nothing
        // sits below it to return to.
        if ((taskInfo.get(0).numActivities == 1)
                && (taskInfo.get(0).topActivity.getClassName().equals(
                Subscription.class.getName()))) {
            Log.i("log", "This is last activity in the stack");
            Intent categoryIntent = new Intent(Subscription.this, CategoryActivity.class);
            // NEW_TASK together with CLEAR_TASK discards the current task, so CategoryActivity
            // becomes the only activity and this one is finished.
            categoryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(categoryIntent);
            finish();

        } else {
            finish();
        }
    }

    /**
     * Runs on the UI thread from UpdateSubscriptionTask.onPreExecute, so the payload is fixed
     * before the background request starts.
     */
    public void genrateData() {
        subscriptionPayload = new JSONArray();
        // Requires products to hold an item at selectedIndex; this lookup sits outside the try, so
        // an out-of-range index is thrown to the caller.
        SubscriptionProductDetails selected = products.get(selectedIndex);

        try {
            JSONObject subscription = new JSONObject();
            subscription.put("subscription_id", selected.getSubscription_id());
            subscription.put("customer_id", customerId);
            subscription.put("subscription_type", selected.getSubscriptions_type());
            subscription.put("start_date", selected.getStart_date());
            subscription.put("repeat_weekly", selected.getWeeklyCheckBox());
            subscription.put("alternate_day", selected.getAlternateDayCount());
            // The item's paused flag is the inverse of the server field: the loader sets it to
            // true when is_paused is "0", and here true is written back as 0, so an unchanged item
            // round-trips.
            if (selected.is_paused()) {
                subscription.put("is_paused", 0);
            } else {
                subscription.put("is_paused", 1);
            }
            subscription.put("sunday", selected.getsDayCount());
            subscription.put("monday", selected.getmDayCount());
            subscription.put("tuesday", selected.gettDayCount());
            subscription.put("wednesday", selected.getwDayCount());
            subscription.put("thursday", selected.getThDayCount());
            subscription.put("friday", selected.getfDayCount());
            subscription.put("saturday", selected.getSatDayCount());
            subscription.put("timestamp", selected.getTimestamp());
            subscription.put("product_id", selected.getProductId());
            subscription.put("product_package_id", selected.getProductPackageId());
            subscription.put("quantity", selected.getProductQty());
            subscription.put("unit_price", selected.getProductPrice());
            subscription.put("total_price", "0");
            // For non "S" types the edited cart quantity replaces tomorrow's weekday value written
            // above, since put overwrites an existing key. Example: dayOfWeek "friday" first gets
            // getfDayCount(), then getProductQuantityCart().
            if (!selected.getSubscriptions_type().equals("S")) {
                subscription.put(dayOfWeek, selected.getProductQuantityCart());
            }
            subscriptionPayload.put(subscription);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code 1 matches the startActivityForResult call for ComingTommarow in
     * onOptionsItemSelected; on RESULT_OK the list and adapter are rebuilt empty and reloaded, so
     * no stale rows remain.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                data.getStringExtra("result");
                products = new ArrayList<SubscriptionProductDetails>();
                adapter = new SubscriptionProductAdapter(
                        this, Subscription.this,
                        R.layout.item_product_main, products);
                listView.setAdapter(adapter);

                new LoadSubscriptionsTask().execute();
            }
        }
    }

    /**
     * Back navigation goes through the same single-activity check as the back key and the home
     * button.
     */
    @Override
    public void onBackPressed() {
        changeOccuredCheck();

    }

    /**
     * Sets up the list, buttons and tomorrow's weekday, then starts the first load; dayOfWeek must
     * be set before LoadSubscriptionsTask runs, because the loader reads it for non "S" items.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Reset here because these static flags keep their values from any earlier instance.
        changeDetection = true;
        scrollStateChanged = true;
        scrollStateStart = true;
        emptyCartLayout = (RelativeLayout) findViewById(R.id.empty_cart_layout);
        // If prefs stays null here, the next try block fails on getString and the ids keep their
        // previous static values.
        try {
            prefs = getSharedPreferences(HostUrl.prefName, MODE_PRIVATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        noDataText = (TextView) findViewById(R.id.no_data);
        try {
            // The stored login is a JSON string; a missing key or bad JSON skips both analytics
            // events, since they sit inside the same try.
            String loginPrefrence = prefs.getString("user-login", "");
            JSONObject object = new JSONObject(loginPrefrence);
            customerId = object.getString("customer_id");
            authKey = object.getString("auth_key");
            try {
                Bundle params = new Bundle();
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(Subscription.this);
                params.putString("customer_id", customerId);
                firebaseAnalytics.logEvent("My_Subscription", params);
                // App Events logging only runs once the Firebase event was logged
                try {
                    AppEventsLogger logger = AppEventsLogger.newLogger(this);
                    Bundle loggerParams = new Bundle();
                    loggerParams.putString("customer_id", customerId);
                    logger.logEvent("My_Subscription", loggerParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The adapter gets this activity twice: once as its context and once as the
        // NotifyDataAdapter callback.
        products = new ArrayList<SubscriptionProductDetails>();
        adapter = new SubscriptionProductAdapter(this,
                Subscription.this, R.layout.item_product_main,
                products);

        listView = (ListView) findViewById(R.id.listView);
        // onScroll counts callbacks, not rows; scrollStateStart turns false once that count equals
        // the adapter's item count.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Incremented on every onScroll callback and never reset, so the equality below
                // holds at most at one count value.
                scrollCount++;

                if (adapter.getCount() == scrollCount) {
                    scrollStateStart = false;
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // scrollStateChanged is true only while the list is being touched or flung; the
                // loader also sets it false after each load.
                if (scrollState == SCROLL_STATE_IDLE) {
                    scrollStateChanged = false;
                } else {
                    scrollStateChanged = true;
                }
            }
        });
        listView.setAdapter(adapter);

        // Both this button and the fab clear the task and start CategoryActivity as its new root.
        Button browseProducts = (Button) findViewById(R.id.button6);
        browseProducts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent categoryIntent = new Intent(Subscription.this, CategoryActivity.class);
                categoryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(categoryIntent);
                finish();
            }
        });


        // Example: on a Tuesday, adding one day gives Wednesday, so dayOfWeek is "wednesday"; the
        // name is English, as the server's keys are.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, 1);
        Date d = c.getTime();
        dayOfWeek = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(d.getTime()).toLowerCase();
        new LoadSubscriptionsTask().execute();

        linearLayout = (LinearLayout) findViewById(R.id.linearLayout2);
        // Add More only closes this screen, returning to whatever activity lies below it.
        Button addMore = (Button) findViewById(R.id.add_more);
        addMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Sends the item at selectedIndex, the last position passed through an adapter callback,
        // or 0.
        Button confirm = (Button) findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new UpdateSubscriptionTask().execute();
            }
        });

        // Same navigation as browseProducts: task cleared, CategoryActivity started, this
        // activity finished.
        ImageView go = (ImageView) findViewById(R.id.fab);
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent categoryIntent = new Intent(Subscription.this, CategoryActivity.class);
                categoryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(categoryIntent);
                finish();
            }
        });

        TextView emptyText = (TextView) findViewById(R.id.cart_emtpy_text);
        emptyText.setText("You have not created any subscription yet.");
    }

    /**
     * Replaces the Coming Tomorrow item with a custom action view whose image opens ComingTommarow
     * directly.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.coming_tmrw, menu);
        // Posted so it runs after the menu views exist; the long-click listener returns false, so
        // long clicks are not consumed.
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                View comingTomorrow = findViewById(R.id.menu_coming_tmrw);
                if (comingTomorrow != null)
                    comingTomorrow
                            .setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    return false;
                                }
                            });
            }
        });
        // With an action view set, taps on the image go through the listener below, which uses
        // plain startActivity and so brings no result back to onActivityResult.
        MenuItem item = menu.findItem(R.id.menu_coming_tmrw);
        MenuItemCompat
                .setActionView(item, R.layout.layout_menu_cmng_tommorow);
        RelativeLayout actionView = (RelativeLayout) MenuItemCompat
                .getActionView(item);
        ImageView comingTomorrowIcon = (ImageView) actionView
                .findViewById(R.id.menu_cmng_tommorow_iv);

        // Opens ComingTommarow without a request code, unlike the menu-item path that waits for
        // result code 1.
        comingTomorrowIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent comingTomorrowIntent = new Intent(
                        Subscription.this, ComingTommarow.class);
                startActivity(comingTomorrowIntent);
            }
        });

        return true;
    }

    /**
     * Consumes the back key before default handling and routes it to changeOccuredCheck; other
     * keys go to the default handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_BACK)) {

            changeOccuredCheck();
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Coming Tomorrow is started for result code 1 so onActivityResult can reload the list; the up
     * arrow uses the same exit check as back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemClickId = item.getItemId();
        switch (itemClickId) {
            case R.id.menu_coming_tmrw:
                Intent comingTomorrowIntent = new Intent(Subscription.this,
                        ComingTommarow.class);
                startActivityForResult(comingTomorrowIntent, 1);

                return true;
            case android.R.id.home:
                changeOccuredCheck();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Called back by the adapter after a change; an empty list shows the empty layout and clears
     * the stored "dialog_product_detail_subscription" preference.
     */
    @Override
    public void updateValues(String actionHappened) {
        adapter.notifyDataSetChanged();
        if (adapter.getCount() == 0) {

            emptyCartLayout.setVisibility(View.VISIBLE);
            linearLayout.setVisibility(View.GONE);
            // commit writes the preference synchronously on the UI thread before the method
            // returns.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("dialog_product_detail_subscription", "");
            editor.commit();
        } else if (actionHappened.equals("delete")) {
            // The deleted row is still in products and in the local subscribed list, so both are
            // loaded again from the server.
            editorClearAndReload();
        } else {
            try {
                // For any action except "delete", every "S" type subscription is stored locally
                // again through LibFunction; other types are skipped.
                if (!actionHappened.equals("delete")) {
                    for (int i = 0; i < products.size(); i++) {
                        SubscriptionProductDetails item = products.get(i);
                        String proId = item.getProductId();
                        String proPackId = item.getProductPackageId();
                        String startDate = item.getStart_date();
                        String typ = item.getSubscriptions_type();
                        if (typ.equals("S")) {
                            LibFunction.addSubscriptionToLocal(proId, proPackId, startDate, Subscription.this);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    void editorClearAndReload() {
        prefs.edit().putString("dialog_product_detail_subscription", "").commit();
        products = new ArrayList<SubscriptionProductDetails>();
        adapter = new SubscriptionProductAdapter(this, Subscription.this, R.layout.item_product_main, products);
        listView.setAdapter(adapter);
        new LoadSubscriptionsTask().execute();
    }

    /**
     * Fetches all subscriptions for customerId on a background thread and posts each built item to
     * the UI thread for adding.
     */
    private class LoadSubscriptionsTask extends AsyncTask<Void, Void, Void> {

        /**
         * 0 for server or parse failure, 1 after a full successful parse, 100 for an IOException;
         * only 100 changes the on-screen text.
         */
        int resultCode = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * The item adds were posted to the main thread from doInBackground before this result was
         * delivered there, so the count check below sees them.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar6);
            progressBar.setVisibility(View.GONE);
            // This already runs on the UI thread, so the runnable executes at once rather than
            // being queued.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
            // The network message only goes into noDataText; which layout is visible still depends
            // on the item count below.
            if (resultCode == 100) {
                noDataText.setText("Network Issue");
            }
            // An empty adapter shows the empty-cart layout; otherwise the no-data text and the
            // empty layout are hidden.
            if (adapter.getCount() == 0) {

                emptyCartLayout.setVisibility(View.VISIBLE);
                linearLayout.setVisibility(View.GONE);
            } else {

                noDataText.setVisibility(View.GONE);
                emptyCartLayout.setVisibility(View.GONE);
                linearLayout.setVisibility(View.GONE);

            }
            // Clears the scroll flag after each load, whatever the result.
            scrollStateChanged = false;
        }

        /**
         * The body is parsed as JSON before the status check, so a non-JSON error body goes to the
         * generic catch with resultCode 0.
         */
        @Override
        protected Void doInBackground(Void... params) {

            try {
                HttpClient httpClient = new DefaultHttpClient();
                // The customer id goes straight into the query string, and the auth key is sent in
                // the Auth-key header.
                String url = HostUrl.apiUrl3 + "subscriptions/get-all-subscriptions-by-customer-id?customer_id=" + customerId;
                HttpGet get = new HttpGet(url);
                get.setHeader("Auth-key", authKey);
                get.addHeader("Accept", "application/json");
                get.addHeader("Content-Type", "application/json");
                HttpResponse resp = httpClient.execute(get);
                int statusCode = resp.getStatusLine().getStatusCode();
                String responseData = EntityUtils.toString(resp.getEntity());
                System.out.println("responseData---->get All Subscriptions " + responseData);
                JSONObject response_object = new JSONObject(responseData);
                // Items are read only when both the HTTP status and the "code" field inside "meta"
                // are 200.
                if (statusCode == 200) {
                    {
                        JSONObject meta_informations = response_object
                                .getJSONObject("meta");
                        int meta_code = meta_informations.getInt("code");
                        // A meta code other than 200 clears the stored
                        // "dialog_product_detail_subscription" preference and leaves the list
                        // empty.
                        if (meta_code == 200) {

                            JSONArray jsonArr = response_object.getJSONArray("data");
                            for (int i = 0; i < jsonArr.length(); i++) {

                                JSONObject object = jsonArr.getJSONObject(i);

                                System.out.println("object Subscriptionnnn   ////" + object);
                                String friday, monday, isPaused
                                        , productName, productPackageId, productPackageName, productPackageMrp
                                        , productPrice, productThumbs, productQuantity, repeatWeekly, saturday
                                        , startDate, subscriptionId, subscriptionType, sunday, thursday
                                        , tuesday, wednesday, alternateDay, sellingPrice, timestamp, productId, deliveryCharge, vendorId, vendorName, productCategoryName;
                                object.getString("brand_name");
                                friday = object.getString("friday");
                                monday = object.getString("monday");
                                productCategoryName = object.getString("product_category_name");
                                productId = object.getString("product_id");
                                productName = object.getString("product_name");
                                productPackageId = object.getString("product_package_id");
                                productPackageName = object.getString("product_package_name");
                                productThumbs = object.getString("product_thumbs");
                                productQuantity = object.getString("quantity");
                                repeatWeekly = object.getString("repeat_weekly");
                                saturday = object.getString("saturday");
                                startDate = object.getString("start_date");
                                subscriptionId = object.getString("subscription_id");
                                subscriptionType = object.getString("subscriptions_type");
                                sunday = object.getString("sunday");
                                thursday = object.getString("thursday");
                                timestamp = object.getString("timestamp");
                                tuesday = object.getString("tuesday");
                                wednesday = object.getString("wednesday");
                                sellingPrice = object.getString("unit_price");
                                alternateDay = object.getString("alternate_day");
                                isPaused = object.getString("is_paused");
                                productPrice = object.getString("discounted_price");
                                productPackageMrp = object.getString("product_package_mrp");
                                deliveryCharge = object.getString("delivery_charge");
                                // vendor_id and vendor_name are optional and default to empty
                                // strings; the required fields above throw if missing, which
                                // abandons the rest of the array.
                                if (object.has("vendor_id")) {
                                    vendorId = object.getString("vendor_id");
                                } else {
                                    vendorId = "";
                                }
                                if (object.has("vendor_name")) {
                                    vendorName = object.getString("vendor_name");
                                } else {
                                    vendorName = "";
                                }
                                String end_date = object.getString("end_date");

                                SubscriptionProductDetails spd = new SubscriptionProductDetails();
                                spd.setProductPriceNew(productPrice);
                                spd.setProductPackageMrpNew(productPackageMrp);
                                // The raw discounted price and MRP were stored above; the shown
                                // prices then add the delivery charge. Example: "40" and "5"
                                // become "45.0". If any value fails to parse, both strings stay as
                                // received.
                                try {
                                    double price = Double.parseDouble(productPrice);
                                    double charge = Double.parseDouble(deliveryCharge);
                                    price = price + charge;
                                    double mrp = Double.parseDouble(productPackageMrp);
                                    mrp = mrp + charge;
                                    productPrice = String.valueOf(price);
                                    productPackageMrp = String.valueOf(mrp);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                spd.setUnit_price(sellingPrice);
                                spd.setVendor_id(vendorId);
                                // hub_display_name takes priority over vendor_name when the record
                                // has it.
                                if (object.has("hub_display_name")) {
                                    spd.setVendor_name(object.getString("hub_display_name"));
                                } else {
                                    spd.setVendor_name(vendorName);
                                }
                                spd.setmDayCount(monday);
                                spd.settDayCount(tuesday);
                                spd.setwDayCount(wednesday);
                                spd.setThDayCount(thursday);
                                spd.setfDayCount(friday);
                                spd.setSatDayCount(saturday);
                                spd.setsDayCount(sunday);

                                spd.setPrepaid_charge(deliveryCharge);
                                spd.setProductName(productName);
                                spd.setProductDescription("");
                                spd.setProductId(productId);
                                spd.setProductImage(productThumbs);
                                spd.setProductPackageId(productPackageId);
                                spd.setProductPackageName(productPackageName);
                                spd.setProductPrice(productPrice);
                                spd.setProductThumbs(productThumbs);
                                spd.setSubscription_id(subscriptionId);
                                spd.setStart_date(startDate);
                                spd.setSubscriptions_type(subscriptionType);
                                spd.setTimestamp(timestamp);
                                spd.setProductPackageMrp(productPackageMrp);
                                spd.setProduct_category_name(productCategoryName);
                                if (object.has("plan_total_quantity")) {
                                    spd.setPlan_total_quantity(object.getString("plan_total_quantity"));
                                } else {
                                    spd.setPlan_total_quantity("");
                                }
                                if (object.has("plan_used_quantity")) {
                                    spd.setPlan_used_quantity(object.getString("plan_used_quantity"));
                                } else {
                                    spd.setPlan_used_quantity("");
                                }
                                if (object.has("remaining_quantity")) {
                                    spd.setRemaining_quantity(object.getString("remaining_quantity"));
                                } else {
                                    spd.setRemaining_quantity("");
                                }
                                if (object.has("remaining_days")) {
                                    spd.setRemaining_days(object.getString("remaining_days"));
                                } else {
                                    spd.setRemaining_days("");
                                }
                                // The whole record is kept as a JSON string alongside the parsed
                                // fields.
                                spd.setProductSingleJson(object.toString());
                                spd.setAlternateDayCount(alternateDay);
                                if (end_date != null) {
                                    spd.setEnd_date(end_date);
                                } else {
                                    System.out.println("null ?????????????????? ");
                                    spd.setEnd_date("");
                                }
                                // "S" items use the plain quantity; others take tomorrow's weekday
                                // field, so dayOfWeek "monday" reads the "monday" value.
                                if (subscriptionType.equals("S")) {
                                    spd.setProductQuantityCart(productQuantity);
                                } else {
                                    spd.setProductQuantityCart(object.getString(dayOfWeek));
                                }
                                // Any alternate_day other than "0" ticks the alternate-day box; a
                                // repeat_weekly of "1" ticks the weekly box; otherwise both keep
                                // the item's defaults.
                                if (!alternateDay.equals("0")) {
                                    spd.setAlternateDayCheckBox(true);
                                }
                                if (repeatWeekly.equals("1")) {
                                    spd.setWeeklyCheckBox(true);
                                }
                                // Server "0" maps to true; genrateData reverses this mapping when
                                // sending.
                                if (isPaused.equals("0")) {
                                    spd.setIs_paused(true);
                                } else {
                                    spd.setIs_paused(false);
                                }
                                spd.setAlternateQuantity(productQuantity);
                                spd.setProductQty(productQuantity);
                                spd.setCountProcessSwitch(false);
                                // A JSON object is kept as its string form; a missing key or any
                                // other value is stored as the text "null".
                                if(object.has("subscription_setting")) {
                                    if (object.get("subscription_setting") instanceof JSONObject) {
                                        spd.setSubscriptionSetting("" + object.getJSONObject("subscription_setting"));
                                    } else {
                                        spd.setSubscriptionSetting("null");
                                    }
                                }else{
                                    spd.setSubscriptionSetting("null");
                                }
                                // The item is added on the UI thread because the list and adapter
                                // are read by the UI; the final copy lets the runnable capture it.
                                final SubscriptionProductDetails detail = spd;
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        products.add(detail);
                                        adapter.add(detail);
                                    }
                                });
                                // "S" subscriptions are also stored locally through LibFunction as
                                // each item is parsed, not only once after the loop.
                                if (subscriptionType.equals("S")) {
                                    LibFunction.addSubscriptionToLocal(productId, productPackageId, startDate, Subscription.this);
                                }
                            }
                            // Reached only when every record in "data" parsed without throwing.
                            resultCode = 1;
                        } else {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("dialog_product_detail_subscription", "");
                            editor.commit();
                        }
                    }
                    return null;
                } else {
                    // On an HTTP error the message is read but not shown; a missing "message" key
                    // falls through to the generic catch instead.
                    response_object.getString("message");
                    resultCode = 0;
                    return null;
                }
            } catch (IOException e) {
                resultCode = 100;
                e.printStackTrace();
            } catch (Exception e) {
                resultCode = 0;
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Posts the one-element payload from genrateData and reports the server's reply as a toast or
     * an error dialog.
     */
    private class UpdateSubscriptionTask extends AsyncTask<Void, Void, Void> {

        /**
         * Becomes 1 only when both the HTTP status and the meta code are 200; any other path
         * leaves 0 and shows the error dialog.
         */
        int status = 0;
        ProgressDialog mProgressDialog;
        String message = "";

        /**
         * The progress dialog ends up not cancelable because the second setCancelable call
         * overrides the first.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(Subscription.this);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setMessage("Processing");
            mProgressDialog
                    .setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            // Built here on the UI thread so the payload reflects the item at selectedIndex at the
            // moment the task starts.
            genrateData();
        }

        /**
         * A status of 0 goes to Dialog.callDialog with the message; success shows the server's
         * meta message as a short toast.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            if (status == 0) {
                Dialog.callDialog("Error", message, Subscription.this);
            } else {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Sends the payload as a JSON string body with the Auth-Key header; every failure sets a
         * message so onPostExecute always has text to show.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                HttpClient httpClient = new DefaultHttpClient();
                String url = HostUrl.apiUrl3 + "subscriptions/update-subscription";
                HttpPost post = new HttpPost(url);
                // subscriptionPayload comes from genrateData in onPreExecute, which always runs
                // before this method.
                String dataValue = subscriptionPayload.toString();
                StringEntity se = new StringEntity(dataValue);
                post.setEntity(se);
                post.setHeader("Auth-Key", authKey);
                post.addHeader("Accept", "application/json");
                post.addHeader("Content-Type", "application/json");

                HttpResponse resp = httpClient.execute(post);
                int statusCode = resp.getStatusLine().getStatusCode();
                String responseData = EntityUtils.toString(resp.getEntity());
                JSONObject response_object = new JSONObject(responseData);
                // On HTTP 200 the meta message is shown whether or not the meta code is 200; other
                // statuses get a fixed message.
                if (statusCode == 200) {
                    {
                        JSONObject meta_informations = response_object.getJSONObject("meta");
                        int meta_code = meta_informations.getInt("code");
                        if (meta_code == 200) {
                            status = 1;
                            message = meta_informations.getString("message");
                        } else {
                            message = meta_informations.getString("message");
                            status = 0;
                        }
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

            return null;
        }
    }
}
