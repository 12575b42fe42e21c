/*
 * Shows products as swipeable tabs under a custom action bar whose badge counts cart entries.
 * onCreate reads the extras and saved login JSON, builds the bar, then starts ProductLoadTask.
 * onPreExecute reloads cart and subscription selections from shared preferences into public static
 * lists that other screens read. doInBackground fetches products. onPostExecute shows a
 * no-products layout or a ViewPager with one ProductsFragment per categoryNames entry. With
 * screen_product set, one product's packages fill a single untitled tab with the indicator hidden.
 * Otherwise the location's products are grouped into category tabs, filtered by brand or category
 * id.
 */
package com.app.product;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.checkoutcart.CheckOutActivity;
import com.app.comingtmrw.ComingTommarow;
import com.app.library.HostUrl;
import com.app.viewpagerindicator.TabPageIndicator;
import com.solteza.R;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ProductTabsDefault extends AppCompatActivity {

    /**
     * Tab titles, null until doInBackground succeeds; the pager adapter reads their length, so it
     * is built only after a successful load.
     */
    private String[] categoryNames;
    public static Context context;
    /**
     * Filled from the saved login JSON and sent as the Auth-Key header on each request; static so
     * other screens can read them.
     */
    public static String auth_key = "", user_id = "";
    /**
     * Static so updateData can change the cart badge without an instance; it points at the badge
     * of the most recently created screen.
     */
    static TextView actionBarHeading;
    /**
     * These three lists are parallel: index i of each describes the same cart entry. The weekly,
     * alternate and JSON lists declared below follow the same index.
     */
    public static ArrayList<String> getCartProductId = new ArrayList<>();
    public static ArrayList<String> getCartProductQuantity = new ArrayList<>();
    public static ArrayList<String> getCartProductPackageId = new ArrayList<>();
    public static ArrayList<String> getSubscription = new ArrayList<>();
    /**
     * Parallel lists filled from the saved dialog subscriptions, one index per entry.
     */
    public static ArrayList<String> getPoductIDSubscription = new ArrayList<>();
    public static ArrayList<String> getProductPackageIdSubscription = new ArrayList<>();
    public static ArrayList<String> getProductDateSubscription = new ArrayList<>();
    public static ArrayList<Boolean> getWeeklySubscription = new ArrayList<>();
    public static ArrayList<Boolean> getAlternateDaySubscription = new ArrayList<>();
    public static ArrayList<String> getSingleJSONSubscription = new ArrayList<>();
    SharedPreferences prefs;
    String locationId = "", regionId = "";
    String categoryId = "";
    String viewType = "";
    /**
     * True when opened for a single product; it switches both the request made and the tab layout.
     */
    boolean isScreenProduct = false;
    String categoryName = "Products";
    String navigationObjectId = "";


    /**
     * One JSON array string per tab, index-aligned with categoryNames.
     */
    public ArrayList<String> productArrays = new ArrayList<String>();

    /**
     * Needs onCreate to have set actionBarHeading first, or it throws NullPointerException. It
     * hides an empty count and shows it again once the cart has items.
     */
    public static void updateData() {
        actionBarHeading.setText("" + ProductTabsDefault.getCartProductId.size());
        if (ProductTabsDefault.getCartProductId.size() == 0) {
            actionBarHeading.setVisibility(View.GONE);
        } else
            actionBarHeading.setVisibility(View.VISIBLE);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without extras the defaults above stay: category mode with an empty category id, and the
        // heading "Products".
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            categoryId = extra.getString("category_id");
            categoryName = extra.getString("category_name");
            viewType = extra.getString("view_type");
            isScreenProduct = extra.getBoolean("screen_product");
            navigationObjectId = extra.getString("navigation_object_id");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Static reference, replaced by each new instance.
        context = this;
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        try {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.single_heading_actionbar, null);
        // Must be set before the task starts, since onPreExecute writes the badge count into it.
        actionBarHeading = view.findViewById(R.id.action_bar_heading);
        TextView headingTop = view.findViewById(R.id.name);
        // The server sends the literal text "null", which is shown as blank, as is a missing extra.
        if ("null".equals(categoryName)) {
            categoryName = "";
        }
        headingTop.setText(categoryName);
        ImageView backButton = view.findViewById(R.id.action_bar_backbutton);
        ImageView cartCheckout = view.findViewById(R.id.cart_checkout);
        cartCheckout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checkout and the next-day screen both finish this one after opening theirs.
                Intent intent = new Intent(ProductTabsDefault.this, CheckOutActivity.class);
                startActivity(intent);
                finish();
            }
        });

        ImageView comingTommorow = view.findViewById(R.id.coming_tmrw);
        comingTommorow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProductTabsDefault.this, ComingTommarow.class);
                startActivity(intent);
                finish();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The custom view gets a parent only after setCustomView. That parent is the toolbar,
        // whose insets are zeroed so the heading spans the full width.
        getSupportActionBar().setCustomView(view);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        Toolbar parent = (Toolbar) view.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        try {
            // The login entry is a JSON object holding location_id, region_id, auth_key and
            // user_id. If it is missing or empty, the parse throws and the ids stay "". The
            // requests then go out with empty values.
            prefs = getSharedPreferences(HostUrl.prefName, Context.MODE_PRIVATE);
            String loginStatus = prefs.getString("user-login", "");
            JSONObject object = new JSONObject(loginStatus);
            locationId = object.getString("location_id");
            regionId = object.getString("region_id");
            auth_key = object.getString("auth_key");
            user_id = object.getString("user_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // Started last, once prefs, the ids and the badge view are in place.
        new ProductLoadTask().execute();
    }


    private class ProductLoadTask extends AsyncTask<Void, Void, Void> {

        /**
         * Non-cancelable: the later setCancelable(false) overrides the earlier true.
         */
        ProgressDialog progressDialog;
        /**
         * Becomes 1 only after an HTTP 200 whose meta.code is also 200; every other path leaves it
         * at 0.
         */
        int status = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ProductTabsDefault.this);
            progressDialog.setCancelable(true);
            progressDialog.setMessage("Processing");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();

            // Runs on the UI thread before the request. The static lists get new instances rather
            // than being cleared, so code still holding the old lists keeps their old contents.
            try {

                getCartProductId = new ArrayList<>();
                getCartProductQuantity = new ArrayList<>();
                getCartProductPackageId = new ArrayList<>();
                getSubscription = new ArrayList<>();
                getWeeklySubscription = new ArrayList<>();
                getAlternateDaySubscription = new ArrayList<>();
                getSingleJSONSubscription = new ArrayList<>();

                getPoductIDSubscription = new ArrayList<>();
                getProductPackageIdSubscription = new ArrayList<>();
                getProductDateSubscription = new ArrayList<>();

                // Cart and dialog loading share one try, so a malformed cart entry stops both:
                // entries read so far are kept and the dialog lists stay empty.
                String cartProduct = prefs.getString("cart_product_detail_subscription", "");
                if (!cartProduct.isEmpty()) {

                    JSONArray jsonArray = new JSONArray(cartProduct);
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(j);

                        String productId = jsonObject.getString("productId");
                        String quantity = jsonObject.getString("quantity");
                        String packageId = jsonObject.getString("package");
                        // The day fields are read but not stored; a missing key still throws
                        // and stops loading the rest of the cart.
                        String sDay = jsonObject.getString("sDay");
                        String mDay = jsonObject.getString("mDay");
                        String tDay = jsonObject.getString("tDay");
                        String wDay = jsonObject.getString("wDay");
                        String thDay = jsonObject.getString("thDay");
                        String fDay = jsonObject.getString("fDay");
                        String satDay = jsonObject.getString("satDay");
                        String alternateQuantity = jsonObject.getString("alternate_quantity");
                        Boolean weekly = jsonObject.getBoolean("weekly");
                        Boolean alternate = jsonObject.getBoolean("alternate");

                        // Every value is read before any add, so a missing key skips the whole
                        // entry and the parallel lists stay aligned.
                        getCartProductId.add(productId);
                        getCartProductQuantity.add(quantity);
                        getCartProductPackageId.add(packageId);
                        getWeeklySubscription.add(weekly);
                        getAlternateDaySubscription.add(alternate);


                        // The whole saved entry is kept as JSON text at the same index.
                        getSingleJSONSubscription.add(jsonObject.toString());
                    }

                    // Same badge update as updateData. It is reached only when a cart string was
                    // saved; otherwise the badge keeps its layout state.
                    actionBarHeading.setText("" + ProductTabsDefault.getCartProductId.size());
                    if (ProductTabsDefault.getCartProductId.size() == 0) {
                        actionBarHeading.setVisibility(View.GONE);
                    } else
                        actionBarHeading.setVisibility(View.VISIBLE);
                }


                // Each saved dialog entry gives a product id, package id and start date at
                // matching indexes.
                String dialogProduct = prefs.getString("dialog_product_detail_subscription", "");
                if (!dialogProduct.isEmpty()) {
                    JSONArray jsonArray = new JSONArray(dialogProduct);
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(j);

                        String productId = jsonObject.getString("product_id");
                        String packageId = jsonObject.getString("product_package_id");
                        String startDate = jsonObject.getString("start_date");

                        getPoductIDSubscription.add(productId);
                        getProductPackageIdSubscription.add(packageId);
                        getProductDateSubscription.add(startDate);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


            // doInBackground appends to this list, so it starts empty.
            productArrays = new ArrayList<>();

        }

        @Override
        protected Void doInBackground(Void... params) {

            // Category mode posts the ids in the query string with an empty body; product mode
            // sends them in a JSON body.
            if (!isScreenProduct) {
                try {
                    HttpClient client = new DefaultHttpClient();
                    String api_url = "";
                    // viewType "brand" filters by brand_id; any other value, including "" and a
                    // missing extra, filters by category_id.
                    if ("brand".equals(viewType)) {
                        // Ids are concatenated as they are: location "5" and category "7" give
                        // ...by-cat?location_id=5&category_id=7.
                        api_url = HostUrl.apiUrl3 + "products/get-products-by-location-mobile-by-brand?location_id=" + locationId + "&brand_id=" + categoryId;
                    } else
                        api_url = HostUrl.apiUrl3 + "products/get-products-by-location-mobile-by-cat?location_id=" + locationId + "&category_id=" + categoryId;
                    HttpPost post = new HttpPost(api_url);
                    System.out.println("api_url-->  get Product by location  " + api_url);

                    StringEntity se = new StringEntity("");
                    post.setEntity(se);
                    post.setHeader("Auth-Key", auth_key);
                    post.addHeader("Accept", "application/json");
                    post.addHeader("Content-Type", "application/json");
                    HttpResponse response = client.execute(post);
                    int statusCode = response.getStatusLine().getStatusCode();
                    String responseData = EntityUtils.toString(response.getEntity());
                    System.out.println("responseData  Product Tab  ----> " + responseData);
                    // The body is parsed before the status check, so a non-JSON error body throws
                    // and the catch sets status to 0.
                    JSONObject json = new JSONObject(responseData);
                    if (statusCode == 200) {
                        JSONObject meta = json.getJSONObject("meta");
                        int code = meta.getInt("code");
                        if (code == 200) {
                            JSONArray jsonArray = json.getJSONArray("data");
                            // Sized from the response, so an empty data array gives zero tabs and
                            // leads to the no-products layout.
                            categoryNames = new String[jsonArray.length()];

                            // categoryNames[i] and productArrays entry i line up, so tab i shows
                            // category i's product array.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject category = jsonArray.getJSONObject(i);
                                String catName = category.getString("category_name");
                                JSONArray products = category.getJSONArray("products");
                                categoryNames[i] = catName;
                                productArrays.add(products.toString());
                            }
                            status = 1;
                        } else {
                            status = 0;
                            meta.getString("messgae");
                        }
                    } else {
                        status = 0;
                    }
                } catch (Exception e) {
                    // Any network or parse failure ends in the no-products layout.
                    status = 0;
                    e.printStackTrace();
                }
            } else {
                try {
                    HttpClient client = new DefaultHttpClient();
                    // Sends product_id (the navigation_object_id extra), location_id and region_id
                    // as a JSON body.
                    String api_url = HostUrl.apiUrl3 + "products/get-packages-by-product-id";
                    HttpPost post = new HttpPost(api_url);
                    System.out.println("Api Url Banner " + api_url);
                    JSONObject json = new JSONObject();
                    json.put("product_id", navigationObjectId);
                    json.put("location_id", locationId);
                    json.put("region_id", regionId);
                    System.out.println("json.tostring//// Banner  -->" + json);
                    StringEntity se = new StringEntity(json.toString());
                    post.setEntity(se);
                    post.setHeader("Auth-Key", auth_key);
                    post.addHeader("Accept", "application/json");
                    post.addHeader("Content-Type", "application/json");
                    HttpResponse response = client.execute(post);
                    int statusCode = response.getStatusLine().getStatusCode();
                    String responseData = EntityUtils.toString(response.getEntity());
                    System.out.println("responseData---->   get Product banner  ???????????????    " + responseData);
                    JSONObject jsonResponse = new JSONObject(responseData);
                    if (statusCode == 200) {
                        JSONObject meta = jsonResponse.getJSONObject("meta");
                        int code = meta.getInt("code");
                        if (code == 200) {
                            JSONArray jsonArray = jsonResponse.getJSONArray("data");
                            System.out.println("Banner Array Size  " + jsonArray.length());
                            // A single tab with an empty title, whose content is the whole data
                            // array.
                            categoryNames = new String[1];
                            categoryNames[0] = "";

                            productArrays.add(jsonArray.toString());
                            status = 1;
                        } else {
                            status = 0;
                            meta.getString("messgae");
                        }
                    } else {
                        // status is not set here, but it is still 0 from its initial value.
                        jsonResponse.getString("message");
                    }
                } catch (Exception e) {
                    // Unlike category mode, this catch does not set status; it is 0 anyway unless
                    // the success branch finished.
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the UI thread after doInBackground; the dialog is dismissed before the
            // content view is replaced.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            // Neither check alone is enough: category mode with an empty data array has status 1
            // but no arrays. Product mode adds one array on success, even an empty one.
            if (productArrays.size() == 0 || status == 0) {
                setContentView(R.layout.no_product_found);
            } else {
                setContentView(R.layout.product_main_tabs);
                ViewPager viewPager = findViewById(R.id.pager);
                TabPageIndicator tabPageIndicator = findViewById(R.id.indicator);
                // Built only here, after categoryNames and productArrays are filled.
                viewPager.setAdapter(new ProductPagerAdapter(getSupportFragmentManager()));
                tabPageIndicator.setViewPager(viewPager);
                // Product mode has one untitled tab, so the indicator is hidden.
                if (isScreenProduct) {
                    tabPageIndicator.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * Reads categoryNames and productArrays of the enclosing activity; the fragments are managed
     * by the activity's support fragment manager.
     */
    class ProductPagerAdapter extends FragmentPagerAdapter {
        public ProductPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Equals productArrays.size() after a successful load.
            return categoryNames.length;
        }

        @Override
        public Fragment getItem(int position) {
            // position is always less than the length, so the modulo changes nothing. productArrays
            // must have the same length as categoryNames.
            return ProductsFragment.newInstance(categoryNames[position % categoryNames.length], productArrays.get(position), position, categoryNames[position]);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // In product mode this is the empty title.
            return categoryNames[position % categoryNames.length];
        }
    }
}
