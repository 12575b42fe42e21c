/*
 * Shows tomorrow's deliveries for the logged-in user, split into one-time and subscription items.
 * onCreate blanks the two cached preference entries and the static arrays, builds a custom action
 * bar, then starts SubscriptionFetchTask. That task fetches the items dated the day after today,
 * sorts each into getSubscription or getOneTime, and writes both arrays back to preferences as
 * JSON text. The CarouselFragment is attached or recovered only when the task finishes, whether or
 * not it succeeded, so carouselFragment stays null until then.
 */
package com.app.comingtmrw;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.library.HostUrl;
import com.solteza.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Test extends AppCompatActivity  {

    /**
     * Public and static, so every instance of this activity shares it. The loop in the task
     * declares a local String with the same name, which hides this field there, so the task does
     * not write it.
     */
    public static boolean subscriptionType=true;
    /**
     * Holds response items whose subscriptions_type is anything other than "S". Being static, the
     * contents outlive the activity until onCreate replaces the array.
     */
    public static JSONArray getOneTime=new JSONArray();
    /**
     * Holds items whose subscriptions_type equals "S"; the fetch task fills it alongside
     * getOneTime.
     */
    public static JSONArray getSubscription=new JSONArray();

    /**
     * Assigned only in onPostExecute, either to a new fragment or to the one the fragment manager
     * restored.
     */
    private CarouselFragment carouselFragment;
    /**
     * Kept from onCreate so onPostExecute can tell a fresh start (null) from a recreation where
     * the fragment manager already holds the carousel.
     */
    Bundle savedState;

    /**
     * Opened in onCreate from HostUrl.prefName. The task reads user-login from it and writes the
     * two coming_tmrw entries.
     */
    SharedPreferences prefs;
    @Override
    public void onBackPressed() {
        // if fragment couldn't handle event, handle it on your activity
        if (carouselFragment == null || !carouselFragment.onBackPressed()) super.onBackPressed();
    }

    /**
     * onPreExecute shows a blocking spinner on the main thread, doInBackground fills the static
     * arrays and preferences off it, and onPostExecute removes the spinner and sets up the
     * carousel back on the main thread.
     */
    private class SubscriptionFetchTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;
        @Override
        protected Void doInBackground(Void... params) {
            try {

                // The date in the URL path is tomorrow as yyyy-MM-dd. Calendar carries month and
                // year ends forward, so on the last day of a month the one-day add yields the
                // first of the next month.
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date date = new Date();
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                cal.add(Calendar.DATE, 1);
                Date nextDate = cal.getTime();

                // If the stored user-login text is not a JSON object, the constructor throws and
                // the catch below skips the request, leaving both arrays empty.
                String prefString = prefs.getString("user-login", "");
                JSONObject userLoginObject = new JSONObject(prefString);
                    // customer_id must be present; otherwise getString throws and the task ends
                    // with empty arrays.
                    String customerId = userLoginObject.getString("customer_id");
                    
                    HttpClient client = new DefaultHttpClient();
                    String url = HostUrl.apiUrl3+"subscriptions/get-subscriptions-by-customers-id-and-date/consumer_id/"+customerId+"/date/"+dateFormat.format(nextDate);

                    HttpGet get = new HttpGet(url);
                    get.setHeader("apikey", "");
                    get.addHeader("Accept", "application/json");
                    get.addHeader("Content-Type", "application/json");
                    // Runs synchronously on this worker thread. The body is parsed as a JSON
                    // object before the status is checked, so a non-JSON body of any status ends
                    // in the catch.
                    HttpResponse resp = client.execute(get);
                    int statusCode = resp.getStatusLine().getStatusCode();
                    HttpEntity respEntity = resp.getEntity();
                    String responseBody = EntityUtils.toString(respEntity);

                    JSONObject responseObj = new JSONObject(responseBody);


                    // Items are kept only when both the HTTP status and the code inside meta are
                    // 200; the other branches read a message but change nothing.
                    if (statusCode == 200) {
                        JSONObject meta = responseObj.getJSONObject("meta");
                        int code = meta.getInt("code");
                        if(code == 200){
                            JSONArray data = responseObj.getJSONArray("data");

                            // Each item is stored whole in one of the two arrays. The getString
                            // reads require every listed key, so one item missing a key throws and
                            // stops the loop; earlier items stay in the arrays, but nothing is
                            // written to preferences.
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject obj=data.getJSONObject(i);

                                String unitPrice=obj.getString("unit_price");
                                String  productName=obj.getString("product_name");
                                String  productPackageName=obj.getString("product_package_name");
                                String productThumbs=obj.getString("product_thumbs");
                                String quantity=obj.getString("quantity");
                                String subscriptionType=obj.getString("subscriptions_type");
                                String productId=obj.getString("product_id");
                                String productPackageId=obj.getString("product_package_id");

                                // This is an exact, case-sensitive match: "S" goes to
                                // subscriptions, and anything else, including "s", goes to
                                // one-time.
                                if(subscriptionType.equals("S"))
                                {
                                    getSubscription.put(obj);
                                }
                                else
                                {
                                    getOneTime.put(obj);
                                }


                            }

                            // Saves the arrays as JSON text over the blank values written in
                            // onCreate. commit writes synchronously, which only blocks this worker
                            // thread.
                            SharedPreferences.Editor editor=prefs.edit();
                            editor.putString("one_time_coming_tmrw",getOneTime.toString());
                            editor.putString("subscription_coming_tmrw",getSubscription.toString());
                            editor.commit();
                        }else {
                            String message= meta.getString("message");
                        }

                    } else {
                        String message= responseObj.getString("message");

                    }
                }

            catch (Exception e) {
                e.printStackTrace();

            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The later setCancelable(false) overrides the earlier true, so the user cannot
            // dismiss the dialog while the request runs.
            progressDialog = new ProgressDialog(Test.this);
            progressDialog.setCancelable(true);
            progressDialog.setMessage("Processing");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The screen was recreated (turned) while this fetch ran: the new one has started its
            // own fetch and sets its carousel up.
            if (isDestroyed()) {
                return;
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            
            // On a fresh start the carousel is created here, after the data is saved. After
            // recreation the fragment manager has already restored it, so the first registered
            // fragment is cast and reused instead of adding a second one; it holds none when the
            // screen was recreated before its first fetch ended, and the carousel is created then.
            if (savedState == null || getSupportFragmentManager().getFragments().isEmpty()) {
                showCarouselFragment();
            } else {
                carouselFragment = (CarouselFragment) getSupportFragmentManager().getFragments().get(0);
            }

        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
        setContentView(R.layout.content_test);

        try {
            prefs = getSharedPreferences(HostUrl.prefName, MODE_PRIVATE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Blanks the cached entries before fetching, so data from an earlier visit is not read
        // while the request is in flight.
        SharedPreferences.Editor editor=prefs.edit();
        editor.putString("one_time_coming_tmrw","");
        editor.putString("subscription_coming_tmrw","");
        editor.commit();

        // start from empty lists so a repeated visit does not add the same items again
        getOneTime=new JSONArray();
        getSubscription=new JSONArray();


        // setStatusBarColor exists only from API 21; older devices keep the theme's status bar.
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.setStatusBarColor(Color.parseColor("#2477b5"));
        }

        final LayoutInflater inflate = LayoutInflater.from(this);

        // The default icon and title are hidden and replaced by the inflated
        // single_heading_actionbar layout. Its heading and cart icon are then hidden, so only the
        // back arrow and the Coming Tomorrow title show.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        final View customActionBarview = inflate.inflate(
                R.layout.single_heading_actionbar, null);
        TextView actionbarHeading = (TextView) customActionBarview
                .findViewById(R.id.action_bar_heading);
        TextView tvTitle = (TextView) customActionBarview.findViewById(R.id.name);

        ImageView actionbarBackBtn = (ImageView) customActionBarview
                .findViewById(R.id.action_bar_backbutton);

        ImageView actionbarCartBtn = (ImageView) customActionBarview
                .findViewById(R.id.cart_checkout);
        actionbarCartBtn.setVisibility(View.GONE);
        actionbarHeading.setVisibility(View.GONE);

        tvTitle.setText("Coming Tomorrow");
        // The custom back arrow finishes the activity directly rather than going through
        // onBackPressed, so the carousel is not consulted.
        actionbarBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        // assign the view to the actionbar
        this.getSupportActionBar().setCustomView(customActionBarview);

        this.getSupportActionBar().setDisplayShowCustomEnabled(true);

        // Once the layout is the custom view, its parent is the action bar Toolbar; zeroing that
        // Toolbar's content insets lets the layout span the full width.
        Toolbar parent = (Toolbar) customActionBarview.getParent();
        parent.setContentInsetsAbsolute(0, 0);

        // Started last, after prefs and the static arrays are reset, because the task reads prefs
        // and appends to the new arrays.
        subscriptionFetchTask = new SubscriptionFetchTask();
        subscriptionFetchTask.execute();
    }

    private SubscriptionFetchTask subscriptionFetchTask;

    @Override
    protected void onDestroy() {
        // A fetch still running when the screen goes keeps no dialog on the destroyed window.
        if (subscriptionFetchTask.progressDialog != null && subscriptionFetchTask.progressDialog.isShowing()) {
            subscriptionFetchTask.progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * replace swaps out any fragment already in R.id.container, and commit applies the transaction
     * asynchronously.
     */
    private void showCarouselFragment() {
        carouselFragment = new CarouselFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, carouselFragment).commit();
    }


}
