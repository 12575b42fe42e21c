/*
 * Shows the checkout cart rows and keeps a JSON cart in SharedPreferences in step with each row's
 * minus, plus and delete controls. getView binds a CheckOutDetails to a recycled row. Its handlers
 * rewrite the stored cart through addProductCartSubscription or the package filter, call
 * UpdateData to rebuild the static parallel lists in ProductTabsDefault, and report price changes
 * to the NotifyDataAdapter. Each stored entry is matched by its package and holds a quantity,
 * seven day counts, an alternate-day quantity, weekly and alternate flags and a nested single-json
 * object. The prefs field is assigned only in getView, so the cart methods need a row bound first.
 */
package com.app.checkoutcart;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.library.HostUrl;
import com.app.product.ProductTabsDefault;
import com.solteza.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckOutAdapter extends ArrayAdapter<CheckOutDetails> {
    /**
     * The adapter's own copy of the rows. getCount, getItem, add and the delete handler all use
     * it, so removals here are not made to the list handed to the superclass.
     */
    private ArrayList<CheckOutDetails> items = new ArrayList<>();
    public ViewHolder holder1 = null;
    ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions imageOptions;
    /**
     * Null until the first getView call, which sets it again on every bind. UpdateData,
     * addProductCartSubscription and both updateCartproductQuantity methods read the cart through
     * it.
     */
    SharedPreferences prefs;
    private Context context;
    /**
     * Receives price changes from the row handlers: minusPrice and addPrice for each one-unit
     * step, and deletePrice for a removed row's total.
     */
    NotifyDataAdapter priceNotifier;

    /**
     * Appends only to the adapter's own list and does not notify, so the caller must call
     * notifyDataSetChanged for the new row to appear.
     */
    @Override
    public void add(CheckOutDetails object) {
        items.add(object);

    }

    /**
     * Copies the given rows into items, so later adds or removes on the caller's list do not
     * change getCount or getItem.
     */
    public CheckOutAdapter(Context context, NotifyDataAdapter notifier, int textViewResourceId, ArrayList<CheckOutDetails> items) {
        super(context, textViewResourceId, items);
        this.items.addAll(items);
        this.context = context;
        priceNotifier = notifier;

        // A failed load, a pending load and an empty URI all show the same square placeholder.
        // Resetting before loading clears a recycled row's old thumbnail while the new one loads.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.mipmap.product_square)
                .showStubImage(R.mipmap.product_square)
                .showImageForEmptyUri(R.mipmap.product_square)
                .cacheInMemory(true).cacheOnDisc(true).resetViewBeforeLoading(true)
                .build();
        imageLoader = ImageLoader.getInstance();
        new FadeInImageListener();

    }

    /**
     * Rebuilds the shared parallel cart lists in ProductTabsDefault from the stored cart. It
     * needs prefs, which is first set in getView. If parsing fails part way, the lists keep only
     * the entries read before the failure.
     */
    public void UpdateData() {
        try {
            // All six lists are replaced with new objects rather than cleared, so code still
            // holding an old list keeps the old contents.
            ProductTabsDefault.getCartProductId = new ArrayList<>();
            ProductTabsDefault.getCartProductQuantity = new ArrayList<>();
            ProductTabsDefault.getCartProductPackageId = new ArrayList<>();
            ProductTabsDefault.getWeeklySubscription = new ArrayList<>();
            ProductTabsDefault.getAlternateDaySubscription = new ArrayList<>();
            ProductTabsDefault.getSingleJSONSubscription = new ArrayList<>();

            String cartProductDetails = prefs.getString("cart_product_detail_subscription", "");
            JSONArray productCart = new JSONArray(cartProductDetails);
            for (int j = 0; j < productCart.length(); j++) {
                JSONObject jsonObject = productCart.getJSONObject(j);
                String id = jsonObject.getString("productId");
                String quantity = jsonObject.getString("quantity");

                String sDay = jsonObject.getString("sDay");
                String mDay = jsonObject.getString("mDay");
                String tDay = jsonObject.getString("tDay");
                String wDay = jsonObject.getString("wDay");
                String thDay = jsonObject.getString("thDay");
                String fDay = jsonObject.getString("fDay");
                String satDay = jsonObject.getString("satDay");

                String alterDay = jsonObject.getString("alternate_quantity");

                // getBoolean throws if either flag is missing or not a boolean value, ending the
                // loop at this entry.
                Boolean weeklyChk = jsonObject.getBoolean("weekly");
                Boolean alternateChk = jsonObject.getBoolean("alternate");

                // An entry is left out only when its quantity, all seven day counts and the
                // alternate quantity are "0" and neither flag is set. For example, quantity "0"
                // with every count "0" and weekly true is listed, while the same entry with both
                // flags false is skipped. Quantity "0" with mDay "2" is listed whatever the flags.
                if (quantity.equals("0")) {
                    if (sDay.equals("0") && mDay.equals("0") && tDay.equals("0") && wDay.equals("0") && thDay.equals("0") && fDay.equals("0") && satDay.equals("0") && alterDay.equals("0")) {
                        if (weeklyChk || alternateChk) {
                            ProductTabsDefault.getCartProductId.add(id);
                            ProductTabsDefault.getCartProductQuantity.add(quantity);
                        }
                    } else {
                        ProductTabsDefault.getCartProductId.add(id);
                        ProductTabsDefault.getCartProductQuantity.add(quantity);
                    }
                } else {
                    ProductTabsDefault.getCartProductId.add(id);
                    ProductTabsDefault.getCartProductQuantity.add(quantity);
                }
                // The other lists follow the entries listed above, index for index.
                if (ProductTabsDefault.getCartProductId.size() > ProductTabsDefault.getCartProductPackageId.size()) {
                    // The size test is true only when this pass added an id, because the id list
                    // and these lists each grow by one per listed entry.
                    ProductTabsDefault.getCartProductPackageId.add(jsonObject.getString("package"));
                    ProductTabsDefault.getWeeklySubscription.add(weeklyChk);
                    ProductTabsDefault.getAlternateDaySubscription.add(alternateChk);
                    ProductTabsDefault.getSingleJSONSubscription.add(jsonObject.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves one cart entry, replacing any stored entry with the same package, and then refreshes
     * the shared lists. productId is stored but not used for matching. If singleJson is not a JSON
     * object, its constructor throws and nothing is written for that call.
     */
    public void addProductCartSubscription(String productId, String quantity, String packageId, String sDay, String mDay, String tDay, String wDay, String thDay, String fDay, String satDay, boolean weekly, boolean alternate, String singleJson, String alternateDayQuantity, boolean subscription, String date) {
        try {
            // With no stored cart, a new array is started with just this entry. The all-zero
            // filter is not applied in this branch, so an entry with every count "0" is kept.
            boolean noStoredCart = prefs.getString("cart_product_detail_subscription", "").isEmpty();
            if (noStoredCart) {
                JSONArray productCart = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("productId", productId);
                jsonObject.put("quantity", quantity);
                jsonObject.put("package", packageId);
                jsonObject.put("sDay", sDay);
                jsonObject.put("mDay", mDay);
                jsonObject.put("tDay", tDay);
                jsonObject.put("wDay", wDay);
                jsonObject.put("thDay", thDay);
                jsonObject.put("fDay", fDay);
                jsonObject.put("satDay", satDay);
                jsonObject.put("weekly", weekly);
                jsonObject.put("alternate", alternate);
                jsonObject.put("alternate_quantity", alternateDayQuantity);
                jsonObject.put("subscription", subscription);
                jsonObject.put("date", date);
                JSONObject object = new JSONObject(singleJson);
                jsonObject.put("single-json", object);

                productCart.put(jsonObject);

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("cart_product_detail_subscription", productCart.toString());
                editor.commit();

                // UpdateData must run after the commit, since it reads the cart back from prefs.
                // ProductTabsDefault.updateData follows it.
                UpdateData();
                ProductTabsDefault.updateData();
            } else {
                // Removing the old entry for this package and appending the new one moves the
                // updated entry to the end of the array. If the stored cart cannot be parsed, this
                // returns null, the put below throws, and the catch ends the call with nothing
                // written.
                JSONArray productCart = updateCartproductQuantity(productId, packageId);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("productId", productId);
                jsonObject.put("quantity", quantity);
                jsonObject.put("package", packageId);
                jsonObject.put("sDay", sDay);
                jsonObject.put("mDay", mDay);
                jsonObject.put("tDay", tDay);
                jsonObject.put("wDay", wDay);
                jsonObject.put("thDay", thDay);
                jsonObject.put("fDay", fDay);
                jsonObject.put("satDay", satDay);
                jsonObject.put("weekly", weekly);
                jsonObject.put("alternate", alternate);
                jsonObject.put("subscription", subscription);
                jsonObject.put("alternate_quantity", alternateDayQuantity);
                jsonObject.put("date", date);

                JSONObject object = new JSONObject(singleJson);
                jsonObject.put("single-json", object);

                productCart.put(jsonObject);

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("cart_product_detail_subscription", productCart.toString());
                editor.commit();
                // This second write depends on the first commit, because
                // updateCartproductQuantity() reads the cart back from prefs. It then drops any
                // entry whose quantity and counts are all "0", such as one just lowered from "1"
                // to "0" with no day counts.
                editor.putString("cart_product_detail_subscription", updateCartproductQuantity().toString());
                editor.commit();

                UpdateData();
                ProductTabsDefault.updateData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts the adapter's own list, so a row removed by the delete handler stops being counted.
     */
    public int getCount() {
        return this.items.size();
    }

    public CheckOutDetails getItem(int index) {
        return this.items.get(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only the title and thumbnail are cached in the holder. Every other view is looked up
        // again on each bind.
        View row = convertView;
        ViewHolder viewHolder;

        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.item_check_out, null);
            viewHolder = new ViewHolder();
            viewHolder.thumbnail = (ImageView) row.findViewById(R.id.view);
            viewHolder.title = (TextView) row.findViewById(R.id.product_name);
            row.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) row.getTag();
        }
        final TextView productPackage = (TextView) row.findViewById(R.id.product_package);
        TextView mrpPrice = (TextView) row.findViewById(R.id.mrp_price);
        TextView ourPrice = (TextView) row.findViewById(R.id.our_price);
        final TextView delivery_charge_txt = (TextView) row.findViewById(R.id.delivery_charge2);
        final TextView product_cart_minus = (TextView) row.findViewById(R.id.product_minus);
        final TextView productQuantity = (TextView) row.findViewById(R.id.product_order_quantity);
        final TextView product_cart_plus = (TextView) row.findViewById(R.id.product_plus);
        RelativeLayout mrpLayout = (RelativeLayout) row.findViewById(R.id.mrp_price_layout);
        RelativeLayout relativeLayout = (RelativeLayout) row.findViewById(R.id.relativeLayout);
        final LinearLayout deliveryCharge = (LinearLayout) row.findViewById(R.id.deliveryCharge);


        try {
            // This is where prefs is first set. It is reassigned on every bind with the same name
            // and mode.
            prefs = context.getSharedPreferences(HostUrl.prefName, Context.MODE_PRIVATE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        final CheckOutDetails details = this.items.get(position);


        // If this block throws part way, the charge row keeps the visibility it had from an
        // earlier bind of the recycled view.
        try {
            delivery_charge_txt.setText(details.getPrepaid_charge());
            // Only the exact string "0" hides the charge row, so "0.00" would still show it.
            if (details.getPrepaid_charge().equals("0")) {
                deliveryCharge.setVisibility(View.GONE);
            } else
                deliveryCharge.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final boolean isBackgroundColorDate = details.isBackgroundColorDate();

        final ImageView delete_icon = (ImageView) row.findViewById(R.id.delete_icon);
        // The click handler reads the package id to filter from this tag and the row index to
        // remove from productPackage's tag.
        delete_icon.setTag(details.getProductPackageId());
        delete_icon.setVisibility(View.VISIBLE);
        productPackage.setTag("" + position);
        delete_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String productPackageId = v.getTag().toString();
                // The cart is filtered by package only, and the empty productId is not read by the
                // filter.
                JSONArray productCart = updateCartproductQuantity("", productPackageId);
                productCart = updateCartproductQuantity("", productPackageId);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("cart_product_detail_subscription", productCart.toString());
                // The commit must come before UpdateData, which rebuilds the shared lists from
                // prefs.
                editor.commit();
                UpdateData();

                // Removes the row at the position stored in productPackage's tag when this row was
                // last bound.
                items.remove(Integer.parseInt(productPackage.getTag().toString()));
                notifyDataSetChanged();
                notifyDataSetInvalidated();
                priceNotifier.updateValues("");
                try {
                    // Reports the whole line total: price "45.5" and quantity "2" give
                    // deletePrice(91.0). A value that does not parse skips only this call, after
                    // the row has already been removed.
                    priceNotifier.deletePrice(Double.parseDouble(details.getProductPrice()) * Double.parseDouble(details.getProductQuantityCart()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The shown text comes from the New getters, while the visibility test below and the price
        // reports use getProductPackageMrp and getProductPrice.
        mrpPrice.setText(details.getProductPackageMrpNew());
        productPackage.setText(details.getProductPackageName());
        ourPrice.setText(details.getProductPriceNew());

        // This first test compares strings, so "50" and "50.0" count as different. The numeric
        // check below then finds 50.0 not above 50 and leaves the MRP layout visible.
        if (details.getProductPackageMrp().equals(details.getProductPrice()))
            mrpLayout.setVisibility(View.GONE);
        else
            mrpLayout.setVisibility(View.VISIBLE);

        // It is also hidden when the price is above the MRP, or when either value is not a
        // number.
        try {
            double mrp = Double.parseDouble(details.getProductPackageMrp());
            double price = Double.parseDouble(details.getProductPrice());
            if (price > mrp) {
                mrpLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            mrpLayout.setVisibility(View.GONE);
            e.printStackTrace();
        }

        final boolean[] isVerify = {false};
        productQuantity.setText(details.getProductQuantityCart());
        product_cart_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int quantity = Integer.parseInt(productQuantity.getText().toString().trim());
                // At "0" nothing changes on screen, yet the save below still runs with the
                // unchanged "0".
                if (quantity != 0) {
                    --quantity;
                    String qty = "" + quantity;
                    productQuantity.setText(qty);
                    // minusPrice runs only when the quantity went down.
                    priceNotifier.minusPrice(Double.parseDouble(details.getProductPrice()));
                }

                // The entry's subscription flag is kept for changes made here.
                addProductCartSubscription(details.getProductId(), productQuantity.getText().toString().trim(), details.getProductPackageId(), details.getsDayCount(), details.getmDayCount(), details.gettDayCount(), details.getwDayCount(), details.getThDayCount(), details.getfDayCount(), details.getSatDayCount(), details.getWeeklyCheckBox(), details.getAlternateDayCheckBox(), details.getProductSingleJson(), details.getAlternateQuantity(), details.getSunBcription(), details.getDate());
                try {
                    // The model keeps the new quantity, so the next bind of this row shows it.
                    details.setProductQuantityCart(productQuantity.getText().toString().trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Going from "1" to "0" hides both the minus button and the quantity, and the plus
                // handler shows them again.
                if (!details.getProductQuantityCart().equals("0")) {
                    product_cart_minus.setVisibility(View.VISIBLE);
                    productQuantity.setVisibility(View.VISIBLE);
                } else {
                    product_cart_minus.setVisibility(View.GONE);
                    productQuantity.setVisibility(View.GONE);
                }
            }
        });
        product_cart_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // quantity per item is capped at 20
                int quantity = Integer.parseInt(productQuantity.getText().toString().trim());
                // At 20 the click saves nothing and reports no price, so only the visibility
                // refresh below runs.
                if (quantity != 20) {
                    ++quantity;
                    String qty = "" + quantity;
                    productQuantity.setText(qty);
                    // From "0" this writes "1" back into the cart, appending a fresh entry if the
                    // all-zero filter had dropped the old one.
                    addProductCartSubscription(details.getProductId(), productQuantity.getText().toString().trim(), details.getProductPackageId(), details.getsDayCount(), details.getmDayCount(), details.gettDayCount(), details.getwDayCount(), details.getThDayCount(), details.getfDayCount(), details.getSatDayCount(), details.getWeeklyCheckBox(), details.getAlternateDayCheckBox(), details.getProductSingleJson(), details.getAlternateQuantity(), details.getSunBcription(), details.getDate());
                    details.setProductQuantityCart(productQuantity.getText().toString().trim());
                    try {
                        priceNotifier.addPrice(Double.parseDouble(details.getProductPrice()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // A click from "0" to "1" brings back the minus button and the quantity that the
                // minus handler hid.
                if (!details.getProductQuantityCart().equals("0")) {
                    product_cart_minus.setVisibility(View.VISIBLE);
                    productQuantity.setVisibility(View.VISIBLE);
                } else {
                    product_cart_minus.setVisibility(View.GONE);
                    productQuantity.setVisibility(View.GONE);
                }

            }
        });

        row.setTag(viewHolder);
        viewHolder.title.setText(details.getProductName());


        ImageViewAware imageAware = new ImageViewAware(viewHolder.thumbnail, false);
        // The constructor's options apply here, so the placeholder shows until the thumbnail URI
        // loads or when it fails.
        ImageLoader.getInstance().displayImage(details.getProductThumbs(), imageAware, imageOptions);
        return row;
    }

    /**
     * Returns the stored cart without entries whose package equals packageId; the productId
     * argument is not read. It returns null when the stored value cannot be parsed, and every
     * entry must have all the keys read below or the loop stops at the first one that lacks one.
     */
    public JSONArray updateCartproductQuantity(String productId, String packageId) {
        String cartProductDetail = prefs.getString("cart_product_detail_subscription", "");
        JSONArray productCart = null;

        try {
            productCart = new JSONArray(cartProductDetail);
            for (int j = 0; j < productCart.length(); j++) {
                JSONObject jsonObject = productCart.getJSONObject(j);
                String id = jsonObject.getString("productId");
                String entryPackageId = jsonObject.getString("package");

                String sDay = jsonObject.getString("sDay");
                String mDay = jsonObject.getString("mDay");
                String tDay = jsonObject.getString("tDay");
                String wDay = jsonObject.getString("wDay");
                String thDay = jsonObject.getString("thDay");
                String fDay = jsonObject.getString("fDay");
                String satDay = jsonObject.getString("satDay");
                String quan = jsonObject.getString("quantity");
                String alterDay = jsonObject.getString("alternate_quantity");

                if (entryPackageId.equals(packageId)) {
                    // After the remove, the next entry shifts into index j, so j-- makes the loop
                    // check that index again. For packages A, B, B, C filtered on B, j=1 removes
                    // the first B, index 1 is checked again and the second B is removed, and then
                    // the loop reaches C.
                    productCart.remove(j);
                    j--;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The filtered array is only returned, and each caller commits it to prefs itself.
        return productCart;
    }

    /**
     * Fades an image in over 500 ms the first time its URI finishes loading. Later loads of that
     * URI are shown without the animation.
     */
    private static class FadeInImageListener extends SimpleImageLoadingListener {

        /**
         * Static, so it is shared by every instance, and nothing removes entries, so it grows by
         * one for each distinct URI loaded.
         */
        static final List<String> loadedUris = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap is ignored, so a failed load does not mark the URI as already shown.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !loadedUris.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    loadedUris.add(imageUri);
                }
            }
        }
    }

    /**
     * Caches the title and thumbnail views so a recycled row skips those two lookups.
     */
    private class ViewHolder {

        TextView title;
        ImageView thumbnail;

    }

    // Drops cart entries whose quantities are all zero.
    public JSONArray updateCartproductQuantity() {
        // Unlike UpdateData, this ignores the weekly and alternate flags, so an all-zero entry is
        // dropped even when weekly is set. It returns null if the stored cart cannot be parsed,
        // and it does not write the result back.
        String cartProductDetail = prefs.getString("cart_product_detail_subscription", "");
        JSONArray productCart = null;
        try {
            productCart = new JSONArray(cartProductDetail);
            for (int j = 0; j < productCart.length(); j++) {
                JSONObject jsonObject = productCart.getJSONObject(j);
                String id = jsonObject.getString("productId");
                String entryPackageId = jsonObject.getString("package");

                String sDay = jsonObject.getString("sDay");
                String mDay = jsonObject.getString("mDay");
                String tDay = jsonObject.getString("tDay");
                String wDay = jsonObject.getString("wDay");
                String thDay = jsonObject.getString("thDay");
                String fDay = jsonObject.getString("fDay");
                String satDay = jsonObject.getString("satDay");
                String quantity = jsonObject.getString("quantity");
                String alterDay = jsonObject.getString("alternate_quantity");
                // Quantity "0" with every count "0" is removed. Quantity "0" with satDay "1"
                // stays, as does any entry whose quantity is not "0".
                if (quantity.equals("0")) {
                    if (sDay.equals("0") && mDay.equals("0") && tDay.equals("0") && wDay.equals("0") && thDay.equals("0") && fDay.equals("0") && satDay.equals("0") && alterDay.equals("0")) {
                        productCart.remove(j);
                        j--;
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return productCart;
    }
}
