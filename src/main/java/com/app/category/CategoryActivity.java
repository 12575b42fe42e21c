/*
 * Reads the stored user-login JSON in onCreate to decide guest status, location and auth key. It
 * then fetches the home payload with HomeLoadTask, which fills categories and sliders in the
 * background and binds them to the grid and the banner pager in onPostExecute. Drawer entries and
 * the toolbar cart and notification buttons all go through openScreen, which sends guests to the
 * phone login for account screens. onResume refreshes the static drawer header and the counts from
 * preferences. Back closes the drawer first, then the search, then the activity.
 */
package com.app.category;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.app.PhoneNumber;
import com.app.ReferCustomerActivity;
import com.app.ReverseLogistics.ReverseLogisticsActivity;
import com.app.calander.CalendarActivity;
import com.app.checkoutcart.CheckOutActivity;
import com.app.comingtmrw.ComingTommarow;
import com.app.extra.MilkMan;
import com.app.extra.PreferenceActivity;
import com.app.library.HostUrl;
import com.app.notification.NotificationActivity;
import com.app.ordershistroy.OrderHistroy;
import com.app.product.ProductTabsDefault;
import com.app.search.SearchFragment;
import com.app.subscription.Subscription;
import com.app.wallet.Wallet;
import com.google.android.material.navigation.NavigationView;
import com.solteza.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The home screen: banners and the grid of categories and brands of the customer's location from
 * categories/get-home, the product search, the cart and notification counts in the toolbar, and
 * the drawer from which every other screen is opened.
 */
public class CategoryActivity extends AppCompatActivity implements com.app.product.NotifyDataAdapter {

    /**
     * The drawer header, kept static so that MilkMan can refresh it after reading the profile.
     */
    static TextView navName, navPhone;

    /**
     * Holds the user-login entry, the stored cart, the notification counter and the
     * delivered-today flag and data that this screen reads.
     */
    SharedPreferences prefs;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    GridView gridView;
    ViewPager viewPager;
    /**
     * Swapped by showSearch and onBackPressed, which make one visible and hide the other.
     */
    View homeContent, searchContainer;
    /**
     * Badges that are hidden while their count is 0.
     */
    TextView cartCount, notificationBadge;

    /**
     * Categories first, then brands, each in server order; a grid position indexes this list
     * directly.
     */
    ArrayList<CategoryDetails> categories = new ArrayList<CategoryDetails>();
    ArrayList<SliderDetails> sliders = new ArrayList<SliderDetails>();
    CategoryAdapter adapter;

    /**
     * Stays true when user-login is missing or unreadable, so a start without a stored login
     * behaves as a guest.
     */
    boolean guest = true;
    /**
     * Read from user-login in onCreate; HomeLoadTask uses them for the query and the Auth-Key
     * header.
     */
    String locationId = "", authKey = "";

    /**
     * Shows the stored customer in the drawer header: name and phone, or "Guest" and the chosen
     * location for a guest.
     */
    public static void updateDataNavigation() {
        if (navName == null) {
            // no home screen has been created yet: there is no header to refresh
            return;
        }
        // The method is static, so the preferences are reached through the header view's context.
        SharedPreferences preferences = navName.getContext().getSharedPreferences(HostUrl.prefName, Context.MODE_PRIVATE);
        try {
            JSONObject user = new JSONObject(preferences.getString("user-login", ""));
            // A customer_id of "0" marks a guest login, which carries a location name in place of
            // a name and phone.
            if (user.getString("customer_id").equals("0")) {
                navName.setText("Guest");
                navPhone.setText(user.getString("location_name"));
            } else {
                navName.setText(user.getString("customer_name"));
                navPhone.setText(user.getString("customer_phn_number"));
            }
        } catch (Exception e) {
            // An absent or partial login leaves the header text as it was.
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.app_name);

        prefs = getSharedPreferences(HostUrl.prefName, Context.MODE_PRIVATE);
        try {
            // Each getString throws on a missing key and skips the lines after it: a login without
            // location_id still sets guest from customer_id but leaves locationId and authKey
            // empty.
            JSONObject user = new JSONObject(prefs.getString("user-login", ""));
            guest = user.getString("customer_id").equals("0");
            locationId = user.getString("location_id");
            authKey = user.getString("auth_key");
        } catch (Exception e) {
            e.printStackTrace();
        }

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's navigation button to the drawer; syncState draws the
        // indicator for the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.core_drawer_open, R.string.core_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        View header = navigationView.getHeaderView(0);
        // Assigning the static header views here makes updateDataNavigation act on this instance's
        // drawer.
        navName = (TextView) header.findViewById(R.id.nav_name);
        navPhone = (TextView) header.findViewById(R.id.nav_phone);
        // The login entry is visible only to guests.
        navigationView.getMenu().findItem(R.id.nav_login).setVisible(guest);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Closed before the next screen starts, so the drawer is shut on return.
                drawerLayout.closeDrawer(GravityCompat.START);
                openScreen(item.getItemId());
                return true;
            }
        });

        cartCount = (TextView) findViewById(R.id.cart_count);
        notificationBadge = (TextView) findViewById(R.id.notification_badge);
        findViewById(R.id.tv_cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar buttons reuse the drawer ids, so openScreen applies the same guest
                // rules to them.
                openScreen(R.id.nav_cart);
            }
        });
        findViewById(R.id.tv_notification).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScreen(R.id.nav_notifications);
            }
        });

        homeContent = findViewById(R.id.home_content);
        searchContainer = findViewById(R.id.search_container);
        findViewById(R.id.search_entry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearch();
            }
        });

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        gridView = (GridView) findViewById(R.id.gridView);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes categories directly because the adapter is built on that same
                // list.
                CategoryDetails details = categories.get(position);
                Intent intent = new Intent(CategoryActivity.this, ProductTabsDefault.class);
                // Brand and category tiles both open ProductTabsDefault, with the brand's id and
                // name put in the category_id and category_name extras; view_type tells the next
                // screen which kind it got.
                if (details.getView_type().equals("brand")) {
                    intent.putExtra("category_id", details.getBrand_id());
                    intent.putExtra("category_name", details.getBrand_name());
                } else {
                    intent.putExtra("category_id", details.getProduct_category_id());
                    intent.putExtra("category_name", details.getProduct_category_name());
                }
                intent.putExtra("view_type", details.getView_type());
                startActivity(intent);
            }
        });

        // Results are appended to categories and sliders, which start empty for each new instance.
        new HomeLoadTask().execute();

        // A delivery push can leave OpenDilverToday set; the dialog then opens over the home
        // screen and clears the flag.
        if (prefs.getBoolean("OpenDilverToday", false)) {
            showDeliverTodayDialog(prefs.getString("OpenDilverTodayData", ""));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both refresh on every return, so a login or profile change made on another screen shows
        // up here.
        updateDataNavigation();
        updateCounts();
    }

    /**
     * The cart count is the number of entries in the stored cart; the notification badge counts
     * the pushes received since the notification list was last opened.
     */
    void updateCounts() {
        int count = 0;
        try {
            // Any parse failure, an absent entry included, leaves count at 0; for example, a
            // stored array of three entries shows 3 and an empty array hides the badge.
            count = new JSONArray(prefs.getString("cart_product_detail_subscription", "")).length();
        } catch (Exception e) {
            // no cart yet
        }
        cartCount.setText("" + count);
        cartCount.setVisibility(count == 0 ? View.GONE : View.VISIBLE);

        // Reset to 0 by openScreen when the notification list is opened.
        int notifications = prefs.getInt("action_bar_heading_notification", 0);
        notificationBadge.setText("" + notifications);
        notificationBadge.setVisibility(notifications == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Opens the screen of a drawer entry. A guest who picks a screen of a customer's account is
     * sent to the login by phone instead.
     */
    void openScreen(int itemId) {
        // needsLogin starts true, so for a guest every account entry and any unlisted id leads to
        // the login; only the cart and notifications clear it.
        Class<?> screen = null;
        boolean needsLogin = true;
        if (itemId == R.id.nav_profile) {
            screen = MilkMan.class;
        } else if (itemId == R.id.nav_subscription) {
            screen = Subscription.class;
        } else if (itemId == R.id.nav_tomorrow) {
            screen = ComingTommarow.class;
        } else if (itemId == R.id.nav_calendar) {
            screen = CalendarActivity.class;
        } else if (itemId == R.id.nav_wallet) {
            screen = Wallet.class;
        } else if (itemId == R.id.nav_orders) {
            screen = OrderHistroy.class;
        } else if (itemId == R.id.nav_preference) {
            screen = PreferenceActivity.class;
        } else if (itemId == R.id.nav_bottles) {
            screen = ReverseLogisticsActivity.class;
        } else if (itemId == R.id.nav_refer) {
            screen = ReferCustomerActivity.class;
        } else if (itemId == R.id.nav_cart) {
            screen = CheckOutActivity.class;
            needsLogin = false;
        } else if (itemId == R.id.nav_notifications) {
            screen = NotificationActivity.class;
            needsLogin = false;
            // The counter is cleared and the badge refreshed before the list opens, so it reads 0
            // on return.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("action_bar_heading_notification", 0);
            editor.commit();
            updateCounts();
        } else if (itemId == R.id.nav_login) {
            // nav_login has no screen: a guest goes to PhoneNumber and a customer gets nothing.
            needsLogin = true;
        }

        if (guest && needsLogin) {
            Intent intent = new Intent(this, PhoneNumber.class);
            intent.putExtra("navigate_from", "category");
            // With login-flow false, a successful verification in OtpActivity clears the task and
            // opens a new home screen instead of returning here.
            intent.putExtra("login-flow", false);
            startActivity(intent);
        } else if (screen != null) {
            startActivity(new Intent(this, screen));
        }
    }

    void showSearch() {
        homeContent.setVisibility(View.GONE);
        searchContainer.setVisibility(View.VISIBLE);
        // Only one SearchFragment is added; later taps just show the container again.
        if (getSupportFragmentManager().findFragmentById(R.id.search_container) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.search_container, new SearchFragment()).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Back undoes one layer at a time: the drawer, then the search, then the activity.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (searchContainer.getVisibility() == View.VISIBLE) {
            Fragment search = getSupportFragmentManager().findFragmentById(R.id.search_container);
            if (search != null) {
                // The fragment is removed, so the next search starts with a new one.
                getSupportFragmentManager().beginTransaction().remove(search).commit();
            }
            searchContainer.setVisibility(View.GONE);
            homeContent.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * A search result changed the cart: refresh its count.
     */
    @Override
    public void updateValues(String newName) {
        // The argument is not used; the count is re-read from preferences.
        updateCounts();
    }

    /**
     * The delivered-today dialog of a delivery push (the order items stored in
     * OpenDilverTodayData), as the notification list shows it; the flag is reset once shown.
     */
    public void showDeliverTodayDialog(String orderArray) {
        final android.app.Dialog dialog = new android.app.Dialog(CategoryActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_deliver_today);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        android.view.WindowManager.LayoutParams lp = new android.view.WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        // Width is the screen width minus d_dialog_padding; for example, 1080 px minus 96 px gives
        // 984 px.
        lp.width = (int) (getResources().getDisplayMetrics().widthPixels - getResources().getDimension(R.dimen.d_dialog_padding));
        window.setAttributes(lp);
        ListView listView = (ListView) dialog.findViewById(R.id.del_today_lv);
        TextView dateTv = (TextView) dialog.findViewById(R.id.delivery_date);
        // Shows the device's current day when the dialog opens, in the pattern day, full month
        // name, year.
        dateTv.setText("Delivered on " + new SimpleDateFormat("dd MMMM, yyyy").format(new Date()));
        ArrayList<TodayDeliveryDetails> deliveryList = new ArrayList<TodayDeliveryDetails>();
        DeliveryTodayDialogListAdapter deliveryAdapter = new DeliveryTodayDialogListAdapter(this, R.layout.del_today_list_item, deliveryList);
        listView.setAdapter(deliveryAdapter);
        try {
            // Each order item needs product_data, package_data and quantity; a missing key ends
            // the loop there, keeping the items already added.
            JSONArray orderItems = new JSONArray(orderArray);
            for (int k = 0; k < orderItems.length(); k++) {
                JSONObject orderItem = orderItems.getJSONObject(k);
                JSONObject productData = orderItem.getJSONObject("product_data");
                JSONObject packageData = orderItem.getJSONObject("package_data");

                TodayDeliveryDetails details = new TodayDeliveryDetails();
                // The package name fills the amount field; the name is the brand then the product,
                // so brand A and product B give "A B".
                details.setItem_amount(packageData.getString("product_package_name"));
                details.setItem_name(productData.getString("brand_name") + " " + productData.getString("product_name"));
                details.setItem_qty(orderItem.getString("quantity"));
                details.setItem_image(productData.getString("product_thumbs"));
                deliveryList.add(details);
                deliveryAdapter.add(details);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        deliveryAdapter.notifyDataSetChanged();

        dialog.findViewById(R.id.dismis_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // The flag is cleared once the dialog is shown, so it appears once per push instead of on
        // every onCreate.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("OpenDilverToday", false);
        editor.commit();
    }

    /**
     * Loads the categories, brands and banners sold at the customer's location.
     */
    private class HomeLoadTask extends AsyncTask<Void, Void, Void> {

        android.app.ProgressDialog progressDialog;
        /**
         * Becomes 1 only after all three arrays are parsed; message keeps its generic text when an
         * exception occurs.
         */
        int status = 0;
        String message = "Some Error Occurred";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new android.app.ProgressDialog(CategoryActivity.this);
            progressDialog.setMessage("Processing");
            progressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            // Not cancelable, so the screen is blocked until the home data arrives.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The lists are filled on the background thread; the adapters are built only in
            // onPostExecute, which AsyncTask runs after this method returns.
            try {
                HttpClient httpClient = new DefaultHttpClient();
                // location_id is appended to the query as stored, without URL encoding.
                HttpGet httpGet = new HttpGet(HostUrl.apiUrl3 + "categories/get-home?location_id=" + locationId);
                httpGet.setHeader("Auth-Key", authKey);
                httpGet.addHeader("Accept", "application/json");
                httpGet.addHeader("Content-Type", "application/json");

                HttpResponse httpResponse = httpClient.execute(httpGet);
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                JSONObject responseObj = new JSONObject(EntityUtils.toString(httpResponse.getEntity()));
                JSONObject meta = responseObj.getJSONObject("meta");

                if (statusCode == 200 && meta.getInt("code") == 200) {
                    JSONObject data = responseObj.getJSONObject("data");

                    // categories, brands and banners are all required; a missing one throws and
                    // status stays 0, although entries parsed before it remain in the lists.
                    JSONArray categoryArray = data.getJSONArray("categories");
                    for (int i = 0; i < categoryArray.length(); i++) {
                        JSONObject obj = categoryArray.getJSONObject(i);
                        CategoryDetails details = new CategoryDetails();
                        details.setProduct_category_id(obj.getString("product_category_id"));
                        details.setProduct_category_name(obj.getString("product_category_name"));
                        details.setProduct_category_image(obj.getString("product_category_image"));
                        details.setProduct_category_order(obj.getString("product_category_order"));
                        details.setProduct_category_parent(obj.getString("product_category_parent"));
                        details.setPrice(obj.getString("price"));
                        // view_type is set here, not read from the server, and decides which id a
                        // grid tap sends.
                        details.setView_type("category");
                        details.setView("grid view");
                        // The raw object is kept alongside the parsed fields.
                        details.setSingleJson(obj.toString());
                        categories.add(details);
                    }

                    JSONArray brandArray = data.getJSONArray("brands");
                    for (int i = 0; i < brandArray.length(); i++) {
                        JSONObject obj = brandArray.getJSONObject(i);
                        CategoryDetails details = new CategoryDetails();
                        details.setBrand_id(obj.getString("brand_id"));
                        details.setBrand_name(obj.getString("brand_name"));
                        details.setBrand_thumbnail(obj.getString("brand_thumbnail"));
                        details.setPrice(obj.getString("price"));
                        details.setView_type("brand");
                        details.setView("grid view");
                        details.setSingleJson(obj.toString());
                        categories.add(details);
                    }

                    JSONArray bannerArray = data.getJSONArray("banners");
                    for (int i = 0; i < bannerArray.length(); i++) {
                        JSONObject obj = bannerArray.getJSONObject(i);
                        SliderDetails slider = new SliderDetails();
                        slider.setBanner_id(obj.getString("banner_id"));
                        slider.setImage_url(obj.getString("image_url"));
                        slider.setNavigation_type(obj.getString("navigation_type"));
                        slider.setDisplay_category_name(obj.getString("display_category_name"));
                        slider.setNavigation_object_id(obj.getString("navigation_object_id"));
                        sliders.add(slider);
                    }
                    status = 1;
                } else if (statusCode == 403 || meta.getInt("code") == 403) {
                    message = "Access Denied";
                } else {
                    // Any other failure shows the server's own message.
                    message = meta.getString("message");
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
            // On failure the grid and the pager get no adapter and stay empty.
            if (status == 0) {
                com.app.library.Dialog.callDialog("Error", message, CategoryActivity.this);
                return;
            }
            // The adapter wraps the same categories list that the grid tap indexes.
            adapter = new CategoryAdapter(CategoryActivity.this, R.layout.item_category, categories);
            gridView.setAdapter(adapter);
            viewPager.setAdapter(new SlidingImageAdapter(CategoryActivity.this, new ArrayList<Integer>(), sliders));
        }
    }
}
