/*
 * Shows the push notifications kept as one JSON array string in shared preferences, newest first,
 * each with a relative age such as "5 min ago". Opening the screen cancels the notifications in
 * the status bar, and a background task turns the stored array into rows on a list shared with the
 * adapter. Tapping a row with code "1003" opens a dialog listing the order's delivered items, and
 * code "1004" opens the wallet screen. The menu can clear every stored notification.
 */
package com.app.notification;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.category.DeliveryTodayDialogListAdapter;
import com.app.category.TodayDeliveryDetails;
import com.app.library.HostUrl;
import com.app.wallet.Wallet;
import com.solteza.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationActivity extends AppCompatActivity {
    ListView listView;
    NotificationAdapter adapter;
    ArrayList<NotificationDetails> notifications;
    SharedPreferences prefs;
    String notificationJson = "", deliveryTime = "";
    TextView noDataView;
    private ArrayList<TodayDeliveryDetails> deliveryList;
    DeliveryTodayDialogListAdapter deliveryAdapter;

    /**
     * Turns a "yyyy/MM/dd HH:mm:ss" timestamp into a short age against the current time; returns
     * an empty string if the timestamp cannot be parsed.
     */
    public String countTime(String data) {
        String formattedDate = "";
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            // Now is formatted to text and parsed back below, so both times drop milliseconds and
            // are compared at the same one-second precision.
            formattedDate = df.format(new Date());
        } catch (Exception e) {
            e.printStackTrace();
        }
        SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        try {
            Date sent = timestampFormat.parse(data);
            Date now = timestampFormat.parse(formattedDate);
            long diff = now.getTime() - sent.getTime();

            // The gap in milliseconds is split into whole days plus the leftover hours, minutes
            // and seconds: 3,725,000 ms gives 0 days, 1 hour, 2 minutes and 5 seconds.
            long diffSeconds = diff / 1000 % 60;
            long diffMinutes = diff / (60 * 1000) % 60;
            long diffHours = diff / (60 * 60 * 1000) % 24;
            long diffdays = diff / (24 * 60 * 60 * 1000);


            SimpleDateFormat format = new SimpleDateFormat("dd MMMM, yyyy");
            SimpleDateFormat rawDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            //parsing the date here
            Date sentDate = null;
            try {
                sentDate = rawDate.parse(data);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Under a minute shows seconds, under an hour shows minutes, under a day shows hours;
            // for example 90 seconds gives diffMinutes 1 and "1 min ago", and 5 hours 10 minutes
            // gives "5h ago".
            if (diffdays == 0 && diffHours == 0 && diffMinutes == 0) {

                data = "" + Math.abs(diffSeconds) + " sec ago";
            } else if (diffdays == 0 && diffHours == 0 && diffMinutes > 0) {
                data = "" + Math.abs(diffMinutes) + " min ago";
            } else if (diffdays == 0) {
                data = "" + Math.abs(diffHours) + "h ago";

            } else {

                // A gap of one day or more shows the sent date itself in "dd MMMM, yyyy" form
                // instead of an age.
                data = "" + format.format(sentDate);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any parse failure leaves the row with an empty time rather than the raw timestamp.
            data = "";
        }

        return data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification2);
        try {

            prefs = getSharedPreferences(HostUrl.prefName, Context.MODE_PRIVATE);
            // The whole notification history is one JSON array string under this key; an empty
            // string means there is nothing to show.
            notificationJson = prefs.getString("push_notification_array", "");

            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Viewing the list clears every notification this app has posted in the status bar.
            notificationManager.cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        listView = (ListView) findViewById(R.id.notification_lv);
        notifications = new ArrayList<NotificationDetails>();
        adapter = new NotificationAdapter(this, R.layout.list_itemnotification, notifications);
        listView.setAdapter(adapter);
        noDataView = (TextView) this.findViewById(R.id.no_data);
        // The background load runs only when something is stored; otherwise the empty-state text
        // is shown straight away.
        if (notificationJson.isEmpty()) {
            noDataView.setVisibility(View.VISIBLE);
        } else {
            LoadNotificationsTask task = new LoadNotificationsTask();
            task.execute();
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes the same list the adapter shows, so rows removed through
                // the adapter's cross button shift these positions too.
                NotificationDetails details = notifications.get(position);

                // Codes other than "1003" and "1004" do nothing when tapped.
                if (details.getCode().equals("1003")) {
                    // Kept in a field because the dialog reads it for its "Delivered on" line.
                    deliveryTime = details.getTime();
                    try {
                        JSONObject noti = new JSONObject(details.getSingleJson());

                        if (noti.has("product")) {
                            JSONObject product = noti.getJSONObject("product");
                            JSONArray order_details = product.getJSONArray("order_details");
                            // A "1003" notification without a "product" object opens no dialog; a
                            // missing "order_details" array is caught below and also opens none.
                            showDeliver_TodayDialog(order_details.toString());

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (details.getCode().equals("1004")) {
                    Intent wallet = new Intent(NotificationActivity.this, Wallet.class);
                    startActivity(wallet);
                }

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.notification, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.clear_all) {
            // Clearing empties the stored string, which the next launch of this screen reads as no
            // notifications.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("push_notification_array", "");
            editor.commit();
            // A fresh list and adapter replace the old ones, so the list the background task
            // filled is no longer shown.
            notifications = new ArrayList<NotificationDetails>();
            adapter = new NotificationAdapter(this, R.layout.list_itemnotification, notifications);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            if (adapter.getCount() == 0) {

                noDataView.setVisibility(View.VISIBLE);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds and shows a dialog listing the items of one order from its JSON array, then records
     * in preferences that the delivered-today dialog has been opened.
     */
    public void showDeliver_TodayDialog(String orderArray) {


        final Dialog dialog = new Dialog(NotificationActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_deliver_today);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        android.view.WindowManager.LayoutParams lp = new android.view.WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        // Dialog width is the screen width minus the dialog padding
        lp.width = (int) (getResources().getDisplayMetrics().widthPixels - getResources().getDimension(R.dimen.d_dialog_padding));
        window.setAttributes(lp);
        ListView listView = (ListView) dialog.findViewById(R.id.del_today_lv);
        TextView dateTv = (TextView) dialog.findViewById(R.id.delivery_date);
        // deliveryTime is the row's already formatted age or date, set by the item click handler
        // just before this call.
        dateTv.setText("Delivered on "+deliveryTime);
        deliveryList = new ArrayList<TodayDeliveryDetails>();
        deliveryAdapter = new DeliveryTodayDialogListAdapter(this, R.layout.del_today_list_item, deliveryList);

        listView.setAdapter(deliveryAdapter);
        try {
            JSONArray orderItems = new JSONArray(orderArray);

            // Each entry needs "product_data", "package_data" and "quantity"; the first entry
            // missing any of them ends the loop, and the entries read before it stay in the
            // dialog.
            for (int k = 0; k < orderItems.length(); k++) {
                JSONObject order_item = orderItems.getJSONObject(k);

                JSONObject product_data = order_item.getJSONObject("product_data");
                JSONObject package_data = order_item.getJSONObject("package_data");
                String quantity = order_item.getString("quantity");
                String product_name = product_data.getString("product_name");
                String brand_name = product_data.getString("brand_name");
                String product_package_name = package_data.getString("product_package_name");
                String product_thumbs = product_data.getString("product_thumbs");


                TodayDeliveryDetails details = new TodayDeliveryDetails();
                details.setItem_amount(product_package_name);
                // The displayed name joins brand and product with a space, for example "Acme" and
                // "Rice" become "Acme Rice".
                details.setItem_name(brand_name + " " + product_name);
                details.setItem_qty(quantity);
                details.setItem_image(product_thumbs);
                deliveryList.add(details);
                deliveryAdapter.add(details);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        deliveryAdapter.notifyDataSetChanged();

        View dismis_tv = dialog.findViewById(R.id.dismis_tv);
        dismis_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {

                    dialog.dismiss();

                }
            }
        });
        dialog.show();
        SharedPreferences.Editor editor = prefs.edit();
        // Written after show(), so the flag is cleared whenever this dialog is actually displayed
        // from a notification.
        editor.putBoolean("OpenDilverToday", false);
        editor.commit();


    }

    /**
     * Parses the stored JSON off the UI thread while a blocking spinner is shown, then hides the
     * spinner and shows either the rows or the empty-state text.
     */
    private class LoadNotificationsTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(NotificationActivity.this);
            progressDialog.setCancelable(true);
            progressDialog.setMessage("Processing");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            // This later call wins over the setCancelable(true) above, so the spinner cannot be
            // dismissed by the user.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // A malformed stored string fails here and leaves the list empty, so the
                // empty-state text appears.
                JSONArray notifications_array = new JSONArray(notificationJson);
                ArrayList<String> notiList = new ArrayList<>();
                for (int i = 0; i < notifications_array.length(); i++) {
                    JSONObject noti = notifications_array.getJSONObject(i);
                    notiList.add(noti.toString());
                }
                // Entries are stored oldest first; reversing puts the newest at the top of the
                // list.
                Collections.reverse(notiList);
                for (int i = 0; i < notiList.size(); i++) {
                    JSONObject noti = new JSONObject(notiList.get(i));
                    final String title = noti.getString("title");
                    final String message = noti.getString("message");
                    final String code = noti.getString("code");
                    // Each entry needs "title", "message", "code" and "time"; the first entry
                    // missing one stops the loop, and the entries already read are still shown.
                    final String time = noti.getString("time");

                    final NotificationDetails details = new NotificationDetails();
                    details.setTitle(title);
                    details.setMessage(message);
                    details.setTime(countTime(time));
                    details.setCode(code);
                    // The whole original object is kept on the row so its details can be read on
                    // tap and written back on delete.
                    details.setSingleJson(noti.toString());
                    // The shared list is only changed on the UI thread, the thread the adapter
                    // reads it from.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notifications.add(details);
                        }
                    });

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The count reflects the rows added on the UI thread above, which are queued ahead of
            // this callback.
            if (adapter.getCount() == 0) {
                noDataView.setVisibility(View.VISIBLE);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
