/*
 * Binds each of the customer's subscriptions to a list row and turns taps on its controls into
 * edits of that row's item. getView fills the texts and shows either the one-time quantity stepper
 * or the plan's weekday or alternate-day steppers, then wires every control. A stepper changes the
 * item in place, redraws the list and passes the row position to the host through
 * NotifyDataAdapter, which does the sending. DeleteSubscriptionTask posts the delete and, only on
 * success, removes the item and calls updateValues("delete"). The rows are drawn from the
 * adapter's own list, not the one handed to ArrayAdapter.
 */
package com.app.subscription;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.library.Dialog;
import com.app.library.HostUrl;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.solteza.R;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * The customer's subscriptions with their days, dates and plan figures. A change is made on the
 * item first; then the host sends it (callPlusProduct, callMinusProduct, callActiveSubscription).
 * Delete goes to the server here and then tells the host through updateValues("delete"). Keeps
 * its own copy of the rows.
 */
public class SubscriptionProductAdapter extends ArrayAdapter<SubscriptionProductDetails> {
    /**
     * Control ids per weekday, one row per day from Sunday (index 0) to Saturday (index 6), each
     * as {minus, count, plus}. The row index is the same day index that getDay and setDay take.
     */
    private static final int[][] DAY_IDS = {
            {R.id.sun_minus, R.id.sun_count, R.id.sun_plus}, {R.id.mon_minus, R.id.mon_count, R.id.mon_plus},
            {R.id.tue_minus, R.id.tue_count, R.id.tue_plus}, {R.id.wed_minus, R.id.wed_count, R.id.wed_plus},
            {R.id.thu_minus, R.id.thu_count, R.id.thu_plus}, {R.id.fri_minus, R.id.fri_count, R.id.fri_plus},
            {R.id.sat_minus, R.id.sat_count, R.id.sat_plus}};
    /**
     * Upper bound of every stepper: plus stops at 20, while minus stops at 0.
     */
    private static final int MAX_QUANTITY = 20;
    /**
     * Backs getCount, getItem and getView. It is filled from the constructor's list and by add,
     * and shrunk by a successful delete.
     */
    private ArrayList<SubscriptionProductDetails> items = new ArrayList<>();
    private Context context;
    /**
     * Host that receives the row position after each stepper or switch change, and the "delete"
     * notice after a removal.
     */
    NotifyDataAdapter notifyData;
    /**
     * Built once in the constructor and shared by each row's image load.
     */
    DisplayImageOptions imageOptions;

    public SubscriptionProductAdapter(Context context, NotifyDataAdapter notifyData, int resource, ArrayList<SubscriptionProductDetails> items) {
        super(context, resource, items);
        // Copies the rows into the adapter's own list, so later additions or removals in the
        // caller's list do not change the rows shown; the items themselves are shared.
        this.items.addAll(items);
        this.context = context;
        this.notifyData = notifyData;
        // Uses one placeholder image for loading, an empty address and failure alike;
        // resetViewBeforeLoading clears a recycled row's old picture before the new one arrives.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.mipmap.product_square)
                .showImageForEmptyUri(R.mipmap.product_square)
                .showImageOnLoading(R.mipmap.product_square)
                .cacheInMemory(true).resetViewBeforeLoading(true)
                .build();
    }

    /**
     * Appends only to the adapter's own list and calls neither the superclass nor
     * notifyDataSetChanged, so the caller must redraw when done.
     */
    @Override
    public void add(SubscriptionProductDetails object) {
        items.add(object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SubscriptionProductDetails getItem(int index) {
        return items.get(index);
    }

    /**
     * Reads the count for a day index: 0 is Sunday, 1 Monday, on to 5 Friday; 6 and any other
     * index fall to Saturday.
     */
    static String getDay(SubscriptionProductDetails d, int day) {
        switch (day) {
            case 0: return d.getsDayCount();
            case 1: return d.getmDayCount();
            case 2: return d.gettDayCount();
            case 3: return d.getwDayCount();
            case 4: return d.getThDayCount();
            case 5: return d.getfDayCount();
            default: return d.getSatDayCount();
        }
    }

    /**
     * Writes the count for the same day indices as getDay, so a read followed by a write with one
     * index always touches the same day.
     */
    static void setDay(SubscriptionProductDetails d, int day, String value) {
        switch (day) {
            case 0: d.setsDayCount(value); break;
            case 1: d.setmDayCount(value); break;
            case 2: d.settDayCount(value); break;
            case 3: d.setwDayCount(value); break;
            case 4: d.setThDayCount(value); break;
            case 5: d.setfDayCount(value); break;
            default: d.setSatDayCount(value); break;
        }
    }

    /**
     * May be handed a recycled row, so each view state here is set on every pass in both
     * directions; otherwise a recycled row would keep the previous item's visibility and
     * listeners.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.item_product_main, parent, false);
        }
        final SubscriptionProductDetails item = items.get(position);
        // Type "S" marks a plan, and any other type is drawn as a one-time order. An alternate-day
        // count other than "0" makes a plan show one alternate quantity instead of weekday counts.
        boolean plan = item.getSubscriptions_type().equals("S");
        boolean alternate = !item.getAlternateDayCount().equals("0");

        ((TextView) row.findViewById(R.id.product_name)).setText(item.getProductName());
        ((TextView) row.findViewById(R.id.product_package)).setText(item.getProductPackageName());
        TextView category = (TextView) row.findViewById(R.id.product_category);
        category.setText(item.getProduct_category_name());
        category.setVisibility(View.VISIBLE);
        ((TextView) row.findViewById(R.id.product_detail)).setText(plan ? "Subscription" : "One-time order");
        ((TextView) row.findViewById(R.id.vendor_name)).setText(item.getVendor_name());
        ((TextView) row.findViewById(R.id.our_price)).setText("\u20B9" + item.getProductPrice());
        TextView mrp = (TextView) row.findViewById(R.id.mrp_price);
        mrp.setText("MRP \u20B9" + item.getProductPackageMrp());
        // The prices are compared as strings, so the MRP line hides only when both texts match
        // exactly.
        mrp.setVisibility(item.getProductPackageMrp().equals(item.getProductPrice()) ? View.GONE : View.VISIBLE);
        TextView charge = (TextView) row.findViewById(R.id.delivery_charge2);
        charge.setText("incl. \u20B9" + item.getPrepaid_charge() + " delivery");
        // A prepaid charge of exactly "0" hides the delivery note.
        charge.setVisibility(item.getPrepaid_charge().equals("0") ? View.GONE : View.VISIBLE);
        TextView startDate = (TextView) row.findViewById(R.id.subscribed_text);
        startDate.setText((plan ? "Since " : "On ") + item.getStart_date());
        startDate.setVisibility(View.VISIBLE);
        TextView endDate = (TextView) row.findViewById(R.id.end_date);
        endDate.setText("Until " + item.getEnd_date());
        // The end date shows only for a plan that has a non-empty end date.
        endDate.setVisibility(item.getEnd_date() == null || item.getEnd_date().isEmpty() || !plan ? View.GONE : View.VISIBLE);
        TextView planText = (TextView) row.findViewById(R.id.plan_text);
        planText.setText("Plan: " + item.getPlan_used_quantity() + " of " + item.getPlan_total_quantity() + " used, "
                + item.getRemaining_quantity() + " left, " + item.getRemaining_days() + " days left");
        // An empty plan total hides the whole plan line.
        planText.setVisibility(item.getPlan_total_quantity().isEmpty() ? View.GONE : View.VISIBLE);
        row.findViewById(R.id.subscribe_button).setVisibility(View.GONE);
        row.findViewById(R.id.start_date).setVisibility(View.GONE);
        ImageLoader.getInstance().displayImage(item.getProductThumbs(), new ImageViewAware((ImageView) row.findViewById(R.id.view), false), imageOptions);

        // Pause and resume: checked means running (the item's paused flag is true when running).
        CompoundButton active = (CompoundButton) row.findViewById(R.id.active_switch);
        active.setVisibility(View.VISIBLE);
        // The old listener is removed before setChecked, so binding a recycled row does not fire
        // the previous item's listener and send a change the user never made.
        active.setOnCheckedChangeListener(null);
        active.setChecked(item.is_paused());
        active.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Updates the item first, then hands the position to the host, which sends it.
                item.setIs_paused(isChecked);
                notifyData.callActiveSubscription(position);
            }
        });

        View delete = row.findViewById(R.id.delete_icon);
        delete.setVisibility(View.VISIBLE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(context)
                        .setTitle("Delete")
                        .setMessage("Delete the subscription of " + item.getProductName() + "?")
                        .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // Runs the delete in the background; the row stays in place until
                                // the server confirms it.
                                new DeleteSubscriptionTask(item).execute();
                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .show();
            }
        });

        // A one-time item changes its quantity; a plan its weekday counts or, on alternate
        // days, its quantity.
        row.findViewById(R.id.one_time_layout).setVisibility(plan ? View.GONE : View.VISIBLE);
        row.findViewById(R.id.subscription_layout).setVisibility(plan ? View.VISIBLE : View.GONE);
        row.findViewById(R.id.days_layout).setVisibility(alternate ? View.GONE : View.VISIBLE);
        row.findViewById(R.id.alternate_layout).setVisibility(alternate ? View.VISIBLE : View.GONE);
        ((TextView) row.findViewById(R.id.product_order_quantity)).setText(item.getProductQuantityCart());
        row.findViewById(R.id.product_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, a quantity of "19" becomes "20" and the host is called; at "20" the
                // tap does nothing and no call is made. The count must parse as an integer.
                int q = Integer.parseInt(item.getProductQuantityCart());
                if (q < MAX_QUANTITY) {
                    item.setProductQuantityCart("" + (q + 1));
                    // Redraws before calling the host, so the new count shows at once.
                    notifyDataSetChanged();
                    notifyData.callPlusProduct(position);
                }
            }
        });
        row.findViewById(R.id.product_minus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int q = Integer.parseInt(item.getProductQuantityCart());
                // Stops at zero, so a tap at "0" neither changes the item nor calls the host.
                if (q > 0) {
                    item.setProductQuantityCart("" + (q - 1));
                    notifyDataSetChanged();
                    notifyData.callMinusProduct(position);
                }
            }
        });
        // Binds all seven day rows on every pass, even while the weekday layout is hidden.
        for (int i = 0; i < 7; i++) {
            // Copied into a final local so that each listener keeps its own day index.
            final int day = i;
            ((TextView) row.findViewById(DAY_IDS[i][1])).setText(getDay(item, i));
            row.findViewById(DAY_IDS[i][0]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the count when tapped, not when bound, so repeated taps step from the
                    // current value.
                    int q = Integer.parseInt(getDay(item, day));
                    if (q > 0) {
                        setDay(item, day, "" + (q - 1));
                        notifyDataSetChanged();
                        notifyData.callMinusProduct(position);
                    }
                }
            });
            row.findViewById(DAY_IDS[i][2]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int q = Integer.parseInt(getDay(item, day));
                    if (q < MAX_QUANTITY) {
                        setDay(item, day, "" + (q + 1));
                        notifyDataSetChanged();
                        notifyData.callPlusProduct(position);
                    }
                }
            });
        }
        ((TextView) row.findViewById(R.id.alternate_count)).setText(item.getProductQty());
        row.findViewById(R.id.alternate_minus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int q = Integer.parseInt(item.getProductQty());
                if (q > 0) {
                    item.setProductQty("" + (q - 1));
                    // After each step the alternate quantity mirrors productQty, so both fields
                    // hold the same count when the host sends it.
                    item.setAlternateQuantity(item.getProductQty());
                    notifyDataSetChanged();
                    notifyData.callMinusProduct(position);
                }
            }
        });
        row.findViewById(R.id.alternate_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int q = Integer.parseInt(item.getProductQty());
                if (q < MAX_QUANTITY) {
                    item.setProductQty("" + (q + 1));
                    item.setAlternateQuantity(item.getProductQty());
                    notifyDataSetChanged();
                    notifyData.callPlusProduct(position);
                }
            }
        });
        CheckBox weekly = (CheckBox) row.findViewById(R.id.weekly_checkbox);
        CheckBox alternateBox = (CheckBox) row.findViewById(R.id.alternate_checkbox);
        // Clears the listeners before setChecked, as with the switch. The boxes are then disabled,
        // so they only show the weekly flag and the alternate-day state.
        weekly.setOnCheckedChangeListener(null);
        alternateBox.setOnCheckedChangeListener(null);
        weekly.setChecked(item.getWeeklyCheckBox());
        alternateBox.setChecked(alternate);
        weekly.setEnabled(false);
        alternateBox.setEnabled(false);
        return row;
    }

    /** Deletes the subscription on the server; on success drops the row and tells the host. */
    private class DeleteSubscriptionTask extends AsyncTask<Void, Void, Void> {
        /**
         * Kept by reference, so onPostExecute removes this exact object from the list.
         */
        final SubscriptionProductDetails item;
        ProgressDialog progressDialog;
        /**
         * Becomes 1 only when the server confirms; any exception leaves it at 0.
         */
        int success = 0;
        /**
         * Shown on failure. It is replaced by the server's meta message whenever the response
         * parses, including a refusal.
         */
        String msg = "Some Error Occurred";

        DeleteSubscriptionTask(SubscriptionProductDetails item) {
            this.item = item;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Processing");
            // Not cancelable, so the list cannot be used until the result arrives.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                SharedPreferences prefs = context.getSharedPreferences(HostUrl.prefName, Context.MODE_PRIVATE);
                // Reads the Auth-Key from the auth_key field of the stored user-login JSON; if it
                // cannot be read, the exception skips the request and the default message is
                // shown.
                String authKey = new JSONObject(prefs.getString("user-login", "")).getString("auth_key");
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(HostUrl.apiUrl3 + "subscriptions/delete-subscription");
                JSONObject requestBody = new JSONObject();
                requestBody.put("subscription_id", item.getSubscription_id());
                httpPost.setEntity(new StringEntity(requestBody.toString()));
                httpPost.setHeader("Auth-Key", authKey);
                httpPost.addHeader("Accept", "application/json");
                httpPost.addHeader("Content-Type", "application/json");
                HttpResponse httpResponse = httpclient.execute(httpPost);
                int httpResponseCode = httpResponse.getStatusLine().getStatusCode();
                JSONObject jsonObj = new JSONObject(EntityUtils.toString(httpResponse.getEntity()));
                JSONObject meta = jsonObj.getJSONObject("meta");
                msg = meta.getString("message");
                // Success needs both the HTTP status and meta.code to be 200.
                if (httpResponseCode == 200 && meta.getInt("code") == 200) {
                    success = 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (success == 1) {
                // Removes the item from the adapter's own list, then redraws and tells the host.
                items.remove(item);
                notifyDataSetChanged();
                notifyData.updateValues("delete");
            } else {
                Dialog.callDialog("Error", msg, context);
            }
        }
    }
}
