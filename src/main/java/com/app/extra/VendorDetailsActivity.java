/*
 * Shows one vendor's details (name, address, logo) and its milkman's contact (name, phone, photo),
 * fetched by vendor id, and offers dial, email and WhatsApp shortcuts. onCreate wires the buttons,
 * reads the stored login for the location id and auth key, and starts a VendorDetailsTask. The
 * task sends a GET on a background thread, records a status code and message, and fills the screen
 * on the UI thread. It also stores the phone numbers and support email in activity fields, which
 * the click handlers read later. A network failure shows a dialog whose retry button starts a
 * fresh task.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.library.CircleImageView;
import com.app.library.Dialog;
import com.app.library.HostUrl;
import com.app.library.MessagesAccess;
import com.solteza.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class VendorDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    SharedPreferences prefs;
    /**
     * Milkman phone read by the call-milkman button; it is empty until a successful load sets it.
     */
    String phone = "";
    /**
     * Vendor call-centre number and support email, used by the call and email buttons; both stay
     * empty strings until a successful load assigns them.
     */
    String callCenterPhone = "";
    String supportEmail = "";
    String email;
    private RelativeLayout callLayout;
    private LinearLayout emailLayout, whatsappLayout;
    DisplayImageOptions userImageOptions, logoImageOptions;
    /** Passed to the loader with the options of the same name, so a loaded image fades in. */
    SimpleImageLoadingListener userImageListener, logoImageListener;
    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Sent as query parameters and the Auth-Key header. Each keeps its empty default if the intent
     * has no extras or the stored login cannot be read.
     */
    String vendorId = "", authKey = "", locationId = "";


    /**
     * Shows a non-cancelable dialog whose "Try Again" button reloads the vendor details.
     *
     * @param title
     * @param message
     */
    public void callDialog(String title, String message, Context context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        // An AsyncTask instance can execute only once, so each retry needs a new
                        // VendorDetailsTask.
                        new VendorDetailsTask().execute();
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        // The cast requires context to be an Activity; any other Context throws ClassCastException
        // here. The dialog is only shown while that Activity is not finishing, so a result that
        // arrives after the screen closes is dropped.
        if (!((Activity) context).isFinishing()) {
            //show dialog
            alert.show();
        }

    }

    /**
     * Handles the call, email and WhatsApp contact buttons.
     */
    public void onClick(View v) {
        // Each case reads fields filled by a finished VendorDetailsTask, so the results depend on
        // whether a load has succeeded yet.
        switch (v.getId()) {
            case R.id.call_ll:
                try {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    // ACTION_DIAL only opens the dialer with the number filled in and places no
                    // call. Before a load succeeds, the URI is just "tel:".
                    callIntent.setData(Uri.parse("tel:" + callCenterPhone.trim()));
                    startActivity(callIntent);
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.email_ll:
                // SENDTO with a mailto URI limits the chooser to email apps. The subject and body
                // are prefilled empty.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", supportEmail, null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(Intent.createChooser(emailIntent, ""));
                break;
            case R.id.whatsapp_ll:

                try {
                    System.out.println("click whatsapp Imagee  ");
                    // The number comes from a JSON object stored under "local_url". If that text
                    // is not valid JSON, the constructor throws and the catch below opens nothing.
                    String settingsData = prefs.getString("local_url", "");
                    JSONObject settings = new JSONObject(settingsData);
                    String whatsappNumber;
                    if (settings.has("whatsapp_chat_support")) {
                        String supportNumber = settings.getString("whatsapp_chat_support");
                        // With the key present, the stored value is prefixed with "91". Otherwise
                        // the fixed number on the else branch is used with the same prefix.
                        whatsappNumber = "91" + supportNumber;
                    } else {
                        whatsappNumber = "91" + "9000000000";
                    }

                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                    sendIntent.setData(Uri.parse("https://wa.me/" + whatsappNumber));
                    // Restricting the intent to this package means a device without that app
                    // throws ActivityNotFoundException, which the generic catch absorbs.
                    sendIntent.setPackage("com.whatsapp");
                    startActivity(sendIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vendor_details);
        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        callLayout = (RelativeLayout) findViewById(R.id.call_ll);
        emailLayout = (LinearLayout) findViewById(R.id.email_ll);
        whatsappLayout = (LinearLayout) findViewById(R.id.whatsapp_ll);
        callLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        whatsappLayout.setOnClickListener(this);

        // vendorId keeps its empty default only when the intent carries no extras at all.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            vendorId = bundle.getString("vendor_id");
        }

        ImageView whatsappImage = (ImageView) findViewById(R.id.img_whatsapp);
        // Runs the same steps as the whatsapp_ll case in onClick. It reads prefs when tapped, so
        // prefs only has to be assigned by the time of the tap, not before this line.
        whatsappImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    System.out.println("click whatsapp Imagee  ");
                    String settingsData = prefs.getString("local_url", "");
                    JSONObject settings = new JSONObject(settingsData);
                    String whatsappNumber;
                    if (settings.has("whatsapp_chat_support")) {
                        String supportNumber = settings.getString("whatsapp_chat_support");
                        whatsappNumber = "91" + supportNumber;
                    } else {
                        whatsappNumber = "91" + "9000000000";
                    }

                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                    sendIntent.setData(Uri.parse("https://wa.me/" + whatsappNumber));
                    sendIntent.setPackage("com.whatsapp");
                    startActivity(sendIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        try {

            // prefs is assigned inside the try. If anything before it threw, prefs would stay null
            // and the WhatsApp handlers would throw a NullPointerException, which their catch
            // swallows.
            prefs = getSharedPreferences(HostUrl.prefName, Context.MODE_PRIVATE);

            // Both option sets show a placeholder when the URL is empty or loading fails, and
            // cache images in memory and on disk.
            logoImageOptions = new DisplayImageOptions.Builder()
                    .showImageOnFail(R.mipmap.logo_round)
                    .showImageForEmptyUri(R.mipmap.logo_round)
                    .cacheInMemory()
                    .cacheOnDisc()
                    .build();
            logoImageListener = new FadeInImageListener();
            userImageOptions = new DisplayImageOptions.Builder()
                    .showImageOnFail(R.mipmap.user_square)
                    .showImageForEmptyUri(R.mipmap.user_square)
                    .cacheInMemory()
                    .cacheOnDisc()
                    .build();
            userImageListener = new FadeInImageListener();

            // The login JSON must hold both "location_id" and "auth_key". If it is missing or
            // malformed, the exception is caught and the request still goes out with whatever was
            // assigned before the failure.
            String userData = prefs.getString("user-login", "");

            JSONObject userLogin = new JSONObject(userData);
            locationId = userLogin.getString("location_id");
            authKey = userLogin.getString("auth_key");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Started last, so the task sees the ids read above. Its onPreExecute runs right away on
        // the UI thread.
        new VendorDetailsTask().execute();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow, enabled in onCreate, closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Fetches vendor and milkman details. doInBackground only sets fields, and onPostExecute reads
     * them on the UI thread to update views or show an error dialog.
     */
    private class VendorDetailsTask extends AsyncTask<Void, Void, Void> {
        /**
         * 1 means success, 100 means an IOException (treated as a connectivity problem), and 0
         * covers every other failure; onPostExecute branches on these values.
         */
        int status = 0;
        String message = "";
        ProgressDialog progressDialog;
        JSONObject vendorDetails, milkmanDetails;

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(VendorDetailsActivity.this);
            progressDialog.setCancelable(true);
            progressDialog.setMessage("Processing");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            // This later call overrides the setCancelable(true) above, so the spinner stays up
            // until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected Void doInBackground(Void... arg0) {

            try {

                HttpClient client = new DefaultHttpClient();
                // vendorId and locationId are concatenated without URL encoding.
                String url = HostUrl.apiUrl3 + "vendors/vendor-details-by-vendor-id?vendor_id=" + vendorId + "&location_id=" + locationId;
                HttpGet get = new HttpGet(url);
                get.setHeader("Auth-Key", authKey);
                get.addHeader("Accept", "application/json");
                get.addHeader("Content-Type", "application/json");
                HttpResponse response = client.execute(get);
                int statusCode = response.getStatusLine().getStatusCode();
                String responseData = EntityUtils.toString(response.getEntity());
                System.out.println("responseData get Vendor Details ---->" + responseData);
                // The body is parsed before the status check. A non-JSON body on any HTTP status
                // therefore ends in the generic catch with status 0.
                JSONObject jsonObj = new JSONObject(responseData);

                if (statusCode == 200) {
                    JSONObject metaObj = jsonObj.getJSONObject("meta");
                    // Success needs both HTTP 200 and meta.code 200. For example, HTTP 200 with
                    // meta.code 401 leaves status at 0, and the server's meta message is shown in
                    // an error dialog.
                    if (metaObj.getInt("code") == 200) {
                        JSONObject dataObj = jsonObj.getJSONObject("data");

                        status = 1;
                        message = metaObj.getString("message");
                        // status is set to 1 before these lookups. If the array is empty or
                        // "vendor_milkman" is missing, the exception catch resets status to 0.
                        vendorDetails = dataObj.getJSONArray("vendor_details").getJSONObject(0);
                        milkmanDetails = dataObj.getJSONObject("vendor_milkman");

                    }
                    // Assigned for every HTTP 200 reply, so a failed meta code still reports the
                    // server's own message.
                    message = metaObj.getString("message");
                } else {
                    status = 0;
                    message = "Some Server Error Occurred";
                }
            } catch (IOException e) {
                // An IOException from execute or from reading the entity gets its own status, so
                // the user is offered a retry instead of a plain error.
                status = 100;
                message = "Some Error Occurred";
                e.printStackTrace();
            } catch (Exception e) {
                status = 0;
                message = "Some Error Occurred";
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            TextView milkmanPhone;
            ImageView milkmanImage;
            TextView milkmanName;
            TextView name, address;
            CircleImageView vendorLogo;
            RelativeLayout callMilkman;

            // Views are looked up only on success. The milkman and vendor parts sit in separate
            // try blocks, so a bad field in one leaves the other filled.
            if (status == 1) {
                milkmanPhone = (TextView) findViewById(R.id.contact);
                milkmanImage = (ImageView) findViewById(R.id.imageview);
                milkmanName = (TextView) findViewById(R.id.name_user);
                name = (TextView) findViewById(R.id.name_txt);
                address = (TextView) findViewById(R.id.location);
                vendorLogo = (CircleImageView) findViewById(R.id.user_image);
                callMilkman = (RelativeLayout) findViewById(R.id.call_milkman_btn);

                try {

                    // getString throws if a key is absent. The remaining milkman fields and the
                    // logo load below are then skipped.
                    phone = milkmanDetails.getString("user_phn_number");
                    email = milkmanDetails.getString("user_email");
                    String firstName = milkmanDetails.getString("user_fname");
                    String lastName = milkmanDetails.getString("user_lname");
                    milkmanPhone.setText(phone);
                    milkmanName.setText(MessagesAccess.toTitle(firstName) + " " + MessagesAccess.toTitle(lastName));
                    // When the profile image is JSON null, the image load is skipped and the view
                    // keeps its layout image.
                    if (!milkmanDetails.isNull("user_profile_image")) {
                        String userUrlImage = milkmanDetails.getString("user_profile_image");
                        ImageViewAware imageAware = new ImageViewAware(milkmanImage, false);
                        imageLoader.displayImage(userUrlImage, imageAware, userImageOptions, userImageListener);
                    }

                    // Read before the isNull check. If "logo" is absent, this throws and the catch
                    // skips the logo load.
                    String vendorUrlImage = vendorDetails.getString("logo");
                    System.out.println("Logo Bar   " + vendorUrlImage);
                    if (!vendorDetails.isNull("logo")) {
                        String vendorImageUrl = vendorDetails.getString("logo");
                        ImageViewAware imageAware = new ImageViewAware(vendorLogo, false);
                        imageLoader.displayImage(vendorImageUrl, imageAware, logoImageOptions, logoImageListener);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                try {
                    String address1 = vendorDetails.getString("address_1");
                    String address2 = vendorDetails.getString("address_2");
                    String cityName = vendorDetails.getString("city_name");
                    String stateName = vendorDetails.getString("state_name");
                    String agencyName = vendorDetails.getString("vendor_name");
                    // These fields are written only here, so the call and email buttons work only
                    // after this block runs without an exception.
                    callCenterPhone = vendorDetails.getString("call_center_phone_number");
                    supportEmail = vendorDetails.getString("support_email");
                    name.setText(agencyName);
                    address.setText(address1 + ", " + address2 + ", " + cityName + ", " + stateName);

                } catch (Exception e) {

                    e.printStackTrace();
                }
                // Attached only on success. Until then, tapping the call-milkman button does
                // nothing.
                callMilkman.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        try {
                            Intent callIntent = new Intent(Intent.ACTION_DIAL);
                            callIntent.setData(Uri.parse("tel:" + phone.trim()));
                            startActivity(callIntent);
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

            } else if (status == 100) {
                // Uses this activity's own dialog, whose button reruns the task. Every other
                // failure uses the library dialog with the stored message.
                callDialog("Internet Issue", "Check Internet Connection and Re-Try", VendorDetailsActivity.this);
            } else {
                Dialog.callDialog("Error", message, VendorDetailsActivity.this);
            }

            // Runs on every branch, so the spinner closes whether the load succeeded or failed.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Fades an image in the first time its URL finishes loading.
     */
    private static class FadeInImageListener extends SimpleImageLoadingListener {

        /**
         * Static, so every listener instance in the process shares it. A URL faded once by either
         * listener is never faded again. Entries are never removed, and contains scans the list
         * linearly.
         */
        static final List<String> loadedUrls = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // For example, the first time a given logo URL completes, it fades in over 500 ms
                // and is recorded. When a later screen loads it again from cache, it appears
                // without the fade.
                boolean firstDisplay = !loadedUrls.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    loadedUrls.add(imageUri);
                }
            }
        }
    }

}
