/*
 * Shows the signed-in customer's profile screen. dataSave fills the name, phone, address and
 * avatar from the "user-login" JSON in shared preferences and the support number from the
 * "local_url" JSON, then wires the dial button and the shortcuts to subscriptions, wallet and
 * order history. onCreate loads preferences, image options, phone number and auth key before it
 * calls dataSave and starts ImageTaskLoader, which fetches wallet, order and subscription counts
 * in the background. The edit menu item opens UserDetail for a result, and an OK result with the
 * same request code reruns dataSave so the screen shows the edited profile.
 */
package com.app.extra;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.UserDetailCopy;
import com.app.category.CategoryActivity;
import com.app.library.Dialog;
import com.app.library.HostUrl;
import com.app.ordershistroy.OrderHistroy;
import com.app.subscription.Subscription;
import com.app.wallet.Wallet;
import com.solteza.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class MilkMan extends AppCompatActivity {
    /**
     * Built in onCreate with a placeholder for failed or empty image URIs and with memory and disc
     * caching; dataSave and onStart both pass it to the loader.
     */
    DisplayImageOptions imageOptions;
    /** Built in onCreate with imageOptions and passed with it, so a loaded photo fades in. */
    SimpleImageLoadingListener imageListener;
    /**
     * Assigned in onCreate, so every read in dataSave and onStart depends on onCreate running
     * first; if it stays null, those reads throw into their own catch blocks.
     */
    SharedPreferences prefs;
    /**
     * userLoginData is set by dataSave and forwarded to the edit screen. phoneNumber is set in
     * both onCreate and dataSave and is the lookup key for ImageTaskLoader.
     */
    String userLoginData,phoneNumber;
    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Shared by startActivityForResult in onOptionsItemSelected and the check in onActivityResult;
     * changing only one side stops the profile refresh after editing.
     */
    int requestCode = 100;
    /**
     * Sent as the Auth-Key header by ImageTaskLoader and forwarded to the edit screen; it stays
     * empty when the stored login JSON has no "auth_key".
     */
    String authKey="";

    /**
     * Shows a non-cancelable alert whose only button reruns the counts fetch, so the user can
     * retry after a network failure. The context must be an Activity because of the cast below.
     */
    public void callDialog(String title, String message,  Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Each retry creates a new task, because an AsyncTask instance can be
                        // executed only once.
                        new ImageTaskLoader().execute();
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        // The task can finish after the user has left the screen, so the dialog is shown only
        // while the activity is not finishing.
        if (!((Activity) context).isFinishing()) {
            alert.show();
        }
    }

    /**
     * Called from onCreate and again after a successful edit. Any key missing from the login JSON
     * throws a JSONException into the catch, and every field after that key is skipped. For
     * example, without "region_name" neither the address, the name nor the phone number is set,
     * and phoneNumber keeps its previous value. The click listeners are registered after the try
     * block, so they are wired even when parsing fails.
     */
    public void dataSave() {
        TextView nameText = (TextView) findViewById(R.id.name_txt);
        TextView phoneText = (TextView) findViewById(R.id.phone_number);
        TextView contactText = (TextView) findViewById(R.id.contact);
        TextView userNameText = (TextView) findViewById(R.id.name_user);
        TextView location = (TextView) findViewById(R.id.location);
        ImageView profileImage = (ImageView) findViewById(R.id.imageview);
        try {
            // An absent preference yields an empty string, which the JSONObject constructor
            // rejects, so nothing on the screen is filled.
            userLoginData = prefs.getString("user-login", "");
            JSONObject userLoginDetails = new JSONObject(userLoginData);
            String userName = userLoginDetails.getString("user_name");
            String customerName = userLoginDetails.getString("customer_name");
            String locationName = userLoginDetails.getString("location_name");
            String regionName = userLoginDetails.getString("region_name");
            String customerAddress = userLoginDetails.getString("customer_address");
            phoneNumber = userLoginDetails.getString("customer_phn_number");

            String photo = userLoginDetails.getString("user_profile_image");
            if (userLoginDetails.has("customer_profile_image")) {
                userLoginDetails.getString("customer_profile_image");
            }
            userNameText.setText(userName);

            ImageViewAware imageAware = new ImageViewAware(profileImage, false);
            imageLoader.displayImage(photo, imageAware, imageOptions, imageListener);
            location.setText(customerAddress+", "+locationName+", "+regionName);
            nameText.setText( customerName);
            phoneText.setText(phoneNumber);
            // Static call into CategoryActivity, made only after all the login fields above were
            // read without error.
            CategoryActivity.updateDataNavigation();
            // The support number comes from a separate JSON cached under "local_url". If that JSON
            // fails to parse, the contact view keeps its layout text.
            String contactData = prefs.getString("local_url", "");
            JSONObject settings = new JSONObject(contactData);
            final String contactUsNumber =settings.getString("CONTACT_US");
            contactText.setText(contactUsNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The text is read at click time, so the dialer gets whatever number the view shows then.
        TextView callButton=(TextView)findViewById(R.id.call_milkman_btn);
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // ACTION_DIAL only opens the dialer with the number filled in and places no
                    // call; the trim removes whitespace around the shown number.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + contactText.getText().toString().trim()));
                    startActivity(intent);
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // These three labels open the same screens as the count views that
        // ImageTaskLoader.onPostExecute makes clickable.
        TextView subscriptionsLabel = (TextView) findViewById(R.id.textView9);
        TextView walletLabel = (TextView) findViewById(R.id.textVie11);
        TextView ordersLabel = (TextView) findViewById(R.id.textView10);
        subscriptionsLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent subscriptionIntent = new Intent(MilkMan.this, Subscription.class);
                startActivity(subscriptionIntent);
            }
        });
        walletLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent walletIntent = new Intent(MilkMan.this, Wallet.class);
                startActivity(walletIntent);
            }
        });
        ordersLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ordersIntent = new Intent(MilkMan.this, OrderHistroy.class);
                startActivity(ordersIntent);
            }
        });

    }


    /**
     * The requestCode parameter shadows the field, which is why the field is compared with
     * this.requestCode. Only an OK result for the edit request reloads the profile; canceled
     * results or other request codes leave the screen unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == this.requestCode) {
                dataSave();
            }
        }
    }
    /**
     * The order of steps matters: prefs and imageOptions must exist before dataSave, and
     * phoneNumber and authKey must be set before the task builds its URL and header. A failure
     * anywhere in the try still lets dataSave and the task run with whatever was set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        try {
            prefs = MilkMan.this.getSharedPreferences(HostUrl.prefName, Context.MODE_PRIVATE);
            imageOptions = new DisplayImageOptions.Builder()
                    .showImageOnFail(R.mipmap.user_square)
                    .showImageForEmptyUri(R.mipmap.user_square)
                    .cacheInMemory()
                    .cacheOnDisc()
                    .build();
            imageListener = new FadeInImageListener();
            String userData = prefs.getString("user-login","");
            JSONObject userLoginDetails = new JSONObject(userData);
            phoneNumber = userLoginDetails.getString("customer_phn_number");
            authKey=userLoginDetails.getString("auth_key");
        } catch (Exception e) {
            e.printStackTrace();
        }
        dataSave();
        new ImageTaskLoader().execute();
    }

    /**
     * The lookup is posted to a Handler because the edit item's view is not laid out yet when the
     * menu is inflated; running it afterwards lets findViewById find it, and the null check covers
     * the case where it still is not there.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.my_profile, menu);
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                View menuItemView = findViewById(R.id.edit_profile);
                if (menuItemView != null) {
                    menuItemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // Returning false leaves the long press unconsumed, so the toolbar's
                            // default long-press handling still runs.
                            return false;
                            // true if the callback consumed the long click, false otherwise
                        }
                    });
                }
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Opens UserDetailCopy with the phone number, the raw login JSON, a "MilkMan" screen tag
            // and the auth key; its result comes back through onActivityResult using the shared
            // request code.
            case R.id.edit_profile:
                Intent intent = new Intent(this, UserDetailCopy.class);
                intent.putExtra("phone_number",phoneNumber);
                intent.putExtra("otp_text", "123");
                intent.putExtra("data-user", userLoginData);
                intent.putExtra("screen", "MilkMan");
                intent.putExtra("auth_key", authKey);
                startActivityForResult(intent, requestCode);
                return true;
            // The up arrow enabled in onCreate simply closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Runs after onCreate on first launch and again each time the screen returns to view, so it
     * refreshes the second image view from "customer-photos_new". An empty value falls back to the
     * empty-URI placeholder in imageOptions.
     */
    @Override
    protected void onStart() {
        super.onStart();
        String photo="";
        try {
            photo = prefs.getString("customer-photos_new", "");
            ImageView photoImage = (ImageView) findViewById(R.id.user_image);
            ImageViewAware imageAware = new ImageViewAware(photoImage, false);
            imageLoader.displayImage(photo, imageAware, imageOptions, imageListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fades an image in the first time its URI finishes loading and records the URI, so later
     * loads of the same URI appear without animation.
     */
    private static class FadeInImageListener extends SimpleImageLoadingListener {
        /**
         * Static, so the record is shared by every listener instance. It is synchronized because
         * loader callbacks can touch it concurrently, and entries are only ever added, so it grows
         * with each new URI.
         */
        static final List<String> animatedUrls = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !animatedUrls.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    animatedUrls.add(imageUri);
                }
            }
        }
    }


    /**
     * Looks up the customer by phone number and reads the wallet, order and subscription counts.
     * resultCode carries the outcome to the UI thread: 1 means success, 100 means an IOException
     * such as no connection, and 0 means any other failure, with resultMessage holding the text to
     * show.
     */
    private class ImageTaskLoader extends AsyncTask<Void, Void, Void> {
        int resultCode = 0;
        String walletAmount = "", totalOrders = "", totalSubscriptions = "", resultMessage = "";
        ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                String url = HostUrl.apiUrl3 + "customers/" + "get-customer-by-phone?phone=" + phoneNumber;


                HttpGet httpGet = new HttpGet(url);
                System.out.println("apiurl////"+url);
                httpGet.setHeader("Auth-Key", authKey);
                HttpResponse response = httpclient.execute(httpGet);
                int responseCode = response.getStatusLine().getStatusCode();
                // The body is parsed as JSON before the status is checked, so a body that is not
                // JSON, on any status, ends in the generic catch with code 0.
                String responseData = EntityUtils.toString(response.getEntity());
                System.out.println("responseData   SearchCstmr ---->" + responseData);
                JSONObject responseObj = new JSONObject(responseData);

                // Both the HTTP status and meta.code must be 200. For example, HTTP 200 with a
                // meta.code of 401 leaves resultCode at 0 and resultMessage set to the server's
                // message, which onPostExecute shows in the error dialog.
                if (responseCode == 200) {
                    JSONObject jsonObjectMeta = responseObj.getJSONObject("meta");
                    int metaCode = jsonObjectMeta.getInt("code");

                    if (metaCode == 200) {
                        JSONObject jsonObjectData = responseObj.getJSONObject("data");

                        // The counts default to "0", and a JSON null keeps that default. A value
                        // that cannot be read as a number throws into the generic catch instead.
                        // The wallet balance keeps its paise: 886.5 shows as 886.5, 886.0 as 886.
                        walletAmount = "0";
                        totalOrders = "0";
                        totalSubscriptions = "0";
                        resultCode = 1;
                        resultMessage = jsonObjectMeta.getString("message");
                        if (!jsonObjectData.isNull("Wallet_amount"))
                            walletAmount = new DecimalFormat("0.##").format(jsonObjectData.getDouble("Wallet_amount"));

                        if (!jsonObjectData.isNull("totalOrders"))
                            totalOrders = String.valueOf(jsonObjectData.getInt("totalOrders"));

                        if (!jsonObjectData.isNull("TotalSubscriptions"))
                            totalSubscriptions = String.valueOf(jsonObjectData.getInt("TotalSubscriptions"));

                    }
                    resultMessage = jsonObjectMeta.getString("message");
                } else {
                    resultCode = 0;
                    resultMessage = "Some Server Error Occurred";
                }

            } catch (IOException ex) {
                resultCode = 100;
                resultMessage = "Some Error Occurred";
                ex.printStackTrace();
            } catch (Exception ex) {
                resultCode = 0;
                resultMessage = "Some Error Occurred";
                ex.printStackTrace();
            }


            return null;
        }

        /**
         * The later setCancelable(false) overrides the earlier true, so the spinner cannot be
         * dismissed while the request runs.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MilkMan.this);
            progressDialog.setCancelable(true);
            progressDialog.setMessage("Processing");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * Runs on the UI thread. It fills and links the counts on success, offers a retry on code
         * 100, and otherwise shows resultMessage. The spinner is dismissed last on every path.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (resultCode == 1) {
                final TextView subscriptionCount = (TextView) findViewById(R.id.subscription_count);
                final TextView walletCount = (TextView) findViewById(R.id.wallet_count);
                final TextView orderCount = (TextView) findViewById(R.id.order_count);

                subscriptionCount.setText(totalSubscriptions);
                walletCount.setText(walletAmount);
                orderCount.setText(totalOrders);
                subscriptionCount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent subscriptionIntent = new Intent(MilkMan.this, Subscription.class);
                        startActivity(subscriptionIntent);
                    }
                });
                walletCount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent walletIntent = new Intent(MilkMan.this, Wallet.class);
                        startActivity(walletIntent);
                    }
                });
                orderCount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent ordersIntent = new Intent(MilkMan.this, OrderHistroy.class);
                        startActivity(ordersIntent);
                    }
                });

            } else if (resultCode == 100) {
                callDialog("Internet Issue", "Check Internet Connection and Re-Try", MilkMan.this);

            } else {
                Dialog.callDialog("Error", resultMessage, MilkMan.this);

            }
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }

    }
}
