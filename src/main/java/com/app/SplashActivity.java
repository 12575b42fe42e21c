/*
 * Splash screen that runs the app's start-up checks before sending the user on. onCreate registers
 * for cloud messaging, reads the installed version, logs an activation event to three analytics
 * services and then calls callPermission. callPermission, either directly or after the READ_SMS
 * permission prompt returns, starts SettingsLoadTask. That task makes up to three sequential HTTP
 * calls on a background thread and folds their outcomes into one shared status code. onPostExecute
 * then maps that code to an error dialog, a store-update dialog, or an activity to open next.
 */
package com.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.app.category.CategoryActivity;
import com.app.library.HostUrl;
import com.app.library.LibFunction;
import com.solteza.R;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    /**
     * Opened in onCreate from HostUrl.prefName; SettingsLoadTask reads the stored "user-login"
     * JSON from here and writes settings, wallet and category data back, so it must be set before
     * the task starts.
     */
    SharedPreferences prefs;
    ProgressBar progressBar;
    /**
     * Written from the background thread in registerGcm; stays empty if registration fails.
     */
    String registrationId = "";
    /**
     * Filled in onCreate before callPermission runs, so the settings request can send it as
     * device_version; stays empty if the package lookup fails.
     */
    String versionName = "";

    private TextView versionText;

    /*Mix Panel*/
    public static final String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";
    /**
     * Registers with Google Cloud Messaging on an AsyncTask so the blocking register call stays
     * off the main thread. It runs in parallel with the rest of start-up and nothing waits on it.
     */
    private void registerGcm() {
        new AsyncTask<Void, Void, String>() {
            String msg = "";

            @Override
            protected String doInBackground(Void... params) {
                try {
                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(SplashActivity.this);
                    // On IOException the field keeps its previous value and only the local message
                    // records the error.
                    registrationId = gcm.register("YOUR_GCM_SENDER_ID");
                    msg = "Registration ID  OF Device :" + registrationId;
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
            }
        }.execute(null, null, null);
    }

    /**
     * Shows a non-cancelable error dialog whose only button retries the whole settings sequence;
     * context must be an Activity because of the cast below.
     */
    public void callDialog(final String title, String message, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message)
                .setCancelable(false)

                .setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // A fresh task is created because an AsyncTask instance can only be
                        // executed once.
                        new SettingsLoadTask().execute();
                        dialog.cancel();
                        progressBar.setVisibility(View.VISIBLE);
                    }
                });
        AlertDialog alert = builder.create();
        // Skips showing when the activity is already finishing, which avoids showing a dialog for
        // a window that is going away.
        if (!((Activity) context).isFinishing()) {
            alert.show();
        }
    }

    /**
     * Shows a non-cancelable dialog whose only button opens the app's store listing; there is no
     * way to dismiss it, so start-up does not continue from here.
     */
    public void callDialogUpdateApp(String title, String message, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message)
                .setCancelable(false)

                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                        try {
                            // Tries the store app's market scheme first; if no activity can handle
                            // it, the catch falls back to the web listing URL with the same
                            // package id.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                    }
                });
        AlertDialog alert = builder.create();
        if (!((Activity) context).isFinishing()) {
            alert.show();
        }
    }


    /**
     * Informational dialog whose OK button only closes it; used for the 403 "Access Denied" case,
     * so no retry or navigation follows.
     */
    public void callDialogok(String title, String message, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message)
                .setCancelable(false)

                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        if (!((Activity) context).isFinishing()) {
            alert.show();
        }
    }

    String smsPermission = "android.permission.READ_SMS";
    /**
     * If READ_SMS is not yet granted, asks for it with request code 2 and leaves the task to
     * onRequestPermissionsResult; otherwise starts the task at once. Any exception is only
     * printed, in which case nothing else is started.
     */
    public void callPermission()
    {


        try {

            if (ContextCompat.checkSelfPermission(SplashActivity.this, smsPermission)
                    != PackageManager.PERMISSION_GRANTED)
            {
                // Request code 2 is the value onRequestPermissionsResult checks for.
                ActivityCompat.requestPermissions(SplashActivity.this, new String[]{Manifest.permission.READ_SMS}, 2);

            }
            else {
                // progressBar must already be assigned, which onCreate does before calling this
                // method.
                progressBar.setVisibility(View.VISIBLE);
                new SettingsLoadTask().execute();

            }
        }
        catch (Exception e)
        {
            try {
                e.printStackTrace();
            }
            catch (Exception w)
            {
                w.printStackTrace();
            }
        }
    }


    /**
     * Starts the settings task for every request code and whatever the user chose, so a denied
     * permission still continues start-up; only codes other than 2 are also passed to the
     * superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 2) {
            progressBar.setVisibility(View.VISIBLE);
            new SettingsLoadTask().execute();
        }
        else {
            progressBar.setVisibility(View.VISIBLE);
            new SettingsLoadTask().execute();
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before the findViewById calls below, or they return null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);


        registerGcm();

        try {
            // Any failure is only printed, leaving prefs null; the task would then fail on its
            // first prefs read.
            prefs = getSharedPreferences(HostUrl.prefName, Context.MODE_PRIVATE);

        } catch (Exception e) {
            e.printStackTrace();
        }
        versionText = (TextView) findViewById(R.id.version_tv);

        // On KitKat and newer the window is allowed to extend beyond the screen decorations so the
        // splash layout can draw edge to edge.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        PackageManager manager = getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(
                    this.getPackageName(), 0);
            // A version name such as "2.3" is shown as "v2.3" in the version label.
            versionName = info.versionName;

            versionText.setText("v" + versionName);

            System.out.println("Version Name       + " + versionName);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Hidden until callPermission or onRequestPermissionsResult starts the task.
        progressBar = (ProgressBar) findViewById(R.id.progressBar7);
        progressBar.setVisibility(View.GONE);

        // Logs an "Activations" event to Firebase and Facebook and an "Activation" event to
        // Mixpanel with empty properties. The inner try lets a Facebook failure still reach
        // Mixpanel, while the outer one keeps any analytics failure from stopping start-up.
        try {
            Bundle params = new Bundle();
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            firebaseAnalytics.logEvent("Activations", params);

            try {
                Bundle fbParams = new Bundle();
                AppEventsLogger logger = AppEventsLogger.newLogger(this);
                logger.logEvent("Activations", fbParams);
            } catch (Exception e) {
                e.printStackTrace();
            }


            MixpanelAPI mixpanel = MixpanelAPI.getInstance(this, MIXPANEL_TOKEN);
            JSONObject props = new JSONObject();

            mixpanel.track("Activation", props);


        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Called last so prefs, versionName and progressBar are all set before the task can run.
        callPermission();
    }



    /**
     * Makes three requests in order: settings, customer by phone, subscriptions. The last two run
     * only when a login is stored. Each block can overwrite status and message, so the final
     * values come from the last block that set them.
     */
    private class SettingsLoadTask extends AsyncTask<Void, Void, Void> {

        /**
         * Result code read by onPostExecute: 100 means a network failure, 403 access denied, 0 any
         * other error, and 1 (or 400) lets start-up continue. It starts at 0, so a task that sets
         * nothing reports an error.
         */
        int status = 0;
        /**
         * Both versions stay "0" unless the settings call succeeds, so a 403 or 409 settings reply
         * continues with version 0 for both.
         */
        String categoryVersion = "0";
        String appsVersion = "0";
        String message = "";

        @Override
        protected Void doInBackground(Void... params) {

            try {
                String responseData = "";
                // With no stored login, customer_id and phone are sent as empty strings. A stored
                // login missing either key throws and is caught as status 0.
                String userLoginDetails = prefs.getString("user-login", "");
                String customerId = "", customerPhone = "";
                if (!userLoginDetails.isEmpty()) {
                    JSONObject json = new JSONObject(userLoginDetails);
                    customerId = json.getString("customer_id");
                    customerPhone = json.getString("customer_phn_number");
                }

                HttpClient httpClient = new DefaultHttpClient();
                String httpUrl = HostUrl.apiUrl3 + "settings/get-setting";
                HttpPost httpPost = new HttpPost(httpUrl);

                System.out.println("api_url-->" + httpUrl);

                // Request body sent as JSON with customer_id, device_version, device_type
                // "android" and phone.
                JSONObject json = new JSONObject();
                json.put("customer_id", customerId);
                json.put("device_version", versionName);
                json.put("device_type", "android");
                json.put("phone", customerPhone);

                System.out.println("json.tostring////-->" + json);

                StringEntity se = new StringEntity(json.toString());
                httpPost.setEntity(se);
                httpPost.setHeader("apikey", "");
                httpPost.addHeader("Accept", "application/json");
                httpPost.addHeader("Content-Type", "application/json");
                HttpResponse response = httpClient.execute(httpPost);
                int statusCode = response.getStatusLine().getStatusCode();
                responseData = EntityUtils.toString(response.getEntity());
                System.out.println( " get Settingggg response " + responseData);
                // The body is parsed before the status is checked, so any reply whose body is not
                // a JSON object ends in the generic catch with status 0, whatever its HTTP code.
                JSONObject jsonObject = new JSONObject(responseData);

                // HTTP 200 still needs meta.code 200 to count as success; 403 and 409 are both
                // treated as success (status 1) without reading data, and every other code gives
                // status 0.
                if (statusCode == 200)
               {
                    JSONObject meta = jsonObject.getJSONObject("meta");

                    if (meta.getInt("code") == 200)
                    {
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray jsonArray = new JSONArray();

                        // Without the key, the empty array is stored, so "findusvalues" becomes
                        // "[]".
                        if(data.has("find_us_values"))
                        {
                        jsonArray = data.getJSONArray("find_us_values");
                        }

                        // status is set before the version reads, so a missing CATEGORY_VERSION or
                        // ANDROID_APPS_VERSION throws and the generic catch resets it to 0.
                        status=1;
                        categoryVersion = data.getString("CATEGORY_VERSION");
                        appsVersion = data.getString("ANDROID_APPS_VERSION");

                        System.out.println("Android App Version  >>>>>>>>>>>>.  " + appsVersion);
                        SharedPreferences.Editor editor = prefs.edit();
                        // The whole settings data object is stored under "local_url"; cron_date is
                        // stored as an empty string when absent, because optString does not throw.
                        editor.putString("local_url", data.toString());
                        editor.putString("cron_date", data.optString("cron_date"));
                        editor.putString("findusvalues",jsonArray.toString());
                        editor.commit();
                    } else

                    {
                        // The key is read exactly as spelled; if it is absent, getString throws
                        // and the catch still ends with status 0 and the generic message.
                        message = meta.getString("messgae");
                        status = 0;
                    }
                }
                else if (statusCode==403)
                {
                    status = 1;
                }

                else if (statusCode==409)
                {
                    status = 1;
                }

                else {
                    message = "Some Error Occurred";
                    status = 0;
                }
            }
            catch (IOException e) {
                // Network or stream failures get status 100, which onPostExecute reports as an
                // internet problem with a retry button.
                status = 100;
                message = "Some Error Occurred";
                e.printStackTrace();
            }
            catch (Exception e) {
                status = 0;
                message = "Some Error Occurred";
                e.printStackTrace();
            }

            // The second request reuses the shared status field, so it can overwrite the result of
            // the settings call. A successful customer lookup keeps a settings failure (0 or 100),
            // and a 403 here turns an earlier success into the "Access Denied" dialog.
            // Exceptions in this block are only printed and leave status unchanged, unlike the
            // other two blocks, which set 100 or 0.
            try
            {
                String responseData = "";
                String userLoginDetails = prefs.getString("user-login", "");
                // Skipped entirely for a user who never logged in, leaving the settings result
                // untouched.
                if (!userLoginDetails.isEmpty())
                {
                    JSONObject json = new JSONObject(userLoginDetails);
                    String authkey = json.getString("auth_key");
                    String phoneNumber = json.getString("customer_phn_number");
                    HttpClient httpClient = new DefaultHttpClient();
                    String httpUrl = HostUrl.apiUrl3 + "customers/get-customer-by-phone?phone=" + phoneNumber;
                    HttpGet httpGet = new HttpGet(httpUrl);

                    httpGet.setHeader("Auth-Key", authkey);
                    httpGet.addHeader("Accept", "application/json");
                    httpGet.addHeader("Content-Type", "application/json");
                    HttpResponse response = httpClient.execute(httpGet);
                    int statusCode = response.getStatusLine().getStatusCode();
                    responseData = EntityUtils.toString(response.getEntity());
                    System.out.println("responseData   Get Customer by phone number ---->" + responseData);
                    JSONObject jsonObject = new JSONObject(responseData);

                    if (statusCode == 200)
                   {
                        JSONObject meta = jsonObject.getJSONObject("meta");
                        if (meta.getInt("code") == 200)
                        {
                            JSONObject data = jsonObject.getJSONObject("data");
                            // Defaults to 0.0 when Wallet_amount is missing or JSON null, since
                            // isNull is true in both cases; a value that cannot be read as a
                            // number is only printed and also leaves 0.0.
                            Double wallet_amount = 0.0;

                            try
                            {
                                if (!data.isNull("Wallet_amount")){
                                    wallet_amount = data.getDouble("Wallet_amount");
                                }
                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }

                            try {
                                //updating the user-login shared pref
                                String storedLogin = prefs.getString("user-login", "");
                                // Rereads the stored login and rewrites it with the refreshed
                                // wallet_amount, keeping every other field as stored.
                                JSONObject updatedLogin = new JSONObject(storedLogin);
                                updatedLogin.remove("wallet_amount");
                                updatedLogin.put("wallet_amount",wallet_amount);

                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("user-login", updatedLogin.toString());
                                editor.commit();

                            }
                            catch (Exception e){e.printStackTrace();}

                        } else  if (meta.getInt("code") == 403)
                        {
                            status=403;
                            message = "Access Denied";
                        }

                    }
                    else if (statusCode==403)
                    {

                        status=403;
                        message = "Access Denied";
                    } else  if (statusCode==400)
                    {

                        // 400 is not one of the codes onPostExecute checks, so it falls to the
                        // final branch and start-up continues as on success.
                        status=400;
                    }
                    else
                    {
                        // Any other HTTP status marks an error, replacing even a successful
                        // settings result.
                        status = 0;
                    }
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }



            try {
                String responseData = "";
                String userLoginDetails = prefs.getString("user-login", "");

                // Needs both customer_id and auth_key in the stored login; a missing key throws
                // and is caught as status 0.
                if (!userLoginDetails.isEmpty()) {
                    JSONObject json = new JSONObject(userLoginDetails);

                    String customerId = json.getString("customer_id");
                    String authKey = json.getString("auth_key");

                    HttpClient httpClient = new DefaultHttpClient();

                    String httpUrl = HostUrl.apiUrl3 + "subscriptions/get-all-subscriptions-by-customer-id?customer_id=" + customerId;
                    HttpGet httpGet = new HttpGet(httpUrl);

                    httpGet.setHeader("Auth-Key", authKey);
                    httpGet.addHeader("Accept", "application/json");
                    httpGet.addHeader("Content-Type", "application/json");

                    HttpResponse response = httpClient.execute(httpGet);
                    int statusCode = response.getStatusLine().getStatusCode();
                    responseData = EntityUtils.toString(response.getEntity());
                    JSONObject jsonObject = new JSONObject(responseData);

                    if (statusCode == 200)
                   {
                        JSONObject meta = jsonObject.getJSONObject("meta");
                        if (meta.getInt("code") == 200)
                        {
                            // Only an array in data is processed; an object or other value under
                            // data leaves status and local subscriptions as they are.
                            if (jsonObject.get("data") instanceof JSONArray) {

                                JSONArray arr = jsonObject.getJSONArray("data");
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject obj = arr.getJSONObject(i);
                                    String product_id = obj.getString("product_id");
                                    String subscription_Sequence = obj.getString("product_package_id");
                                    String subscription_start_date = obj.getString("start_date");
                                    String subscriptions_type = obj.getString("subscriptions_type");
                                    // Only entries whose subscriptions_type is "S" are saved
                                    // locally. For example, an entry with type "S", product_id
                                    // "7", product_package_id "2" and a start date is passed on as
                                    // ("7", "2", date). Any entry missing one of the four keys
                                    // throws, and the catch below sets status 0.
                                    if (subscriptions_type.equals("S"))
                                        LibFunction.addSubscriptionToLocal(product_id, subscription_Sequence, subscription_start_date, SplashActivity.this);
                                }
                            }
                            else if (meta.getInt("code") == 403) {

                                status= 403;
                                message = "Access Denied";
                            }
                        }
                        else {

                            // When meta.code is not 200, the stored
                            // "dialog_product_detail_subscription" value is cleared to an empty
                            // string and status is left as the earlier blocks set it.
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("dialog_product_detail_subscription", "");
                            editor.commit();
                        }
                    } else if (statusCode==403) {

                        // HTTP statuses other than 200 and 403 leave status unchanged here.
                        status= 403;
                        message = "Access Denied";
                    }
                }
            } catch (IOException e)
            {
                // A network failure in this last block overrides any earlier result with status
                // 100, for example a successful settings call followed by a timeout here.
                status = 100;
                message = "Some Error Occurred";
                e.printStackTrace();
            }
            catch (Exception e) {
                System.out.println("inside Exceptionnnnnnnn  ?????????????????   ");
                // Any parse or key error here replaces an earlier success with status 0 and the
                // retry dialog.
                status = 0;
                message = "Some Error Occurred";
                e.printStackTrace();
            }



            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on the main thread: hides the progress bar, then checks status in the order 100,
         * 403, 0. Every other value, such as 1 or 400, goes on to the version and category checks
         * and then chooses the next screen.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            progressBar.setVisibility(View.GONE);
            if (status == 100)
            {
                callDialog("Internet Issue", "Check Internet Connection and Re-Try", SplashActivity.this);
            }
            else if (status == 403)
            {
                System.out.println("40333333  ");
                callDialogok("Error", message, SplashActivity.this);
            }

            else if (status == 0)
            {
                System.out.println("0000000000  ");
                callDialog("Error", "Some Error Occured", SplashActivity.this);
            }
            else
            {

                // For example, if the server reports "12" and the installed versionCode is 11, the
                // update dialog is shown and nothing else happens. A non-numeric value here is not
                // caught.
                if (Integer.parseInt(appsVersion) > getVersionCode())
                {
                    callDialogUpdateApp("App Update", "You have an older version of the app. Kindly update to enjoy new features", SplashActivity.this);
                }
                else
                {

                   // A missing stored value reads as -1, so on the first run any server category
                   // version of 0 or more passes the check below.
                   int storedCategoryVersion = Integer.parseInt(prefs.getString("category_version","-1"));
                    int serverCategoryVersion = Integer.parseInt(categoryVersion);

                    // If the server version is lower than the stored one, for example server 3 and
                    // stored 5, no screen is opened and the splash stays with the progress bar
                    // hidden.
                    if (serverCategoryVersion >= storedCategoryVersion)
                    {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("category_version", "" + serverCategoryVersion);
                        editor.commit();

                        // No stored login opens GetLocationActivity; a stored login with a
                        // customer_id other than "0" opens CategoryActivity. Each path calls
                        // finish so Back does not return to the splash.
                        String userLoginDetails = prefs.getString("user-login", "");
                        if(userLoginDetails.isEmpty()){//user never logged in
                            Intent intent = new Intent(SplashActivity.this, GetLocationActivity.class);
                            startActivity(intent);
                            finish();

                        }else if (!userLoginDetails.isEmpty())
                        {

                            try {
                                JSONObject json = new JSONObject(userLoginDetails);
                                // a customer_id of "0" is sent back to set the location
                                if(json.getString("customer_id").equalsIgnoreCase("0")){
                                    Intent intent = new Intent(SplashActivity.this, GetLocationActivity.class);
                                    startActivity(intent);
                                    finish();
                                }else { //user logged in
                                    Intent intent = new Intent(SplashActivity.this, CategoryActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                            catch (Exception e){
                                // A stored login that is not valid JSON or has no customer_id is
                                // only printed, and no screen is opened.
                                e.printStackTrace();
                            }

                        } else
                        {

                            Intent intent = new Intent(SplashActivity.this, PhoneNumber.class);
                            intent.putExtra("navigate_from", "splash");
                            startActivity(intent);
                            finish();
                        }
                    }

                }
            }
        }
    }

    /**
     * Reads the installed versionCode for the update check; returns 0 if the package lookup fails,
     * so then any server version above 0 triggers the update dialog.
     */
    private int getVersionCode() {
        int versionCode = 0;

        PackageManager manager = getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(
                    this.getPackageName(), 0);

            versionCode = info.versionCode;

            System.out.println("version Code  " + versionCode);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
}
