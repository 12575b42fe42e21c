/*
 * Binds each product row's views and handlers and keeps the per-row state (quantities, weekday
 * counts, mode flags, date) in the SubProductDetails objects themselves. Every handler edits that
 * object and calls changed, which recomputes the subscription flag and rewrites the package's
 * stored cart entry in shared preferences. It then rebuilds ProductTabsDefault's static cart lists
 * from the stored JSON, redraws the list and passes the row position as a string to the
 * NotifyDataAdapter. Counts are kept as decimal strings and parsed on each click. UpdateData also
 * runs in the constructor, so the static lists match the stored cart before any row is drawn.
 */
package com.app.product;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.library.HostUrl;
import com.app.library.MessagesAccess;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.solteza.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Product rows of a category, a brand or a search: the one-time cart quantity and a subscription
 * (weekday counts, weekly or alternate days, start date). Every change is written to the cart
 * (cart_product_detail_subscription) as CheckOutAdapter writes it; ProductTabsDefault's cart
 * lists and badge follow, and the host is told which row changed. Keeps its own copy of the rows.
 */
public class SubProductAdapter extends ArrayAdapter<SubProductDetails> {
    /**
     * One row of minus, count and plus view ids per weekday, Sunday at index 0 to Saturday at
     * index 6; the index is the day number getDay and setDay take, and changed loops over all
     * seven.
     */
    private static final int[][] DAY_IDS = {
            {R.id.sun_minus, R.id.sun_count, R.id.sun_plus}, {R.id.mon_minus, R.id.mon_count, R.id.mon_plus},
            {R.id.tue_minus, R.id.tue_count, R.id.tue_plus}, {R.id.wed_minus, R.id.wed_count, R.id.wed_plus},
            {R.id.thu_minus, R.id.thu_count, R.id.thu_plus}, {R.id.fri_minus, R.id.fri_count, R.id.fri_plus},
            {R.id.sat_minus, R.id.sat_count, R.id.sat_plus}};
    /**
     * getCount, getItem, add and getView use this copy; ArrayAdapter methods not overridden here,
     * such as remove or clear, act on the list passed to the superclass instead.
     */
    private ArrayList<SubProductDetails> items = new ArrayList<>();
    private Context context;
    /**
     * Receives the changed row's position, as a string, after each edit.
     */
    NotifyDataAdapter notifyData;
    /**
     * Holds the cart JSON under cart_product_detail_subscription.
     */
    SharedPreferences prefs;
    /**
     * The product_square mipmap stands in while loading, on failure and for an empty URI;
     * resetting clears a recycled row's old image before the new one loads.
     */
    DisplayImageOptions imageOptions;

    public SubProductAdapter(Context context, NotifyDataAdapter notifyData, int resource, ArrayList<SubProductDetails> items) {
        super(context, resource, items);
        // The elements are copied into a new list, but the detail objects are shared, so edits
        // made by the rows are visible through the caller's list too.
        this.items.addAll(items);
        this.context = context;
        this.notifyData = notifyData;
        prefs = context.getSharedPreferences(HostUrl.prefName, Context.MODE_PRIVATE);
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.mipmap.product_square)
                .showImageForEmptyUri(R.mipmap.product_square)
                .showImageOnLoading(R.mipmap.product_square)
                .cacheInMemory(true).resetViewBeforeLoading(true)
                .build();
        // Builds the static cart lists once at creation, before any row has changed.
        UpdateData();
    }

    @Override
    public void add(SubProductDetails object) {
        // No notifyDataSetChanged call here, so the caller must trigger a redraw for the new row
        // to appear.
        items.add(object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SubProductDetails getItem(int index) {
        return items.get(index);
    }

    /**
     * Day index 0 to 6 runs Sunday to Saturday in DAY_IDS order; any index above 5 falls to
     * Saturday.
     */
    static String getDay(SubProductDetails d, int day) {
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
     * Same index order as getDay; any index above 5 writes Saturday.
     */
    static void setDay(SubProductDetails d, int day, String value) {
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

    /** The product's subscription_setting, or an empty object when it has none. */
    static JSONObject setting(SubProductDetails d) {
        try {
            // A missing value and the text null both give an empty object; text that does not
            // parse as a JSON object is logged and also gives an empty one.
            if (d.getSubscriptionSetting() != null && !d.getSubscriptionSetting().equals("null")) {
                return new JSONObject(d.getSubscriptionSetting());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty result hides the subscribe button and panel in getView and makes every optInt
        // and optBoolean default apply.
        return new JSONObject();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled row is reused as it is; every view below is set again and every click
        // listener replaced, so nothing from the previous product remains.
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.item_product_main, parent, false);
        }
        final SubProductDetails details = items.get(position);
        final JSONObject setting = setting(details);
        // Upper bound for each weekday and alternate-day count, 20 when the setting has no
        // max_quantity; the one-time quantity has its own fixed bound of 20.
        final int maxQuantity = setting.optInt("max_quantity", 20);

        ((TextView) row.findViewById(R.id.product_name)).setText(details.getBrand_name() == null ? details.getProductName() : details.getBrand_name() + " " + details.getProductName());
        ((TextView) row.findViewById(R.id.product_package)).setText(details.getProductPackageName());
        ((TextView) row.findViewById(R.id.product_detail)).setText(details.getTo_be_consumed() == null || details.getTo_be_consumed().isEmpty()
                ? details.getProductDetailData() : details.getProductDetailData() + " (consume in " + details.getTo_be_consumed() + ")");
        ((TextView) row.findViewById(R.id.vendor_name)).setText(details.getVendor_name());
        ((TextView) row.findViewById(R.id.our_price)).setText("\u20B9" + details.getProductPrice());
        TextView mrp = (TextView) row.findViewById(R.id.mrp_price);
        mrp.setText("\u20B9" + details.getProductPackageMrp());
        mrp.setPaintFlags(mrp.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // The comparison is on strings, so the struck-through MRP is hidden only on an exact text
        // match with the price or when it is empty.
        mrp.setVisibility(details.getProductPackageMrp().equals(details.getProductPrice()) || details.getProductPackageMrp().isEmpty() ? View.GONE : View.VISIBLE);
        TextView charge = (TextView) row.findViewById(R.id.delivery_charge2);
        charge.setText("incl. \u20B9" + details.getPrepaid_charge() + " delivery");
        // Hidden only when the prepaid charge text is exactly 0.
        charge.setVisibility(details.getPrepaid_charge().equals("0") ? View.GONE : View.VISIBLE);
        TextView subscribed = (TextView) row.findViewById(R.id.subscribed_text);
        subscribed.setText("Subscribed since " + details.getStart_date());
        subscribed.setVisibility(details.isSubscription() ? View.VISIBLE : View.GONE);
        // These five views are hidden on every row this adapter draws.
        row.findViewById(R.id.product_category).setVisibility(View.GONE);
        row.findViewById(R.id.end_date).setVisibility(View.GONE);
        row.findViewById(R.id.plan_text).setVisibility(View.GONE);
        row.findViewById(R.id.active_switch).setVisibility(View.GONE);
        row.findViewById(R.id.delete_icon).setVisibility(View.GONE);
        // The false argument tells the loader not to check the view's measured size when sizing
        // the image.
        ImageLoader.getInstance().displayImage(details.getProductThumbs(), new ImageViewAware((ImageView) row.findViewById(R.id.view), false), imageOptions);

        // One-time quantity, 0 to 20 as on the checkout rows.
        final TextView quantity = (TextView) row.findViewById(R.id.product_order_quantity);
        quantity.setText(details.getProductQuantityCart());
        row.findViewById(R.id.one_time_layout).setVisibility(View.VISIBLE);
        row.findViewById(R.id.product_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click reads the current value from details rather than from the view; from
                // 19 a click gives 20, and at 20 nothing changes and no toast is shown.
                int q = Integer.parseInt(details.getProductQuantityCart());
                if (q < 20) {
                    details.setProductQuantityCart("" + (q + 1));
                    changed(details, position);
                    Toast.makeText(context, MessagesAccess.itemPlus, Toast.LENGTH_SHORT).show();
                }
            }
        });
        row.findViewById(R.id.product_minus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int q = Integer.parseInt(details.getProductQuantityCart());
                // At 0 the click does nothing; dropping to 0 removes the package from the cart
                // unless its subscription is active.
                if (q > 0) {
                    details.setProductQuantityCart("" + (q - 1));
                    changed(details, position);
                }
            }
        });

        // The subscription panel is offered when the product carries a subscription setting.
        final boolean subscribable = setting.length() > 0;
        TextView subscribe = (TextView) row.findViewById(R.id.subscribe_button);
        subscribe.setVisibility(subscribable ? View.VISIBLE : View.GONE);
        subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the details flag changes; the redraw makes getView set the panel's
                // visibility from it, and the cart is not touched.
                details.setSubscriptionLayoutVisiblity(!details.getSubscriptionLayoutVisiblity());
                notifyDataSetChanged();
            }
        });
        LinearLayout panel = (LinearLayout) row.findViewById(R.id.subscription_layout);
        // An active subscription keeps the panel open even after the user has toggled it closed.
        panel.setVisibility(subscribable && (details.getSubscriptionLayoutVisiblity() || details.getSunBcription()) ? View.VISIBLE : View.GONE);

        boolean alternate = details.getAlternateDayCheckBox();
        // Alternate-day mode shows a single count in place of the seven weekday counts.
        row.findViewById(R.id.days_layout).setVisibility(alternate ? View.GONE : View.VISIBLE);
        row.findViewById(R.id.alternate_layout).setVisibility(alternate ? View.VISIBLE : View.GONE);
        for (int i = 0; i < DAY_IDS.length; i++) {
            // A final copy of i, so each listener keeps the day it was made for.
            final int day = i;
            ((TextView) row.findViewById(DAY_IDS[i][1])).setText(getDay(details, i));
            row.findViewById(DAY_IDS[i][0]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int q = Integer.parseInt(getDay(details, day));
                    // Minus stops at 0.
                    if (q > 0) {
                        setDay(details, day, "" + (q - 1));
                        changed(details, position);
                    }
                }
            });
            row.findViewById(DAY_IDS[i][2]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int q = Integer.parseInt(getDay(details, day));
                    // Plus stops at maxQuantity; with the default 20, a count of 19 goes to 20 and
                    // then stays.
                    if (q < maxQuantity) {
                        setDay(details, day, "" + (q + 1));
                        changed(details, position);
                    }
                }
            });
        }
        ((TextView) row.findViewById(R.id.alternate_count)).setText(details.getAlternateQuantity());
        row.findViewById(R.id.alternate_minus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int q = Integer.parseInt(details.getAlternateQuantity());
                if (q > 0) {
                    details.setAlternateQuantity("" + (q - 1));
                    changed(details, position);
                }
            }
        });
        row.findViewById(R.id.alternate_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int q = Integer.parseInt(details.getAlternateQuantity());
                // Same bound as the weekday counts.
                if (q < maxQuantity) {
                    details.setAlternateQuantity("" + (q + 1));
                    changed(details, position);
                }
            }
        });

        // Weekly and alternate days exclude each other.
        CheckBox weekly = (CheckBox) row.findViewById(R.id.weekly_checkbox);
        CheckBox alternateBox = (CheckBox) row.findViewById(R.id.alternate_checkbox);
        // Listeners are removed before setChecked because a recycled row still carries the
        // previous row's listeners, and setChecked would fire them and write that product's state
        // into the cart.
        weekly.setOnCheckedChangeListener(null);
        alternateBox.setOnCheckedChangeListener(null);
        weekly.setChecked(details.getWeeklyCheckBox());
        alternateBox.setChecked(alternate);
        // Each mode's box is shown unless the setting turns it off; both default to shown.
        weekly.setVisibility(setting.optBoolean("allow_weekly", true) ? View.VISIBLE : View.GONE);
        alternateBox.setVisibility(setting.optBoolean("allow_alternate_day", true) ? View.VISIBLE : View.GONE);
        weekly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                details.setWeeklyCheckBox(isChecked);
                if (isChecked) {
                    // Only details is changed here; the redraw from changed unchecks the other
                    // box's view. Unchecking leaves both false, which is allowed.
                    details.setAlternateDayCheckBox(false);
                }
                changed(details, position);
            }
        });
        alternateBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                details.setAlternateDayCheckBox(isChecked);
                if (isChecked) {
                    details.setWeeklyCheckBox(false);
                }
                changed(details, position);
            }
        });

        // Start (or delivery) date, tomorrow at the earliest.
        TextView startDate = (TextView) row.findViewById(R.id.start_date);
        startDate.setText("Start date: " + details.getDate());
        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                Calendar c = Calendar.getInstance();
                try {
                    // If the stored date is missing or does not parse as dd/MM/yyyy, the picker
                    // opens on today.
                    c.setTime(format.parse(details.getDate()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        Calendar picked = Calendar.getInstance();
                        // Only year, month and day are set, keeping the current time of day, which
                        // the dd/MM/yyyy format drops.
                        picked.set(year, month, dayOfMonth);
                        details.setDate(format.format(picked.getTime()));
                        changed(details, position);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                Calendar tomorrow = Calendar.getInstance();
                tomorrow.add(Calendar.DATE, 1);
                // The minimum is tomorrow at the current time less one second, so tomorrow's date
                // stays selectable while today and earlier are not.
                dialog.getDatePicker().setMinDate(tomorrow.getTimeInMillis() - 1000);
                dialog.show();
            }
        });
        return row;
    }

    /** Writes the row's state to the cart, then refreshes the row, the cart lists and the host. */
    void changed(SubProductDetails details, int position) {
        boolean anyDay = false;
        for (int i = 0; i < DAY_IDS.length; i++) {
            anyDay |= !getDay(details, i).equals("0");
        }
        // In alternate mode the subscription is active only if the alternate quantity is not 0;
        // otherwise any non-zero weekday counts. Weekday counts 0,1,0,0,0,0,0 give true, but in
        // alternate mode with alternate quantity 0 it is false whatever the weekdays hold.
        details.setSunBcription(details.getAlternateDayCheckBox() ? !details.getAlternateQuantity().equals("0") : anyDay);
        // The cart is written before the redraw and the host call, so the rebuilt static lists
        // already hold this change when they run.
        addProductCartSubscription(details);
        notifyDataSetChanged();
        notifyData.updateValues("" + position);
    }

    /**
     * Replaces the cart entry of this package (as CheckOutAdapter.addProductCartSubscription does)
     * and drops the entries with nothing left to deliver.
     */
    public void addProductCartSubscription(SubProductDetails d) {
        try {
            String stored = prefs.getString("cart_product_detail_subscription", "");
            // An empty stored string means an empty cart; the write below stores an empty string
            // rather than [] when nothing remains, so both forms agree.
            JSONArray old = stored.isEmpty() ? new JSONArray() : new JSONArray(stored);
            JSONArray cart = new JSONArray();
            for (int j = 0; j < old.length(); j++) {
                // Every entry with this package id is dropped, so the package ends up with at most
                // one entry; the others keep their order and the new entry goes last.
                if (!old.getJSONObject(j).getString("package").equals(d.getProductPackageId())) {
                    cart.put(old.getJSONObject(j));
                }
            }
            JSONObject entry = new JSONObject();
            entry.put("productId", d.getProductId());
            entry.put("quantity", d.getProductQuantityCart());
            entry.put("package", d.getProductPackageId());
            entry.put("sDay", d.getsDayCount());
            entry.put("mDay", d.getmDayCount());
            entry.put("tDay", d.gettDayCount());
            entry.put("wDay", d.getwDayCount());
            entry.put("thDay", d.getThDayCount());
            entry.put("fDay", d.getfDayCount());
            entry.put("satDay", d.getSatDayCount());
            entry.put("weekly", d.getWeeklyCheckBox());
            entry.put("alternate", d.getAlternateDayCheckBox());
            entry.put("alternate_quantity", d.getAlternateQuantity());
            entry.put("subscription", d.getSunBcription());
            entry.put("date", d.getDate());
            // single-json must parse as a JSON object; if it does not, the exception skips the
            // write and the stored cart stays as it was.
            entry.put("single-json", new JSONObject(d.getProductSingleJson()));
            // An entry is kept when it has a one-time quantity or an active subscription; quantity
            // 0 with no active subscription removes the package from the cart.
            if (!d.getProductQuantityCart().equals("0") || d.getSunBcription()) {
                cart.put(entry);
            }
            // commit blocks until the value is written to storage.
            prefs.edit().putString("cart_product_detail_subscription", cart.length() == 0 ? "" : cart.toString()).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when the write failed, so the lists mirror whatever is stored.
        UpdateData();
        // The badge exists only when ProductTabsDefault was opened (not for a search from home).
        if (ProductTabsDefault.actionBarHeading != null) {
            ProductTabsDefault.updateData();
        }
    }

    /** Rebuilds ProductTabsDefault's parallel cart lists from the stored cart. */
    public void UpdateData() {
        // Fresh lists are assigned rather than cleared, so a list read from these fields earlier
        // keeps its old contents.
        ProductTabsDefault.getCartProductId = new ArrayList<>();
        ProductTabsDefault.getCartProductQuantity = new ArrayList<>();
        ProductTabsDefault.getCartProductPackageId = new ArrayList<>();
        ProductTabsDefault.getWeeklySubscription = new ArrayList<>();
        ProductTabsDefault.getAlternateDaySubscription = new ArrayList<>();
        ProductTabsDefault.getSingleJSONSubscription = new ArrayList<>();
        try {
            String stored = prefs.getString("cart_product_detail_subscription", "");
            JSONArray cart = stored.isEmpty() ? new JSONArray() : new JSONArray(stored);
            for (int j = 0; j < cart.length(); j++) {
                JSONObject entry = cart.getJSONObject(j);
                // Index j in each list refers to the jth stored entry, keeping the lists parallel.
                ProductTabsDefault.getCartProductId.add(entry.getString("productId"));
                ProductTabsDefault.getCartProductQuantity.add(entry.getString("quantity"));
                ProductTabsDefault.getCartProductPackageId.add(entry.getString("package"));
                ProductTabsDefault.getWeeklySubscription.add(entry.getBoolean("weekly"));
                ProductTabsDefault.getAlternateDaySubscription.add(entry.getBoolean("alternate"));
                // The whole entry is stored as text here, not only its single-json field.
                ProductTabsDefault.getSingleJSONSubscription.add(entry.toString());
            }
        } catch (Exception e) {
            // A malformed entry stops the loop, leaving the lists filled only up to that entry.
            e.printStackTrace();
        }
    }
}
