/*
 * Lets the customer email the invoice for one order. onCreate takes the order id ("data") and the
 * order JSON ("single_json") from the intent extras, pre-fills the email from the cached login
 * JSON, and shows the order number, address and reformatted delivery date. Tapping the send area
 * checks the typed address, hides the keyboard and runs InvoiceSendTask, which posts the order id
 * and email with the stored auth key. The outcome is shown through the Dialog helper.
 */
package com.app.extra;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.library.Dialog;
import com.app.library.HostUrl;
import com.solteza.R;
import com.google.android.material.textfield.TextInputLayout;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class SendInvoice extends AppCompatActivity {
    /**
     * orderId holds the extras value that is posted. enteredEmail is captured at click time and
     * read by the task on its background thread.
     */
    String orderId = "",customerEmail="",authKey="",singleJson="",enteredEmail="";
    SharedPreferences prefs;
    /**
     * The whole text must match Android's built-in email pattern; a partial match is not enough.
     */
    boolean isValidEmail(CharSequence target) {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
    /**
     * Does nothing when no view has focus, because there is then no window token to hide the
     * keyboard from.
     */
    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_invoice);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle("");
        Bundle extras = getIntent().getExtras();
        // Without extras, orderId and singleJson stay empty, so parsing the order JSON below
        // throws and the order views keep their layout text.
        if (extras != null) {
             orderId = extras.getString("data");
             singleJson = extras.getString("single_json");

        }

        try {
            prefs = SendInvoice.this.getSharedPreferences(HostUrl.prefName, Context.MODE_PRIVATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // If the login JSON is missing or lacks "customer_email", customerEmail stays empty
            // and the field is left blank.
            String userData = prefs.getString("user-login","");
            JSONObject userLoginData = new JSONObject(userData);
            customerEmail= userLoginData.getString("customer_email");
            authKey=userLoginData.getString("auth_key");

        } catch (Exception e) {
            e.printStackTrace();
        }

        final EditText email = (EditText) findViewById(R.id.email_edt);
        // The literal text "null" is treated as no email, so the field is cleared instead of
        // showing that word.
        if(!customerEmail.equalsIgnoreCase("null") && customerEmail!=null) {
            email.setText(customerEmail);
        } else{
            email.setText("");
        }

        final TextView date = (TextView) findViewById(R.id.date);
        final TextView orderIdView = (TextView) findViewById(R.id.order_id);
        TextView location = (TextView) findViewById(R.id.location);
        try {
            JSONObject singleObject = new JSONObject(singleJson);
            // This local orderId shadows the field; it is used only for display, and the extras
            // value is what gets posted.
            String orderId = singleObject.getString("order_id");
            String locationName = singleObject.getString("customer_location");
            String deliveryDate = singleObject.getString("delivery_date");
            String customerAddressHouse = singleObject.getString("customer_address_house");
            orderIdView.setText("#"+orderId);
            location.setText(customerAddressHouse+", "+locationName);
            // Parses the date as year-month-day and reformats it as day, full month name and year
            // in the default locale, followed by " -". A date in another format throws, and the
            // date view keeps its layout text.
            String inPattern = "yyyy-MM-dd";

            Date deliveryDay = null;
            SimpleDateFormat sdf = new SimpleDateFormat(inPattern);

            deliveryDay = sdf.parse(deliveryDate);
            sdf.applyPattern("dd MMMM, yyyy");
            String deliveryDateFormatted = sdf.format(deliveryDay);
            date.setText(deliveryDateFormatted + " -");

        } catch (Exception e) {
            e.printStackTrace();
        }

        final TextInputLayout emailLayout = (TextInputLayout) findViewById(R.id.input_layout_email);
        LinearLayout sendLayout = (LinearLayout) findViewById(R.id.send_invoice_ll);
        sendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enteredEmail = email.getText().toString();
                // The empty check runs first, so an empty field reports "Email is empty" rather
                // than "Invalid email id".
                if (TextUtils.isEmpty(enteredEmail)) {
                    email.setError("Email is empty");
                    email.requestFocus();
                } else if (!isValidEmail(enteredEmail)) {
                    email.setError("Invalid email id");
                    email.requestFocus();
                } else {
                    hideSoftKeyboard();
                    new InvoiceSendTask().execute();
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Posts the invoice request. resultCode is 1 only when both the HTTP status and meta.code are
     * 200, and 0 for everything else, including network errors, so this screen has no separate
     * retry path.
     */
    private class InvoiceSendTask extends AsyncTask<Void, Void, Void> {
        int resultCode = 0;
        String resultMessage = "";
        ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                String url = HostUrl.apiUrl3 + "orders/" + "send-invoice";
                HttpPost httpPost = new HttpPost(url);
                JSONObject orderData = new JSONObject();
                orderData.put("order_id", orderId);
                // Trims the typed address and replaces any inner spaces with %20 before it goes
                // into the JSON body.
                orderData.put("customer_email", enteredEmail.trim().replace(" ", "%20"));
                // The body is the JSON text; the Content-Type header added below declares it as
                // JSON.
                StringEntity se = new StringEntity(orderData.toString());
                httpPost.setEntity(se);
                httpPost.setHeader("Auth-Key", authKey);
                httpPost.addHeader("Accept", "application/json");
                httpPost.addHeader("Content-Type", "application/json");
                HttpResponse response = httpclient.execute(httpPost);
                int responseCode = response.getStatusLine().getStatusCode();
                String responseData = EntityUtils.toString(response.getEntity());
                JSONObject responseObj = new JSONObject(responseData);
                if (responseCode == 200) {
                    JSONObject jsonObjectMeta = responseObj.getJSONObject("meta");
                    int metaCode = jsonObjectMeta.getInt("code");
                    if (metaCode == 200) {
                        resultCode = 1;
                        resultMessage = jsonObjectMeta.getString("message");
                    } else {
                        // A meta.code other than 200 carries the server's own message to the error
                        // dialog.
                        resultMessage = jsonObjectMeta.getString("message");
                        resultCode = 0;
                    }
                } else {
                    resultMessage = "Some Error Occurred";

                    resultCode = 0;
                }
            } catch (Exception ex) {
                resultCode = 0;
                resultMessage = "Some Error Occurred";

                ex.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SendInvoice.this);
            progressDialog.setCancelable(true);
            progressDialog.setMessage("Processing");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            // This overrides the earlier setCancelable(true), so the user cannot dismiss the
            // spinner during the request.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The spinner is dismissed before the result dialog so that the two are never on
            // screen together.
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            if (resultCode == 0) {
                Dialog.callDialog("Error", resultMessage, SendInvoice.this);
            } else {
                // On success, Dialog.callDialogOkFinish is passed this activity along with the
                // success text.
                Dialog.callDialogOkFinish("Success", "Invoice Sent Successfully", SendInvoice.this);
            }

        }
    }
}
