/*
 * Lets a logged-in user request cash collection of a recharge amount passed in the intent. It
 * reads the customer id and auth key from the stored user-login JSON, shows tomorrow as the
 * default date with a picker limited to the following week, and loads time slots from the server
 * into a spinner. The Send button copies the chosen date and time text into fields and starts
 * SendCashCollectionTask, which posts them along with the email and amount. Success shows a dialog
 * that restarts at CategoryActivity; failure shows the server's message or a generic one.
 */
package com.app.extra;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.category.CategoryActivity;
import com.app.library.Dialog;
import com.app.library.HostUrl;
import com.solteza.R;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class CashCollection extends AppCompatActivity {

    SharedPreferences prefs;
    /**
     * Shared between onCreate, the click handlers and the background tasks. date and time hold the
     * displayed text as the Send button last copied it, and customerId and authKey keep their
     * initial values if user-login cannot be parsed.
     */
    String customerId = "", authKey = "", amount = "", email = "",date="",time="";

    Spinner timeSpinner;

    TextView dateView;
    TextView timeView;

    /**
     * TimeSlotsFetchTask fills this on its worker thread, in the server's order, before the list
     * is wrapped in the spinner adapter.
     */
    List<String> timeSlots;

    /**
     * Shows a non-cancelable dialog whose only button clears the whole task, opens
     * CategoryActivity as the new root and finishes this screen. context must be an Activity
     * because it is cast for the isFinishing check, which keeps a dialog from being shown on a
     * window that is going away.
     */
    public void callDialogOkFinish(String title, String message, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message).setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int id) {
                        dialog.cancel();
                        Intent categoryIntent=new Intent(CashCollection.this,CategoryActivity.class);
                        categoryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(categoryIntent);
                        finish();


                    }
                });
        final AlertDialog alert = builder.create();
        if (!((Activity) context).isFinishing()) {
            alert.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_collection);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        // Uses the dd-MM-yyyy display format, which is also the order the date click handler
        // splits on: day first, year last.
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // The default date is tomorrow, the earliest day the picker allows.
        cal.add(Calendar.DATE, 1);
        Date nextDate = cal.getTime();

        timeSlots = new ArrayList<>();


        // If user-login is missing or lacks a key, the exception is only logged, and the later
        // request carries whatever these fields held.
        try {
            prefs = getSharedPreferences(HostUrl.prefName, MODE_PRIVATE);

            String prefString = prefs.getString("user-login", "");
            JSONObject userLoginObject = new JSONObject(prefString);
            customerId = userLoginObject.getString("customer_id");
            authKey = userLoginObject.getString("auth_key");

        } catch (Exception e) {
            e.printStackTrace();
        }
        Bundle bundle = this.getIntent().getExtras();
        // email and amount come from the starting intent. A missing key makes getString return
        // null.
        if (bundle != null) {
            email = bundle.getString("email");
            amount = bundle.getString("amount");
        }
        // Started before the views below are looked up. This order works because onPreExecute runs
        // now on the main thread, and runOnUiThread called from a worker thread posts to the main
        // queue, so the adapter is attached only after onCreate has assigned timeSpinner.
        new TimeSlotsFetchTask().execute();

        timeView = (TextView) findViewById(R.id.set_Time);
        dateView = (TextView) findViewById(R.id.date_set);
        TextView minLimitHint = (TextView) findViewById(R.id.hint_tv);
        try {
            String prefString = prefs.getString("user-login", "");
            JSONObject userLoginObject = new JSONObject(prefString);
            // If CASH_COLLECTION_MIN_LIMIT is missing, the exception leaves the layout's hint text
            // unchanged.
            String minLimitText="2. For Recharge by Cash Collection, the minimum amount is Rs. "+ userLoginObject.getString("CASH_COLLECTION_MIN_LIMIT");
            minLimitHint.setText(minLimitText);
        } catch (Exception e) {
            e.printStackTrace();
        }


        dateView.setText(dateFormat.format(nextDate));

        dateView.setOnClickListener(new View.OnClickListener() {

            // These are fields of the anonymous listener, so a failed parse keeps the values from
            // the previous click, or 0 on the first one.
            int year;
            int month;
            int day;

            @Override
            public void onClick(View v) {
                try {
                    // Get date in required format
                    String date = dateView.getText().toString();
                    // Splits the shown text on "-" and takes day, month and year from indices 0, 1
                    // and 2. The month is lowered by one because DatePickerDialog counts months
                    // from 0; a month part of 08 opens the picker on index 7.
                    String[] dateArray = date.split("-");

                    String monthPart = dateArray[1].trim();
                    String dayPart = dateArray[0].trim();
                    String yearPart = dateArray[2].trim();

                    month = Integer.parseInt(monthPart) - 1;
                    day = Integer.parseInt(dayPart);
                    year = Integer.parseInt(yearPart);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {

                    DatePickerDialog dp = new DatePickerDialog(CashCollection.this,
                            new DateSetListener(), year, month, day);
                    Calendar calendar = Calendar.getInstance();

                    // selectable range: tomorrow up to six days after tomorrow
                    int dayLimit = calendar.get(Calendar.DATE) + 1;
                    int monthLimit = calendar.get(Calendar.MONTH);
                    int yearLimit = calendar.get(Calendar.YEAR);

                    // calendar.set is lenient, so a day past the month's end rolls over: day 31
                    // plus 1 becomes 32, which lands on the first of the next month. The time of
                    // day stays at now.
                    calendar.set(yearLimit, monthLimit, dayLimit);
                    dp.getDatePicker().setMinDate(calendar.getTimeInMillis());

                    // Read back from the already-normalized calendar, so the six days count from
                    // tomorrow and also roll across month and year ends.
                    dayLimit = calendar.get(Calendar.DATE) + 6;
                    monthLimit = calendar.get(Calendar.MONTH);
                    yearLimit = calendar.get(Calendar.YEAR);

                    calendar.set(yearLimit, monthLimit, dayLimit);
                    dp.getDatePicker().setMaxDate(calendar.getTimeInMillis());


                    dp.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // Writes the picked date back as day-month-year without zero padding; for example, day
            // 5 with monthOfYear 2 gives 5-3 followed by the year. The next click still parses
            // this because parseInt accepts the single digits. The color change marks a user
            // choice.
            class DateSetListener implements DatePickerDialog.OnDateSetListener {
                @Override
                public void onDateSet(DatePicker view, int pickedYear, int monthOfYear,
                                      int dayOfMonth) {

                    dateView.setText(dayOfMonth+"-"+((monthOfYear + 1)) + "-"
                            + pickedYear );
                    String pickedDate = dayOfMonth + "-"
                            + ((monthOfYear + 1)) + "-"
                            + pickedYear;
                    dateView.setText(pickedDate);
                    dateView.setTextColor(Color.parseColor("#3991ff"));
                }
            }
        });

        Button sendButton = (Button) findViewById(R.id.button7);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
             // Copied into fields here, before execute, because the task reads these fields on its
             // worker thread instead of touching the views. The time is whatever the spinner last
             // wrote, or the layout's initial text if nothing was selected.
             CashCollection.this.date=    dateView.getText().toString().trim();
             time=  timeView.getText().toString().trim();

                new SendCashCollectionTask().execute();
            }
        });

        Button contactUsBtn = (Button) findViewById(R.id.contact_us_btn);

        contactUsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // vendor_id is looked up only on click; if it is absent the exception is logged
                // and no screen opens.
                try {
                    String prefString = prefs.getString("user-login", "");
                    JSONObject userLoginObject = new JSONObject(prefString);
                    String vendorId = userLoginObject.getString("vendor_id");

                    Intent vendorIntent = new Intent(CashCollection.this, VendorDetailsActivity.class);
                    vendorIntent.putExtra("vendor_id", vendorId);
                    startActivity(vendorIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        timeSpinner = (Spinner) findViewById(R.id.spinner);

        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the label opens the spinner's list; onItemSelected then copies the
                // chosen text back into the label.
                timeSpinner.performClick();
            }
        });
        timeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Also fires when the adapter is first attached and the spinner selects position 0, so
            // the label shows the first slot as soon as the slots load.
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String item = timeSpinner.getSelectedItem().toString();
                timeView.setText(item);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Handles the toolbar's up arrow, enabled in onCreate, by closing this screen.
            case android.R.id.home:

                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Runs once per onCreate. The spinner adapter is created from doInBackground through
     * runOnUiThread, so onPostExecute only removes the progress dialog.
     */
    private class TimeSlotsFetchTask extends AsyncTask<Void, Void, Void> {


        ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Void... params) {


            HttpClient client;

            try {

                String prefString = prefs.getString("user-login", "");

                JSONObject userLoginObject = new JSONObject(prefString);
                // auth_key is read from preferences again here rather than from the authKey field;
                // if it is missing, the request is never sent.
                String storedAuthKey=userLoginObject.getString("auth_key");

                client = new DefaultHttpClient();
                String url = HostUrl.apiUrl3+"cash-collection-timeslots/get-time-slots";

                HttpGet get = new HttpGet(url);

                System.out.println("api_url-->"+" get TimeSlotsss   "+url);

                get.setHeader("Auth-Key", storedAuthKey);
                get.addHeader("Accept", "application/json");
                get.addHeader("Content-Type", "application/json");
                HttpResponse resp = client.execute(get);
                int statusCode = resp.getStatusLine().getStatusCode();
                HttpEntity respEntity = resp.getEntity();

                String responseData = EntityUtils.toString(respEntity);
                System.out.println(" get cash-collection-timeslots "+responseData);
                JSONObject responseObj = new JSONObject(responseData);



                 // The adapter is attached only when both the HTTP status and the meta code are
                 // 200. On any other result the spinner has no items and the time label keeps its
                 // initial text.
                 if (statusCode == 200) {

                    JSONObject meta = responseObj.getJSONObject("meta");
                    int code = meta.getInt("code");

                    if (code == 200) {
                        System.out.println("inside 200");
                        JSONArray data = responseObj.getJSONArray("data");
                        // Every entry must carry timeslot. A missing key throws and skips
                        // attaching the adapter, so even slots already added are never shown.
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject slot = data.getJSONObject(i);

                            String timeSlot = slot.getString("timeslot");

                            timeSlots.add(timeSlot);

                            System.out.println("Time Slot >>>>  "+timeSlot);

                        }

                        // Views may only be touched on the main thread, so the adapter is built
                        // and set there. It wraps this same list object rather than a copy.
                        CashCollection.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ArrayAdapter<String> timeSlotsAdapter = new ArrayAdapter<String>(CashCollection.this,
                                        android.R.layout.simple_list_item_1, timeSlots);
                                timeSlotsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                timeSpinner.setAdapter(timeSlotsAdapter);

                            }
                        });
                    } else
                        if (code == 409) {
                            System.out.println("inside 409");
                        String message = meta.getString("messgae");
                    } else {
                            System.out.println("inside else");
                        String message = meta.getString("messgae");
                    }

                }

            } catch (IOException e) {

                e.printStackTrace();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(CashCollection.this);
            progressDialog.setMessage("Processing");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }


        }
    }


    /**
     * Reports its outcome through success and message: doInBackground sets them, and onPostExecute
     * reads them on the main thread.
     */
    private class SendCashCollectionTask extends AsyncTask<Void, Void, Void> {

        /**
         * 1 only when the HTTP status and the meta code are both 200; every other path, including
         * exceptions, leaves it 0.
         */
        int success = 0;
        String message = "";

        ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Void... params) {


            HttpClient client;

            try {

                client = new DefaultHttpClient();
                String url = HostUrl.apiUrl3+"orders/send-mail-to";

                HttpPost post = new HttpPost(url);
                // The body fields come from the activity: the customer id from user-login, the
                // email and amount from the intent, and the date and time as the Send button
                // copied them.
                JSONObject requestBody = new JSONObject();
                requestBody.put("customer_id", customerId);
                requestBody.put("customer_email", email);
                requestBody.put("date", date);
                requestBody.put("time", time);
                requestBody.put("amount", amount);

                post.setEntity(new StringEntity(requestBody.toString()));
                post.setHeader("Auth-Key", authKey);
                post.addHeader("Accept", "application/json");
                post.addHeader("Content-Type", "application/json");
                HttpResponse resp = client.execute(post);
                int statusCode = resp.getStatusLine().getStatusCode();
                HttpEntity respEntity = resp.getEntity();

                String responseData = EntityUtils.toString(respEntity);
                JSONObject responseObj = new JSONObject(responseData);


                // A non-200 HTTP status yields the generic message without reading meta; a 200
                // status with another meta code passes on the server's own message.
                if (statusCode == 200) {

                    JSONObject meta = responseObj.getJSONObject("meta");
                    int code = meta.getInt("code");

                    if (code == 200) {
                        success = 1;
                        message = meta.getString("message");
                    } else {
                        message = meta.getString("message");
                        success = 0;
                    }

                } else {
                    message = "Some Error Occurred";
                    success = 0;
                }

            } catch (Exception e) {
                // Network errors, unparsable bodies and a meta without message all end here with
                // the generic text.
                success = 0;
                message = "Some Error Occurred";
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The later setCancelable(false) wins over the earlier true, so the spinner cannot be
            // dismissed during the post.
            progressDialog = new ProgressDialog(CashCollection.this);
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
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // On failure, the message goes to Dialog.callDialog and the form stays as it is for
            // another try. On success, callDialogOkFinish shows the amount from the intent and
            // leaves this screen when OK is pressed.
            if (success == 0) {

                Dialog.callDialog("Error", message, CashCollection.this);

            } else {
                callDialogOkFinish(
                        "Success",
                        "We have received your request for cash collection of Rs."+amount+"/-. Our cc team will contact you shortly.",
                        CashCollection.this);

            }


        }
    }

}
