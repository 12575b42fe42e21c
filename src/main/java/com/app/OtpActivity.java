/*
 * Verifies a one-time code for the phone number read from the dataCustomer extra, then routes the
 * customer. onCreate reads the extras, takes customer_phn_number out of that JSON and wires three
 * actions: verify, resend and change number. OtpVerifyTask posts the phone and the typed code with
 * the Auth-Key header on a background thread. Back on the main thread, it hands the returned
 * customer JSON to goOn or shows the server's message. OtpResendTask shares the activity's authKey
 * and customerData fields and overwrites them on success, so a verify started after a resend
 * carries the new key.
 */
package com.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.category.CategoryActivity;
import com.app.library.Dialog;
import com.app.library.HideKeyBoard;
import com.app.library.HostUrl;
import com.solteza.R;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Checks the OTP that users/otp-generate sent to the phone PhoneNumber submitted. On success a
 * customer with a profile becomes the stored user-login; a new customer goes on to the profile form, a login
 * started from another screen (login-flow) returns there, anyone else reaches the home screen.
 */
public class OtpActivity extends AppCompatActivity {

    /**
     * The app-wide preferences file named by HostUrl.prefName; goOn writes the user-login entry
     * here.
     */
    SharedPreferences prefs;
    /**
     * Customer JSON as passed in the dataCustomer extra; when the extra is missing it stays empty,
     * the parse in onCreate throws and phoneNumber stays empty.
     */
    String customerData = "";
    /**
     * Sent as the Auth-Key header of the verify call and forwarded to the profile form; a
     * successful resend replaces it.
     */
    String authKey = "";
    /**
     * Sent by both requests and shown in the info text; set once in onCreate and not re-read after
     * a resend.
     */
    String phoneNumber = "";
    /**
     * True when another screen started the login and expects to be returned to; getBoolean yields
     * false when the extra is absent.
     */
    boolean loginFlow = false;

    /**
     * Read when verifying and again by goOn, which forwards its text to the profile form.
     */
    EditText otpField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.core_otp_title);

        prefs = getSharedPreferences(HostUrl.prefName, Context.MODE_PRIVATE);

        Bundle extras = getIntent().getExtras();
        // Without extras every field keeps its empty default and loginFlow stays false.
        if (extras != null) {
            customerData = extras.getString("dataCustomer", "");
            authKey = extras.getString("auth_key", "");
            loginFlow = extras.getBoolean("login-flow");
        }
        // A missing or malformed customer JSON leaves phoneNumber empty; the exception is only
        // logged, so the screen still opens.
        try {
            phoneNumber = new JSONObject(customerData).getString("customer_phn_number");
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView infoView = (TextView) findViewById(R.id.otp_info);
        // core_otp_info is a format string that takes the phone number as its argument.
        infoView.setText(getString(R.string.core_otp_info, phoneNumber));

        otpField = (EditText) findViewById(R.id.otp);

        Button verifyButton = (Button) findViewById(R.id.btn_verify);
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HideKeyBoard.hideKeyboard(OtpActivity.this);
                // Trimmed, so a code of only spaces counts as empty and surrounding spaces are not
                // sent.
                String otp = otpField.getText().toString().trim();
                if (TextUtils.isEmpty(otp)) {
                    otpField.setError("This field is required");
                    otpField.requestFocus();
                } else {
                    // A new task is made for each tap because an AsyncTask instance can be
                    // executed only once; its non-cancelable progress dialog blocks further taps
                    // until the response arrives.
                    new OtpVerifyTask(otp).execute();
                }
            }
        });

        findViewById(R.id.tv_resend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts its own request; the outcome arrives as a toast or an error
                // dialog.
                new OtpResendTask().execute();
            }
        });

        findViewById(R.id.tv_change_number).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to PhoneNumber with the current number and the login-flow flag, so the
                // flag survives the round trip; finish removes this screen, so back does not lead
                // to a code for the old number.
                Intent intent = new Intent(OtpActivity.this, PhoneNumber.class);
                intent.putExtra("navigate_from", "otp");
                intent.putExtra("customer_phn_number", phoneNumber);
                intent.putExtra("login-flow", loginFlow);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * After a verified OTP: the profile form for a customer without a name yet, else back to the
     * screen that asked for the login, else the home screen.
     */
    private void goOn(String customer) {
        // Starts as true so unreadable customer data leads to the profile form rather than to a
        // stored login.
        boolean newCustomer = true;
        try {
            JSONObject json = new JSONObject(customer);
            // isNull is true both for a JSON null and for a missing key, so {} and
            // {"customer_name":null} count as new, as does an empty name; {"customer_name":"A"}
            // does not.
            newCustomer = json.isNull("customer_name") || json.getString("customer_name").isEmpty();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A new customer is stored by the profile form when it saves, so one who leaves the form
        // is not kept as a login without a location.
        if (!newCustomer) {
            // commit writes synchronously, so the entry is present before the home screen reads it
            // in its onCreate.
            prefs.edit().putString("user-login", customer).commit();
        }
        if (newCustomer) {
            Intent intent = new Intent(OtpActivity.this, UserDetailCopy.class);
            intent.putExtra("phone_number", phoneNumber);
            // The code is forwarded as typed, untrimmed, together with the customer JSON and the
            // key.
            intent.putExtra("otp_text", otpField.getText().toString());
            intent.putExtra("data-user", customer);
            intent.putExtra("screen", "OtpActivity");
            intent.putExtra("auth_key", authKey);
            startActivity(intent);
            finish();
        } else if (loginFlow) {
            // Finishing returns to the activity below this one in the back stack.
            finish();
        } else {
            Intent intent = new Intent(OtpActivity.this, CategoryActivity.class);
            // NEW_TASK with CLEAR_TASK drops every activity of the login flow, so back from the
            // home screen leaves the app instead of returning here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Posts the code for checking; status and customer are written in doInBackground and read in
     * onPostExecute on the main thread.
     */
    private class OtpVerifyTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;
        String otp;
        /**
         * Stays 0 unless the server confirms; any exception leaves it 0.
         */
        int status = 0;
        String errorMessage = "";
        String customer = "";

        OtpVerifyTask(String otp) {
            this.otp = otp;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(OtpActivity.this);
            progressDialog.setMessage("Processing");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            // Not cancelable, so the user cannot act again until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(HostUrl.apiUrl3 + "users/otp-verify");
                JSONObject json = new JSONObject();
                json.put("phone", phoneNumber);
                json.put("otp", otp);
                // The JSON body carries the phone and the typed code.
                post.setEntity(new StringEntity(json.toString()));
                post.setHeader("Auth-Key", authKey);
                post.addHeader("Accept", "application/json");
                post.addHeader("Content-Type", "application/json");

                HttpResponse httpResponse = client.execute(post);
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                // The body is parsed even when the HTTP status is not 200, so an error response
                // must still be JSON with a meta object; otherwise the catch sets the generic
                // message.
                JSONObject object = new JSONObject(EntityUtils.toString(httpResponse.getEntity()));
                JSONObject meta = object.getJSONObject("meta");

                // Both the HTTP status and meta.code must be 200; for example HTTP 200 with meta
                // code 401 is reported with meta.message.
                if (statusCode == 200 && meta.getInt("code") == 200) {
                    // The data object, serialized, becomes the customer JSON that goOn stores or
                    // forwards.
                    customer = object.getJSONObject("data").toString();
                    status = 1;
                } else {
                    errorMessage = meta.getString("message");
                }
            } catch (Exception e) {
                // A network failure, a body that is not JSON or a missing key all end here with
                // this fixed message.
                errorMessage = "Some Error Occurred";
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismissed before routing, so the dialog does not outlive the activity that goOn
            // finishes.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (status == 1) {
                goOn(customer);
            } else {
                Dialog.callDialog("Error", errorMessage, OtpActivity.this);
            }
        }
    }

    /**
     * Asks users/otp-generate for a new OTP; its auth_key replaces the one the next check sends.
     */
    private class OtpResendTask extends AsyncTask<Void, Void, Void> {

        /**
         * Same result handling as OtpVerifyTask: 1 only on a confirmed response.
         */
        int status = 0;
        String errorMessage = "";

        @Override
        protected Void doInBackground(Void... params) {
            try {
                HttpClient client = new DefaultHttpClient();
                // The endpoint that first sent the code; the body names the phone and the
                // platform.
                HttpPost post = new HttpPost(HostUrl.apiUrl3 + "users/otp-generate");
                JSONObject json = new JSONObject();
                json.put("phone", phoneNumber);
                json.put("device_type", "android");
                json.put("iphone_device_token", "null");
                post.setEntity(new StringEntity(json.toString()));
                post.setHeader("apikey", "");
                post.addHeader("Accept", "application/json");
                post.addHeader("Content-Type", "application/json");

                HttpResponse httpResponse = client.execute(post);
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                JSONObject object = new JSONObject(EntityUtils.toString(httpResponse.getEntity()));
                JSONObject meta = object.getJSONObject("meta");

                if (statusCode == 200 && meta.getInt("code") == 200) {
                    JSONObject data = object.getJSONObject("data");
                    // Written on the background thread; a verify task started afterwards reads the
                    // new key in its own doInBackground.
                    authKey = data.getString("auth_key");
                    // customerData now holds the data object of this response.
                    customerData = data.toString();
                    status = 1;
                } else {
                    errorMessage = meta.getString("message");
                }
            } catch (Exception e) {
                errorMessage = "Some Error Occurred";
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Only a toast on success; this task shows no progress dialog, so none has to be
            // dismissed.
            if (status == 1) {
                Toast.makeText(OtpActivity.this, "OTP sent again", Toast.LENGTH_SHORT).show();
            } else {
                Dialog.callDialog("Error", errorMessage, OtpActivity.this);
            }
        }
    }
}
