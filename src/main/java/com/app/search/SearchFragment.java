/*
 * Live product search screen. Each text change or submit replaces the results with an empty list
 * and adapter. When the trimmed query has at least three characters, a background task fetches
 * matching products over HTTP and turns each JSON row into a SubProductDetails. It fills in cart
 * quantity and subscription state from ProductTabsDefault's static cart lists, then appends the
 * rows on the main thread. The fields products, adapter and query are shared between the listeners
 * and the task, and each task captures them when it is created, so its rows land in the list of
 * the search that started it. Closing the search or scrolling the list hides the keyboard.
 */
package com.app.search;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.library.HideKeyBoard;
import com.app.library.HostUrl;
import com.app.product.NotifyDataAdapter;
import com.app.product.ProductTabsDefault;
import com.app.product.SubProductAdapter;
import com.app.product.SubProductDetails;
import com.solteza.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SearchFragment extends Fragment {
    SearchView searchView;
    TextView noDataView;
    ProgressBar progressBar;
    ListView resultList;

    /**
     * Backing list for the current search. A new search or a close gives this field a new list
     * instead of clearing the old one, so an older task still holds its own list.
     */
    ArrayList<SubProductDetails> products;
    /**
     * Current adapter. onPostExecute compares a task's captured adapter with this field by
     * reference to tell whether that task is still the latest search.
     */
    SubProductAdapter adapter = null;
    /**
     * Holds the trimmed text of the last query. Once it reaches three characters it is replaced by
     * its percent-encoded form before the task captures it.
     */
    String query = "";
    /**
     * Same object as activity, set in onAttach. It is cast to com.app.product.NotifyDataAdapter
     * for each adapter, so a host activity that does not implement that interface fails with
     * ClassCastException when the view is created or a search runs.
     */
    Context context;
    Activity activity;



    /**
     * The fragment lifecycle calls this before onCreateView, so context and activity are set by
     * the time the listeners and tasks use them.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        this.activity = activity;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.serach_fragment, null);
        noDataView = view.findViewById(R.id.no_data_search);
        searchView = view.findViewById(R.id.searchView);
        progressBar = view.findViewById(R.id.progressBar2);

        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(searchView, InputMethodManager.SHOW_IMPLICIT);

        // Closing drops the old results by swapping in a new empty list and adapter. resultList is
        // assigned further down in this method, before the view is returned, so it is set by the
        // time the user can close the search. Returning false lets SearchView carry out its
        // default close behaviour.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                HideKeyBoard.hideKeyboard(activity);
                products = new ArrayList<>();
                adapter = new SubProductAdapter(activity, (NotifyDataAdapter) context, R.layout.item_product_main, products);
                resultList.setAdapter(adapter);
                return false;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Shared by typing and submit. Every call first empties the results and hides the
            // no-data text, so a query shorter than three trimmed characters leaves an empty list
            // with no message. For example, " ab " trims to "ab" and starts no request, while
            // "milk" starts one.
            public void runSearch(String newText) {
                products = new ArrayList<>();
                adapter = new SubProductAdapter(activity, (NotifyDataAdapter) context, R.layout.item_product_main, products);
                resultList.setAdapter(adapter);
                query = newText.trim();
                noDataView.setVisibility(View.GONE);
                if (query.length() >= 3) {
                    // The query is percent-encoded as one URL path segment. For example,
                    // "red milk" becomes "red%20milk" and "50%/a" becomes "50%25%2Fa".
                    query = Uri.encode(query.trim());
                    // The task is built only after query, products and adapter are updated, so its
                    // field initializers capture this search's values.
                    new ProductSearchTask().execute();
                }
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning true marks the change as handled. A request may start on every
                // keystroke once the text has three characters.
                runSearch(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit runs the same search again, so pressing enter after typing sends a second
                // request for text that the last change already searched.
                runSearch(query);
                return true;
            }
        });
        // Initial empty list and adapter, so the list shows nothing and the task fields have
        // targets before any search runs.
        products = new ArrayList<>();
        adapter = new SubProductAdapter(activity, (NotifyDataAdapter) context, R.layout.item_product_main, products);
        resultList = view.findViewById(R.id.listView);
        resultList.setAdapter(adapter);
        resultList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any non-idle state, whether a touch scroll or a fling, hides the keyboard so it
                // does not cover the results.
                if (scrollState != SCROLL_STATE_IDLE)
                    HideKeyBoard.hideKeyboard(activity);
            }


            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        return view;
    }

    /**
     * Sends the query of the search that started it, and its rows go to that search's list and
     * adapter, so an earlier search still running adds nothing to a later one's list.
     */
    private class ProductSearchTask extends AsyncTask<Void, Void, Void> {
        final String resultQuery = query;
        final ArrayList<SubProductDetails> resultProducts = products;
        /**
         * Besides receiving rows, this reference is compared with the fragment's adapter field in
         * onPostExecute.
         */
        final SubProductAdapter resultAdapter = adapter;

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs off the main thread. Any exception, such as a network failure, a non-JSON body
            // or a missing key, is caught at the end and the task still returns, so onPostExecute
            // hides the progress bar.
            try {
                HttpClient httpclient = new DefaultHttpClient();
                String url = HostUrl.apiUrl3 + "products/get-all-products-query/search/" + resultQuery;
                final HttpGet method = new HttpGet(url);

                method.setHeader("apikey", "");
                method.addHeader("Accept", "application/json");
                method.addHeader("Content-Type", "application/json");

                HttpResponse response = httpclient.execute(method);
                int statusCode = response.getStatusLine().getStatusCode();
                String responseData = EntityUtils.toString(response.getEntity());
                // The body is parsed before the status is checked, so a non-JSON error body throws
                // here and no rows are added.
                final JSONObject json = new JSONObject(responseData);

                // Rows are read only when both the HTTP status and meta.code are 200. Any other
                // combination adds nothing to the list.
                if (statusCode == 200) {
                    JSONObject meta = json.getJSONObject("meta");
                    int code = meta.getInt("code");
                    if (code == 200) {
                        JSONArray jsonArray = json.getJSONArray("data");

                        // A row missing any key read below throws out of the whole loop. Rows
                        // already posted stay in the list, and later rows are skipped.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject data = jsonArray.getJSONObject(i);

                            final String productName = data.getString("product_name");
                            final String brandName = data.getString("brand_name");
                            final String productDescription = data.getString("product_description");
                            final String productId = data.getString("product_id");
                            final String productImage = data.getString("product_image");
                            final String productPackageId = data.getString("product_package_id");
                            final String productPackageName = data.getString("product_package_name");
                            // Shown price and MRP include the prepaid charge, as on the product list.
                            final String productPrice = String.valueOf(data.getDouble("product_price") + data.getDouble("prepaid_charge"));
                            final String productThumbs = data.getString("product_thumbs");
                            // For example, product_package_mrp 50 plus prepaid_charge 5 becomes
                            // "55.0".
                            final String productPackageMrp = String.valueOf(data.getDouble("product_package_mrp") + data.getDouble("prepaid_charge"));

                            final SubProductDetails details = new SubProductDetails();
                            // The brand is put before the name, so brand "Fresh" and name "Milk"
                            // display as "Fresh Milk".
                            details.setProductName(brandName + " " + productName);

                            details.setProductDescription(productDescription);
                            details.setProductId(productId);
                            details.setProductImage(productImage);
                            details.setProductPackageId(productPackageId);
                            details.setProductPackageName(productPackageName);
                            details.setProductPrice(productPrice);
                            details.setProductThumbs(productThumbs);
                            details.setProductSingleJson(data.toString());
                            details.setProductPackageMrp(productPackageMrp);
                            details.setCategoryScreen("category");
                          // The JSON text is stored only when subscription_setting is an object. A
                          // missing key, a JSON null or any other type stores the literal string
                          // "null".
                          if (data.has("subscription_setting")) {
                                if (data.get("subscription_setting") instanceof JSONObject) {
                                    details.setSubscriptionSetting("" + data.getJSONObject("subscription_setting"));
                                } else
                                    details.setSubscriptionSetting("null");
                            } else {
                                details.setSubscriptionSetting("null");
                            }
                            // The default date is the day after the device's current date,
                            // formatted dd/MM/yyyy. Calendar.add rolls over month and year ends,
                            // and a cart entry below may replace this date.
                            DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                            Date date = new Date();
                            Calendar c = Calendar.getInstance();
                            c.setTime(date);
                            c.add(Calendar.DATE, 1);
                            details.setDate(dateFormat.format(c.getTime()));

                            // The id and the package id are looked up separately. Quantity, the
                            // subscription flags and JSON are taken at the package id's index.
                            if (ProductTabsDefault.getCartProductId.contains(productId) && ProductTabsDefault.getCartProductPackageId.contains(productPackageId)) {
                                // Both contains checks passed, so indexOf returns at least 0 here,
                                // and each lookup uses the first cart position of this package id.
                                details.setProductQuantityCart(ProductTabsDefault.getCartProductQuantity.get(ProductTabsDefault.getCartProductPackageId.indexOf(productPackageId)));

                                boolean isWeeklyChecked = ProductTabsDefault.getWeeklySubscription.get(ProductTabsDefault.getCartProductPackageId.indexOf(productPackageId));
                                boolean isAlternateDayChecked = ProductTabsDefault.getAlternateDaySubscription.get(ProductTabsDefault.getCartProductPackageId.indexOf(productPackageId));
                                String cartEntry = ProductTabsDefault.getSingleJSONSubscription.get(ProductTabsDefault.getCartProductPackageId.indexOf(productPackageId));

                                details.setWeeklyCheckBox(isWeeklyChecked);
                                details.setAlternateDayCheckBox(isAlternateDayChecked);

                                // All eight strings, the boolean and alternate_quantity are read
                                // before any setter runs. A missing key therefore leaves every
                                // subscription field at its default and the date at tomorrow,
                                // while the two checkbox flags set above remain.
                                try {
                                    JSONObject subData = new JSONObject(cartEntry);
                                    String sDay = subData.getString("sDay");
                                    String mDay = subData.getString("mDay");
                                    String tDay = subData.getString("tDay");
                                    String wDay = subData.getString("wDay");
                                    String thDay = subData.getString("thDay");
                                    String fDay = subData.getString("fDay");
                                    String satDay = subData.getString("satDay");
                                    String cartDate = subData.getString("date");

                                    Boolean subscription = subData.getBoolean("subscription");
                                    String alternateQuantity = subData.getString("alternate_quantity");
                                    details.setSunBcription(subscription);
                                    details.setsDayCount(sDay);
                                    details.setmDayCount(mDay);
                                    details.settDayCount(tDay);
                                    details.setwDayCount(wDay);
                                    details.setThDayCount(thDay);
                                    details.setfDayCount(fDay);
                                    details.setSatDayCount(satDay);
                                    details.setAlternateQuantity(alternateQuantity);
                                    details.setDate(cartDate);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // A product not in the cart shows quantity "0" and keeps the
                                // default subscription values.
                                details.setProductQuantityCart("0");
                            }

                            // The list and adapter are changed only on the main thread. These
                            // posts are queued before doInBackground returns, so they run ahead of
                            // onPostExecute.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    resultProducts.add(details);
                                    resultAdapter.add(details);
                                }
                            });
                        }
                    } else {
                        json.getString("messgae");
                    }
                } else {
                    json.getString("message");
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the request starts, so the bar is visible for the
            // whole fetch.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressBar.setVisibility(View.GONE);
            resultAdapter.notifyDataSetChanged();

            // The no-data text appears only when this task found nothing and its adapter is still
            // the fragment's current one. A task whose search has been replaced hides the text
            // instead.
            if(resultAdapter.getCount()==0 && resultAdapter == adapter){
                noDataView.setVisibility(View.VISIBLE);
            }else{
                noDataView.setVisibility(View.GONE);
            }

        }
    }

}
