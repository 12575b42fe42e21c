/*
 * Builds the checkout screen from the cart JSON kept in shared preferences and sends that cart to
 * the server as one request. onCreate turns the stored entries into rows through readCart, sums
 * their price times quantity into totalPrice and binds the rows to CheckOutAdapter. The
 * NotifyDataAdapter callbacks keep that same total up to date as rows change, and updateValues
 * redraws the empty notice, the subscription list and the total. The place-order button calls
 * placeOrder, which checks for an empty cart and a logged-in customer before PlaceOrderTask checks
 * the wallet, posts the cart, records the placed subscriptions locally and clears every copy of
 * the cart.
 */
package com.app.checkoutcart;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.PhoneNumber;
import com.app.library.HostUrl;
import com.app.library.LibFunction;
import com.app.product.ProductTabsDefault;
import com.app.wallet.Wallet;
import com.solteza.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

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
 * The cart: its rows from cart_product_detail_subscription through CheckOutAdapter with the
 * running total of the one-time items, the subscriptions it holds, and placing it on the server
 * (orders/place-order): one-time items become an order paid from the wallet, subscription items
 * subscriptions. A guest logs in first; a total above the wallet balance offers a recharge.
 */
public class CheckOutActivity extends AppCompatActivity implements NotifyDataAdapter {

    /**
     * The preferences file named by HostUrl.prefName: the cart is read from
     * "cart_product_detail_subscription" and the login JSON from "user-login", and PlaceOrderTask
     * writes both keys back.
     */
    SharedPreferences prefs;
    /**
     * The list object built by readCart in onCreate is also the list CheckOutAdapter is built
     * over. After a successful order both the list and the adapter are replaced with new empty
     * ones.
     */
    ArrayList<CheckOutDetails> products;
    CheckOutAdapter adapter;
    ListView listView;
    ListView subscriptionList;
    TextView totalText;
    TextView emptyText;
    TextView subscriptionHeading;
    /**
     * The sum of price times quantity over the listed rows, where the price already includes the
     * delivery charge. The adapter callbacks change it, showTotal clamps it at zero, and
     * PlaceOrderTask compares it with the wallet balance.
     */
    double totalPrice = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_out);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.prod_checkout_title);
        prefs = getSharedPreferences(HostUrl.prefName, Context.MODE_PRIVATE);
        listView = (ListView) findViewById(R.id.listView);
        subscriptionList = (ListView) findViewById(R.id.subscription_list);
        totalText = (TextView) findViewById(R.id.total_amount);
        emptyText = (TextView) findViewById(R.id.cart_emtpy_text);
        subscriptionHeading = (TextView) findViewById(R.id.subscription_heading);

        // Sums price times quantity for every row, subscription entries included. For example, a
        // price of "45.0" and a quantity of "2" add 90.0. A row whose price or quantity doesn't
        // parse is still listed but adds nothing to the total.
        products = readCart();
        totalPrice = 0;
        for (CheckOutDetails details : products) {
            try {
                totalPrice += Double.parseDouble(details.getProductPrice()) * Double.parseDouble(details.getProductQuantityCart());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The adapter must exist before updateValues runs, because updateValues reads
        // adapter.getCount() to decide whether the empty notice shows.
        adapter = new CheckOutAdapter(this, this, R.layout.item_check_out, products);
        listView.setAdapter(adapter);
        updateValues("");

        Button placeOrder = (Button) findViewById(R.id.place_order);
        placeOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                placeOrder();
            }
        });
    }

    /** One row per cart entry, with the product's figures taken from its single-json. */
    ArrayList<CheckOutDetails> readCart() {
        ArrayList<CheckOutDetails> list = new ArrayList<>();
        try {
            // A missing or empty cart string becomes an empty array, so the screen starts with no
            // rows and a zero total.
            String cart = prefs.getString("cart_product_detail_subscription", "");
            JSONArray entries = cart.isEmpty() ? new JSONArray() : new JSONArray(cart);
            // Any entry that lacks a required key, or is not well-formed, throws into the outer
            // catch and ends the loop. The rows built before it are still returned, and the
            // entries after it are dropped.
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                // single-json holds the product's own record. Names, images and prices come from
                // it, and the scheduling fields come from the cart entry itself.
                JSONObject product = entry.getJSONObject("single-json");
                CheckOutDetails details = new CheckOutDetails();
                details.setProductId(entry.getString("productId"));
                details.setProductPackageId(entry.getString("package"));
                details.setProductQuantityCart(entry.getString("quantity"));
                details.setsDayCount(entry.getString("sDay"));
                details.setmDayCount(entry.getString("mDay"));
                details.settDayCount(entry.getString("tDay"));
                details.setwDayCount(entry.getString("wDay"));
                details.setThDayCount(entry.getString("thDay"));
                details.setfDayCount(entry.getString("fDay"));
                details.setSatDayCount(entry.getString("satDay"));
                details.setWeeklyCheckBox(entry.getBoolean("weekly"));
                details.setAlternateDayCheckBox(entry.getBoolean("alternate"));
                details.setAlternateQuantity(entry.getString("alternate_quantity"));
                details.setSunBcription(entry.getBoolean("subscription"));
                details.setDate(entry.getString("date"));
                details.setProductSingleJson(product.toString());

                String price = product.getString("product_price");
                String mrp = product.getString("product_package_mrp");
                // A product without prepaid_charge is treated as having a charge of "0", so the
                // addition below leaves its figures unchanged.
                String charge = product.optString("prepaid_charge", "0");
                details.setBrand_name(product.optString("brand_name"));
                details.setProductName(product.optString("brand_name") + " " + product.getString("product_name"));
                details.setProductPackageName(product.optString("product_package_name"));
                details.setProductThumbs(product.optString("product_thumbs"));
                details.setProductImage(product.optString("product_image"));
                details.setProductDescription(product.optString("product_description"));
                // The New fields keep the server's price and MRP before the charge is added, so
                // the base figures are still available.
                details.setProductPriceNew(price);
                details.setProductPackageMrpNew(mrp);
                details.setPrepaid_charge(charge);
                // Shown price and MRP include the delivery charge, as on the product list.
                try {
                    // Price and MRP are raised in that order. For example, price "40" with charge
                    // "5" becomes "45.0". If the price fails to parse, neither value changes. If
                    // only the MRP fails, the price keeps the added charge.
                    price = String.valueOf(Double.parseDouble(price) + Double.parseDouble(charge));
                    mrp = String.valueOf(Double.parseDouble(mrp) + Double.parseDouble(charge));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                details.setProductPrice(price);
                details.setProductPackageMrp(mrp);
                list.add(details);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /** The subscription entries of the cart, by name and start date. */
    void showSubscriptions() {
        // Reads the cart again instead of using products, because readCart creates new objects.
        // The names extended below therefore don't show up in the main list's rows.
        ArrayList<CheckOutDetails> subscriptions = new ArrayList<>();
        for (CheckOutDetails details : readCart()) {
            if (details.getSunBcription()) {
                // An alternate-day entry shows its alternate quantity. Any other entry shows all
                // seven day counts, such as "Sun 1 Mon 0 … Sat 2", with ", weekly" added when the
                // weekly box is set.
                String days = details.getAlternateDayCheckBox() ? "alternate days: " + details.getAlternateQuantity()
                        : "Sun " + details.getsDayCount() + " Mon " + details.getmDayCount() + " Tue " + details.gettDayCount()
                        + " Wed " + details.getwDayCount() + " Thu " + details.getThDayCount() + " Fri " + details.getfDayCount()
                        + " Sat " + details.getSatDayCount() + (details.getWeeklyCheckBox() ? ", weekly" : "");
                details.setProductName(details.getProductName() + " " + details.getProductPackageName() + " (" + days + ")");
                subscriptions.add(details);
            }
        }
        subscriptionList.setAdapter(new CheckOutAdapterOrder(this, this, R.layout.item_order_checkout, subscriptions));
        // The heading and the list are hidden together when no cart entry is marked as a
        // subscription.
        subscriptionHeading.setVisibility(subscriptions.isEmpty() ? View.GONE : View.VISIBLE);
        subscriptionList.setVisibility(subscriptions.isEmpty() ? View.GONE : View.VISIBLE);
    }

    void showTotal() {
        // Any total below 0.005 is reset to 0, including negatives left by repeated subtraction.
        // For example, both -0.0000001 and -10 display as 0.00.
        if (totalPrice < 0.005) {
            totalPrice = 0;
        }
        // Shows two decimals after the rupee sign, so a total of 90 displays as "₹90.00" after the
        // label. String.format uses the device locale for the decimal separator.
        totalText.setText(getString(R.string.prod_total) + ": \u20B9" + String.format("%.2f", totalPrice));
    }

    @Override
    public void addPrice(Double mPrice) {
        // addPrice raises the total and redraws it. minusPrice and deletePrice below both lower it
        // by the amount given.
        totalPrice += mPrice;
        showTotal();
    }

    @Override
    public void minusPrice(Double mPrice) {
        totalPrice -= mPrice;
        showTotal();
    }

    @Override
    public void deletePrice(Double mPrice) {
        totalPrice -= mPrice;
        showTotal();
    }

    @Override
    public void updateValues(String quantity) {
        // The quantity argument is not used here. showSubscriptions rereads the stored cart, so
        // the subscription list reflects the preference value at the moment of the call, not the
        // products list.
        emptyText.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        showSubscriptions();
        showTotal();
    }

    void placeOrder() {
        String cart = prefs.getString("cart_product_detail_subscription", "");
        // Both the adapter and the stored cart string must be non-empty. If either is empty, the
        // empty-cart dialog appears and nothing is sent.
        if (adapter.getCount() == 0 || cart.isEmpty()) {
            com.app.library.Dialog.callDialog("Cart", getString(R.string.prod_cart_empty), this);
            return;
        }
        // customerId stays "0" when user-login is missing, does not parse or has no customer_id.
        // That case sends the user to log in.
        String customerId = "0";
        try {
            customerId = new JSONObject(prefs.getString("user-login", "")).getString("customer_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (customerId.equals("0") || customerId.isEmpty()) {
            // Opens the phone-number login with login-flow set and navigate_from set to
            // "checkout". No order is started from this tap.
            Intent intent = new Intent(this, PhoneNumber.class);
            intent.putExtra("login-flow", true);
            intent.putExtra("navigate_from", "checkout");
            startActivity(intent);
            return;
        }
        new PlaceOrderTask().execute();
    }

    void showLowBalance() {
        // A dialog that can't be dismissed by back or an outside tap. Confirm opens the wallet
        // screen and closes the dialog, cancel only closes it, and the cart stays as it is either
        // way.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        View dialogLayout = LayoutInflater.from(this).inflate(R.layout.dialog_lowbalance, null);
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
                startActivity(new Intent(CheckOutActivity.this, Wallet.class));
                dialog.cancel();
            }
        });
        dialog.setContentView(dialogLayout);
        dialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's Up button closes the screen without setting a result.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the wallet balance, then places the cart unless its one-time total is above it.
     */
    private class PlaceOrderTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;
        /**
         * status becomes 1 only when the order request succeeds. message keeps its default text
         * when an exception occurs before any server message is read.
         */
        int status = 0;
        boolean lowBalance = false;
        String message = "Some Error Occurred";
        /**
         * Read on the UI thread in onPreExecute, so the cart that is posted is the stored cart as
         * it was when the task started.
         */
        String cart;
        /**
         * The parsed login JSON. Its wallet_amount is refreshed from the server, and onPostExecute
         * stores it back under user-login whenever parsing succeeded, even if the order fails.
         */
        JSONObject login;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(CheckOutActivity.this);
            progressDialog.setMessage("Processing");
            progressDialog.setCancelable(false);
            progressDialog.show();
            cart = prefs.getString("cart_product_detail_subscription", "");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                login = new JSONObject(prefs.getString("user-login", ""));
                String authKey = login.getString("auth_key");
                HttpClient client = new DefaultHttpClient();
                // Looks up the customer by the stored phone number to get the current wallet
                // balance before anything is placed.
                HttpGet get = new HttpGet(HostUrl.apiUrl3 + "customers/get-customer-by-phone?phone=" + login.getString("customer_phn_number"));
                get.setHeader("Auth-Key", authKey);
                get.addHeader("Accept", "application/json");
                get.addHeader("Content-Type", "application/json");
                HttpResponse response = client.execute(get);
                int statusCode = response.getStatusLine().getStatusCode();
                JSONObject json = new JSONObject(EntityUtils.toString(response.getEntity()));
                // A non-200 HTTP status or a meta code other than 200 stops the task with the
                // server's meta message. A body without meta throws, which leaves the default
                // message.
                if (statusCode != 200 || json.getJSONObject("meta").getInt("code") != 200) {
                    message = json.getJSONObject("meta").getString("message");
                    return null;
                }
                // A null Wallet_amount counts as a balance of 0.
                double wallet = json.getJSONObject("data").isNull("Wallet_amount") ? 0 : json.getJSONObject("data").getDouble("Wallet_amount");
                // Saved before the comparison, so the refreshed balance is written back even when
                // the task stops for low balance.
                login.put("wallet_amount", wallet);
                // Allows half a paisa of slack. With a wallet of 100, a total of 100.004 goes
                // ahead and a total of 100.01 is low.
                if (totalPrice > wallet + 0.005) {
                    lowBalance = true;
                    return null;
                }

                HttpPost post = new HttpPost(HostUrl.apiUrl3 + "orders/place-order");
                JSONObject body = new JSONObject();
                body.put("customer_id", login.getString("customer_id"));
                // The stored cart string is parsed and sent as it is, with each entry's
                // single-json and subscription fields included.
                body.put("cart", new JSONArray(cart));
                post.setEntity(new StringEntity(body.toString(), "UTF-8"));
                post.setHeader("Auth-Key", authKey);
                post.addHeader("Accept", "application/json");
                post.addHeader("Content-Type", "application/json");
                response = client.execute(post);
                statusCode = response.getStatusLine().getStatusCode();
                json = new JSONObject(EntityUtils.toString(response.getEntity()));
                JSONObject meta = json.getJSONObject("meta");
                message = meta.getString("message");
                // Success needs both the HTTP status and meta code to be 200. The new balance then
                // comes from data.Wallet_amount, while the message is taken from meta in either
                // case.
                if (statusCode == 200 && meta.getInt("code") == 200) {
                    JSONObject data = json.getJSONObject("data");
                    login.put("wallet_amount", data.getDouble("Wallet_amount"));
                    status = 1;
                }
            } catch (Exception e) {
                // Any exception leaves status at 0, so onPostExecute shows the error dialog with
                // whatever message has been set so far.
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
            if (login != null) {
                // commit() writes synchronously on the UI thread before any dialog appears.
                prefs.edit().putString("user-login", login.toString()).commit();
            }
            // Low balance is checked first. The cart is kept and the recharge dialog is offered.
            if (lowBalance) {
                showLowBalance();
            } else if (status == 1) {
                // The placed subscriptions join the local list the product rows mark as
                // subscribed; then the cart is emptied.
                SimpleDateFormat cartFormat = new SimpleDateFormat("dd/MM/yyyy");
                SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd");
                // readCart must run before the cart is cleared below. Each subscription's cart
                // date is converted from day/month/year to year-month-day. If that date doesn't
                // parse, the stored string is passed unchanged.
                for (CheckOutDetails details : readCart()) {
                    if (details.getSunBcription()) {
                        String startDate = details.getDate();
                        try {
                            startDate = serverFormat.format(cartFormat.parse(startDate));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        LibFunction.addSubscriptionToLocal(details.getProductId(), details.getProductPackageId(), startDate, CheckOutActivity.this);
                    }
                }
                // An empty string is the value that both readCart and placeOrder treat as an empty
                // cart.
                prefs.edit().putString("cart_product_detail_subscription", "").commit();
                // The static cart lists held on ProductTabsDefault are replaced with new empty
                // lists as well.
                ProductTabsDefault.getCartProductId = new ArrayList<>();
                ProductTabsDefault.getCartProductQuantity = new ArrayList<>();
                ProductTabsDefault.getCartProductPackageId = new ArrayList<>();
                ProductTabsDefault.getWeeklySubscription = new ArrayList<>();
                ProductTabsDefault.getAlternateDaySubscription = new ArrayList<>();
                ProductTabsDefault.getSingleJSONSubscription = new ArrayList<>();
                // A new list and a new adapter are built rather than clearing the old ones. The
                // total is zeroed before updateValues, so the screen shows 0.00 and the empty
                // notice.
                products = new ArrayList<>();
                adapter = new CheckOutAdapter(CheckOutActivity.this, CheckOutActivity.this, R.layout.item_check_out, products);
                listView.setAdapter(adapter);
                totalPrice = 0;
                updateValues("");
                // Shows the server's success message through callDialogOkFinish.
                com.app.library.Dialog.callDialogOkFinish("Success", message, CheckOutActivity.this);
            } else {
                com.app.library.Dialog.callDialog("Error", message, CheckOutActivity.this);
            }
        }
    }
}
