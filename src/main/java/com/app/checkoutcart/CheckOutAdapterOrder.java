/*
 * Shows checkout rows for a list of CheckOutDetails and keeps the subscription cart, stored as a
 * JSON array string under the key "cart_product_detail_subscription" in shared preferences.
 * addProductCartSubscription writes an entry into that array and drops any entry with the same
 * package; when the array already had content, it also prunes entries whose counts are all "0".
 * UpdateData then parses the array back into static parallel lists on ProductTabsDefault, and
 * ProductTabsDefault.updateData is called last. Both updateCartproductQuantity overloads read the
 * stored array afresh rather than taking one as an argument, so a write must be committed before
 * they run. getView fills each row's name and date from the adapter's own copy of the details.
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
import android.widget.TextView;

import com.app.library.HostUrl;
import com.app.product.ProductTabsDefault;
import com.solteza.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckOutAdapterOrder extends ArrayAdapter<CheckOutDetails> {

    /**
     * Private copy of the list given to the constructor; add, getCount, getItem and getView all
     * work on this copy, so later changes to the caller's list don't reach the rows.
     */
    private ArrayList<CheckOutDetails> details;

    public ViewHolder holder1 = null;

    /**
     * Preferences file named by HostUrl.prefName; its "cart_product_detail_subscription" string is
     * the single cart store that every cart method here reads and writes.
     */
    SharedPreferences preferences;

    private Context context;

    public CheckOutAdapterOrder(Context context, NotifyDataAdapter notifyDataAdapter, int resource,
                                ArrayList<CheckOutDetails> details) {
        super(context, resource, details);
        ImageLoader.getInstance();
        this.details = new ArrayList<CheckOutDetails>();
        this.details.addAll(details);
        this.context = context;
        preferences = context.getSharedPreferences(HostUrl.prefName, Context.MODE_PRIVATE);
        new DisplayImageOptions.Builder()
                .cacheInMemory().cacheOnDisc().build();
        new FadeInImageListener();

    }


    /**
     * Rebuilds the static parallel cart lists in ProductTabsDefault from the stored cart JSON. The
     * lists are replaced before parsing, so if parsing fails they stay empty or hold only the
     * entries read before the failure.
     */
    public void UpdateData() {
        try {
            ProductTabsDefault.getCartProductId = new ArrayList<>();
            ProductTabsDefault.getCartProductQuantity = new ArrayList<>();
            ProductTabsDefault.getCartProductPackageId = new ArrayList<>();
            ProductTabsDefault.getWeeklySubscription = new ArrayList<>();
            ProductTabsDefault.getAlternateDaySubscription = new ArrayList<>();
            ProductTabsDefault.getSingleJSONSubscription = new ArrayList<>();
            // When nothing is stored the default is an empty string. new JSONArray("") then
            // throws, the catch below takes it, and the lists stay empty.
            String cartproductDetails = preferences.getString("cart_product_detail_subscription", "");
            JSONArray jsonArray = new JSONArray(cartproductDetails);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String id = jsonObject.getString("productId");
                String quantity = jsonObject.getString("quantity");
                String sDay = jsonObject.getString("sDay");
                String mDay = jsonObject.getString("mDay");
                String tDay = jsonObject.getString("tDay");
                String wDay = jsonObject.getString("wDay");
                String thDay = jsonObject.getString("thDay");
                String fDay = jsonObject.getString("fDay");
                String satDay = jsonObject.getString("satDay");
                String alternate_quantity = jsonObject.getString("alternate_quantity");
                Boolean weekly = jsonObject.getBoolean("weekly");
                Boolean alternate = jsonObject.getBoolean("alternate");


                // An entry whose quantity, seven day counts and alternate_quantity are all the
                // text "0" is kept only if weekly or alternate is set. For example, an all-"0"
                // entry with weekly false and alternate false is skipped, while the same entry
                // with weekly true is listed with quantity "0". The checks compare text, so "00"
                // counts as non-zero.
                if (quantity.equals("0") && sDay.equals("0") && mDay.equals("0") && tDay.equals("0") && wDay.equals("0") && thDay.equals("0") && fDay.equals("0") && satDay.equals("0") && alternate_quantity.equals("0")) {
                    if (weekly || alternate) {
                        ProductTabsDefault.getCartProductId.add(id);
                        ProductTabsDefault.getCartProductQuantity.add(quantity);
                    }
                } else {
                    ProductTabsDefault.getCartProductId.add(id);
                    ProductTabsDefault.getCartProductQuantity.add(quantity);
                }
                // The other lists follow the entries listed above, index for index.
                if (ProductTabsDefault.getCartProductId.size() > ProductTabsDefault.getCartProductPackageId.size()) {
                    // Each pass adds at most one id, so the id list is exactly one ahead of the
                    // package list right after an add and equal to it otherwise; that is why the
                    // size test picks out just the listed entries.
                    ProductTabsDefault.getCartProductPackageId.add(jsonObject.getString("package"));
                    ProductTabsDefault.getWeeklySubscription.add(weekly);
                    ProductTabsDefault.getAlternateDaySubscription.add(alternate);
                    // The whole entry, nested single-json object included, is kept as its JSON
                    // text.
                    ProductTabsDefault.getSingleJSONSubscription.add(jsonObject.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves one subscription entry into the stored cart. If the cart is empty, a new one-element
     * array is written. Otherwise, entries with the same package are dropped, the new entry is
     * appended and all-zero entries are pruned. singleJson must be the text of a JSON object; if it is
     * not, the exception is caught and nothing new is stored.
     */
    public void addProductCartSubscription(String productId, String quantity, String packageId,
                                           String sDay, String mDay, String tDay, String wDay,
                                           String thDay, String fDay, String satDay, boolean weekly,
                                           boolean alternate, String singleJson, String alternateQuantity, boolean isSubscription, String date) {
        try {
            String cartproductDetails = preferences.getString("cart_product_detail_subscription",
                    "");
            // An absent key reads as "", so this branch handles the first write. No pruning runs
            // here, so an all-zero first entry is stored as is.
            if (cartproductDetails.isEmpty()) {
                JSONArray jsonArray = new JSONArray();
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
                jsonObject.put("alternate_quantity", alternateQuantity);
                jsonObject.put("subscription", isSubscription);
                jsonObject.put("date", date);
                JSONObject jsonObject1 = new JSONObject(singleJson);
                jsonObject.put("single-json", jsonObject1);
                jsonArray.put(jsonObject);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("cart_product_detail_subscription", jsonArray.toString());
                editor.commit();
                // UpdateData reads the value just committed, so it has to come after the commit;
                // ProductTabsDefault.updateData is called once the static lists are rebuilt.
                UpdateData();
                ProductTabsDefault.updateData();
            } else {
                // Starts from the stored array with the entries whose package equals
                // packageId removed; the new entry then goes in as the replacement.
                JSONArray jsonArray = updateCartproductQuantity(productId, packageId);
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
                jsonObject.put("subscription", isSubscription);
                jsonObject.put("alternate_quantity", alternateQuantity);
                jsonObject.put("date", date);
                JSONObject jsonObject1 = new JSONObject(singleJson);
                jsonObject.put("single-json", jsonObject1);
                // If the stored text did not parse, jsonArray is null and this put throws; the
                // catch then leaves the stored cart as it was.
                jsonArray.put(jsonObject);

                // This first commit is needed because the no-argument updateCartproductQuantity
                // reads the cart back from preferences and would not see the new entry otherwise.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("cart_product_detail_subscription", jsonArray.toString());
                editor.commit();
                // Prunes all-zero entries, the one just appended included. Example: saving a
                // package with quantity "0", every day "0" and alternate quantity "0" removes its
                // old entry and then prunes the new one, so the package leaves the cart even when
                // weekly is true.
                JSONArray cartArray = updateCartproductQuantity();
                // The same editor is reused; this put overwrites the value written above.
                editor.putString("cart_product_detail_subscription", cartArray.toString());
                editor.commit();
                UpdateData();
                ProductTabsDefault.updateData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends to the private copy that getCount and getItem read.
     */
    @Override
    public void add(CheckOutDetails item) {
        details.add(item);
    }

    @Override
    public int getCount() {
        return details.size();
    }

    @Override
    public CheckOutDetails getItem(int i) {
        return details.get(i);
    }

    //display content at view
    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row carries its ViewHolder as the view tag; a newly inflated row gets a fresh
        // holder attached here so that the next reuse finds it.
        if (itemView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView = inflater.inflate(R.layout.item_order_checkout, null);
            holder = new ViewHolder();
            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) itemView.getTag();
        }

        // The name view is looked up on every call, for new and recycled rows alike, and then kept
        // on the holder.
        holder.productNameView = itemView.findViewById(R.id.product_name);
        TextView dateView = itemView.findViewById(R.id.date);
        TextView productPriceText = itemView.findViewById(R.id.our_price);
        TextView productQuantity = itemView.findViewById(R.id.product_order_quantity);
        CheckOutDetails checkoutDetails = details.get(position);
        dateView.setText(checkoutDetails.getDate());
        holder.productNameView.setText(checkoutDetails.getProductName());

        // An empty date hides the date view and any other date shows it. The else branch is needed
        // because a recycled row may still be GONE from an earlier position. getDate must be
        // non-null here.
        if (checkoutDetails.getDate().isEmpty()) {
            dateView.setVisibility(View.GONE);
        } else {
            dateView.setVisibility(View.VISIBLE);
        }
        return itemView;
    }

    /**
     * Reads the stored cart, removes every entry whose package equals packageId and returns the
     * result without saving it. Each entry must have all the keys read below; otherwise getString
     * throws, the loop stops and the partly filtered array is returned. If the stored text does
     * not parse, null is returned.
     */
    public JSONArray updateCartproductQuantity(String productId, String packageId) {
        JSONArray cart = null;
        try {
            String cartproductDetails = preferences.getString("cart_product_detail_subscription",
                    "");
            cart = new JSONArray(cartproductDetails);


            for (int i = 0; i < cart.length(); i++) {
                JSONObject entry = cart.getJSONObject(i);


                String entryProductId = entry.getString("productId");
                String entryPackageId = entry.getString("package");

                String sDay = entry.getString("sDay");
                String mDay = entry.getString("mDay");
                String tDay = entry.getString("tDay");
                String wDay = entry.getString("wDay");
                String thDay = entry.getString("thDay");
                String fDay = entry.getString("fDay");
                String satDay = entry.getString("satDay");
                String quantity = entry.getString("quantity");
                String alternate_quantity = entry.getString("alternate_quantity");

                // Example: for packages A, B, A and packageId A, index 0 is removed and B shifts
                // into index 0, which the i-- revisits. B stays, then the A now at index 1 is
                // removed, leaving only B.
                if (entryPackageId.equals(packageId)) {
                    cart.remove(i);
                    i--;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cart;
    }

    /**
     * Reads the stored cart again and returns it with every all-zero entry removed, without
     * saving; the caller commits the result. Unlike UpdateData, it does not look at weekly or
     * alternate. Failures behave as in the overload above: a partial result on a missing key, null
     * when the text does not parse.
     */
    public JSONArray updateCartproductQuantity() {


        JSONArray cart = null;
        try {
            String cartproductDetails = preferences.getString("cart_product_detail_subscription",
                    "");
            cart = new JSONArray(cartproductDetails);
            for (int i = 0; i < cart.length(); i++) {
                JSONObject entry = cart.getJSONObject(i);
                String entryProductId = entry.getString("productId");
                String entryPackageId = entry.getString("package");
                String sDay = entry.getString("sDay");
                String mDay = entry.getString("mDay");
                String tDay = entry.getString("tDay");
                String wDay = entry.getString("wDay");
                String thDay = entry.getString("thDay");
                String fDay = entry.getString("fDay");
                String satDay = entry.getString("satDay");
                String quantity = entry.getString("quantity");
                String alternate_quantity = entry.getString("alternate_quantity");

                // Example: an entry with quantity "2" and all days "0" stays, and so does one with
                // quantity "0" and only wDay "1"; only an entry with all nine values at "0" is
                // removed.
                if (quantity.equals("0") && sDay.equals("0") && mDay.equals("0") && tDay.equals("0") && wDay.equals("0") && thDay.equals("0") && fDay.equals("0") && satDay.equals("0") && alternate_quantity.equals("0")) {
                    cart.remove(i);
                    // stay on this index, the next entry has shifted into it
                    i--;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cart;
    }

    /**
     * Fades an image in over 500 ms the first time its URI finishes loading; later loads of the
     * same URI show without the animation. The view passed in must be an ImageView, or the cast
     * throws.
     */
    private static class FadeInImageListener extends SimpleImageLoadingListener {

        /**
         * Static and synchronized, so every listener instance and loader thread share one record
         * of the URIs already shown.
         */
        static final List<String> loadedUris = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
            if (loadedBitmap != null) {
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
     * Holds the row's name view and is stored as the row's tag for reuse.
     */
    private class ViewHolder {
        TextView productNameView;

    }

}
