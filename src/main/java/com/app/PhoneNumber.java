/*
 * Collects a phone number on a sign-in screen, posts it with the push token to the OTP endpoint
 * and, on success, opens OtpActivity. onCreate builds the credentials client, launches the
 * phone-number hint picker under request code 222, asks Firebase for a token, and reads extras
 * that prefill the number and set loginFlow and navigateFrom. submitPhoneNumber validates the
 * field and copies it into the phoneNumber field, which OtpRequestTask reads on its worker thread
 * together with fcmToken. fcmToken is filled asynchronously, so a request carries whatever the
 * last completed token request stored, or null if none has completed yet.
 */
package com.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.library.AppSignatureHashHelper;
import com.app.library.Dialog;
import com.app.library.HostUrl;
import com.app.library.NetworkConnectionAccess;
import com.solteza.R;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class PhoneNumber extends Activity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks {
    /**
     * Connected in buildApiClient and passed to the hint picker, so buildApiClient must run before
     * startPhoneHint.
     */
    private GoogleApiClient apiClient;
    SharedPreferences prefs;

    private String appSignature;

    TextView termsView;
    private TextView versionView;
    String fcmToken;
    private String versionName = "";
    TextInputEditText phoneField;

    /**
     * Taken from the "login-flow" extra (false when absent) and handed on unchanged to
     * OtpActivity.
     */
    private boolean loginFlow = false;

    /**
     * Replaced in onCreate by the "navigate_from" extra when extras exist; decides whether the
     * skip link is shown and where skipping leads.
     */
    private String navigateFrom = "";

    /**
     * Asks only for phone numbers, not email addresses, with a cancel button on the picker; the
     * chosen credential comes back through onActivityResult.
     */
    private void startPhoneHint() {
        try {
            HintRequest hintRequest = new HintRequest.Builder()
                    .setPhoneNumberIdentifierSupported(true)
                    .setHintPickerConfig(new CredentialPickerConfig.Builder()
                            .setShowCancelButton(true)
                            .build())
                    .setEmailAddressIdentifierSupported(false)
                    .build();
            PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(
                    apiClient,
                    hintRequest);
            // Request code 222 must match the case in onActivityResult, or the picked number is
            // never placed in the field.
            startIntentSenderForResult(
                    intent.getIntentSender(),
                    222, null, 0, 0, 0);

        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a non-cancelable dialog. "Try Again" checks connectivity again, then either reruns
     * OtpRequestTask with the current phoneNumber or shows this dialog again. context is cast to
     * Activity, so callers must pass an Activity.
     */
    public void callDialog(String title, String message, final Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Try Again",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (NetworkConnectionAccess.checkInternetConnection(PhoneNumber.this)) {
                                    OtpRequestTask otpRequestTask = new OtpRequestTask();
                                    otpRequestTask.execute();
                                } else {
                                    callDialog("Internet Issue", "please check your internet connection", PhoneNumber.this);
                                }
                                dialog.cancel();
                            }
                        })
                .setNegativeButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        // A dialog is not shown on an activity that is already finishing, because its window is
        // about to go away.
        if (!((Activity) context).isFinishing()) {
            //show dialog
            alert.show();
        }
    }

    /**
     * Requests the Firebase instance token asynchronously. On failure it only logs and leaves
     * fcmToken unchanged. It is called from onCreate and again before each OTP request.
     */
    public void getFcmToken() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w("", "getInstanceId failed", task.getException());
                            return;

                        }
                        // Get new Instance ID token
                        String token = task.getResult().getToken();
                        fcmToken = token;
                        // Log the token
                        String msg = getString(R.string.msg_token_fmt, token);
                        System.out.println("Device Toekn    " + msg);
                        Log.d("", msg);
                    }


                });
    }

    /**
     * Written by submitPhoneNumber and read by OtpRequestTask. The local of the same name in
     * onCreate shadows it and never sets it.
     */
    private String phoneNumber = "";

    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {

            case 222:

                // A cancelled picker leaves the field as it was.
                if (resultCode == RESULT_OK) {
                    // The first three characters of the credential id are cut off; for example, a
                    // 13-character id keeps its last 10, which passes the 10-character check in
                    // submitPhoneNumber. Only the view is updated; phoneNumber is read from it on
                    // submit.
                    Credential credentials = intent.getParcelableExtra(Credential.EXTRA_KEY);
                    // drop the country code prefix from the picked number
                    phoneField.setText(credentials.getId().substring(3, credentials.getId().length()));
                    // This copy is only printed; the field text set above is what gets submitted.
                    String phone = credentials.getId().substring(3, credentials.getId().length());


                    System.out.println(" Get Phone Number inside Api " + phone);

                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Skipping opens GetLocationActivity only when arriving from "location". The screen
        // finishes in every case.
        if (viewId == R.id.tv_skiplogin) {
            if (navigateFrom.equalsIgnoreCase("location"))
                startActivity(new Intent(this, GetLocationActivity.class));

            finish();

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_phone);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        try {
            // prefs must be set before the settings are read later in onCreate. If this throws,
            // prefs stays null, and that later read fails inside its own catch.
            prefs = getSharedPreferences(HostUrl.prefName, MODE_PRIVATE);
            FacebookSdk.sdkInitialize(getApplicationContext());
            AppEventsLogger.activateApp(this);


        } catch (Exception e) {
            e.printStackTrace();
        }
        findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitPhoneNumber();
            }
        });
        phoneField = (TextInputEditText) findViewById(R.id.phone_number);
        buildApiClient();
        AppSignatureHashHelper appSignatureHashHelper = new AppSignatureHashHelper(this);
        // Only the first signature hash the helper returns is kept.
        appSignature = appSignatureHashHelper.getAppSignatures().get(0);
        System.out.println("Sms Retriever Key  " + appSignature);

        // Notification channels exist only from API 26, so older devices skip this step.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Create channel to show notifications.
            String channelId = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_LOW));
        }

        startPhoneHint();
        getFcmToken();


        versionView = (TextView) findViewById(R.id.version_tv);
        TextView skip = (TextView) findViewById(R.id.tv_skiplogin);
        skip.setOnClickListener(this);

        PackageManager packageManager = getPackageManager();
        try {
            versionName = packageManager.getPackageInfo(getPackageName(), 0).versionName;


            versionView.setText("v" + versionName);
            System.out.println("Version NAme     + " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        String phoneNumber = "";
        // Without extras, loginFlow and navigateFrom keep their defaults and the field stays empty
        // unless the hint picker fills it.
        if (bundle != null) {
            phoneNumber = bundle.getString("customer_phn_number");
            loginFlow = bundle.getBoolean("login-flow");
            navigateFrom = bundle.getString("navigate_from");
            if (phoneNumber != null) {
                phoneField.setText(phoneNumber);

            }


        }
        System.out.println("Login Flow  " + loginFlow);

        // The skip link is hidden when arriving from the OTP or splash screens and shown
        // otherwise.
        if (navigateFrom.equalsIgnoreCase("otp") || navigateFrom.equalsIgnoreCase("splash")) {
            skip.setVisibility(View.GONE);
        } else {
            skip.setVisibility(View.VISIBLE);

        }

        try {

            // local_url holds the settings JSON that ReferCustomerActivity's fetch stores. If it
            // is empty or lacks either key, a JSONException is caught here and the terms view
            // keeps its layout text.
            String urlData = prefs.getString("local_url", "");
            JSONObject settings = new JSONObject(urlData);

            String privacyUrl = settings.getString("PRIVACY_POLICY");

            String tncUrl = settings.getString("TNC");

            System.out.println("TNC  " + tncUrl);
            System.out.println("PRIVACY_POLICY  " + privacyUrl);
            termsView = (TextView) findViewById(R.id.checkBox3);
            String tncText = "By signing in you indicate that you have read and agreed to our <font color='#FDB913'> <a href=\"" + tncUrl + "\"  >Terms of Service</a></font> and<font color='#FDB913'> <a href=\"" + privacyUrl
                    + "\" >Privacy Policy</a></font>.";
            // LinkMovementMethod makes the anchors in the HTML text open their URLs when tapped.
            termsView.setMovementMethod(LinkMovementMethod.getInstance());
            // setting the text after formatting html link
            termsView.setText(Html.fromHtml(tncText));

        } catch (Exception e) {
            e.printStackTrace();
        }

        phoneField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // The keyboard's custom login action, Enter (IME_NULL) and Done all submit, the
                // same as the button.
                if (id == R.id.login || id == EditorInfo.IME_NULL || id == EditorInfo.IME_ACTION_DONE) {
                    submitPhoneNumber();

                    return true;
                }
                return false;
            }
        });


    }

    /**
     * Validates in order: an empty field gets "required"; fewer than 10 characters gets
     * "Incorrect" (for example "12345", length 5). Ten or more characters pass. With no connection
     * it shows the retry dialog instead of sending.
     */
    private void submitPhoneNumber() {
        hideSoftKeyboard();
        phoneNumber = phoneField.getText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            phoneField.setError("This field is required");
            phoneField.requestFocus();
        } else if (phoneNumber.length() < 10) {
            phoneField.setError("Incorrect Phone Number");
            phoneField.requestFocus();
        } else
            {
            if (NetworkConnectionAccess.checkInternetConnection(this)) {
                try {

                    // Logs the submission to Firebase and Facebook analytics. Any exception is
                    // caught so the OTP request below still starts.
                    Bundle params = new Bundle();
                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);

                    params.putString("phone_number", phoneNumber);
                    firebaseAnalytics.logEvent("Application_Submitted", params);
                    try {
                        Bundle fbParams = new Bundle();
                        fbParams.putString("phone_number", phoneNumber);
                        AppEventsLogger logger = AppEventsLogger.newLogger(this);
                        logger.logEvent(
                                "Application_Submitted",
                                fbParams
                        );
                        logger.logEvent("Submit application",
                                fbParams);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                OtpRequestTask otpRequestTask = new OtpRequestTask();
                otpRequestTask.execute();
            } else {
                callDialog("Internet Issue", "Please check your internet connection", this);
            }


        }
    }

    /**
     * Posts the number to the OTP endpoint. doInBackground sets status (1 on success, 0
     * otherwise), errorMessage, authKey and customerData; AsyncTask makes these visible to
     * onPostExecute on the UI thread.
     */
    private class OtpRequestTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;
        int status = 0;
        String customerData = "";
        String errorMessage = "";
        String authKey = "";

        @Override
        protected Void doInBackground(Void... params) {
            try {
                HttpClient client = new DefaultHttpClient();

                String url = HostUrl.apiUrl3 + "users/otp-generate";

                HttpPost post = new HttpPost(url);
                System.out.println("api_url-->" + url);
                JSONObject json = new JSONObject();
                json.put("phone", phoneNumber);
                json.put("customer_gcm_id", fcmToken);
                json.put("device_type", "android");
                // The iPhone token key is sent as the literal string "null", not a JSON null.
                json.put("iphone_device_token", "null");

                System.out.println("json.tostring////-->" + json);

                StringEntity se = new StringEntity(json.toString());

                post.setEntity(se);


                post.setHeader("apikey", "");
                post.addHeader("Accept", "application/json");
                post.addHeader("Content-Type", "application/json");

                HttpResponse httpResponse = client.execute(post);
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                String responseBody = EntityUtils.toString(httpResponse.getEntity());

                // The body is parsed before the status is checked, so any non-JSON body lands in
                // the catch with the generic message.
                JSONObject object = new JSONObject(responseBody);


                // Success needs both HTTP 200 and meta.code 200. For example, HTTP 200 with meta
                // code 400 takes the else branch and shows the server's meta text.
                if (statusCode == 200) {

                    JSONObject meta = object.getJSONObject("meta");

                    if (meta.getInt("code") == 200) {

                        JSONObject data = object.getJSONObject("data");
                        authKey = data.getString("auth_key");
                        status = 1;
                        customerData = data.toString();

                    } else {
                        // If the key read here is missing, getString throws and the catch replaces
                        // errorMessage with the generic text.
                        errorMessage = meta.getString("messgae");
                        status = 0;

                    }
                } else {

                    JSONObject meta = object.getJSONObject("meta");

                    errorMessage = meta.getString("message");

                    status = 0;
                }


            } catch (Exception e) {

                // Any network, IO or JSON failure ends here, so the user sees "Some Error
                // Occurred".
                status = 0;
                errorMessage = "Some Error Occurred";
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This token refresh completes asynchronously, so the request built in doInBackground
            // can still carry the previous token.
            getFcmToken();
            progressDialog = new ProgressDialog(PhoneNumber.this);
            progressDialog.setCancelable(true);
            progressDialog.setMessage("Processing");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            // This later call overrides the earlier setCancelable(true), so Back cannot dismiss
            // the spinner while the request runs.
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // A failure keeps the user on this screen with the number still in the field.
            if (status == 0) {
                Dialog.callDialog("Error", errorMessage, PhoneNumber.this);
            } else {

                Intent intent = new Intent(PhoneNumber.this, OtpActivity.class);
                intent.putExtra("dataCustomer", customerData);
                intent.putExtra("auth_key", authKey);
                intent.putExtra("login-flow", loginFlow);

                startActivity(intent);
                // Finishing removes this screen, so Back from OtpActivity does not return here.
                finish();


            }
        }
    }

    /**
     * Connects asynchronously with the base context. onConnected and onConnectionSuspended do
     * nothing, so startPhoneHint does not wait for the connection.
     */
    private void buildApiClient() {
        apiClient = new GoogleApiClient.Builder(getBaseContext())
                .addConnectionCallbacks(this)
                .addApi(Auth.CREDENTIALS_API)
                .build();
        apiClient.connect();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

}
