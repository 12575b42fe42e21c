/*
 * Collects a customer's name, address, region and location, plus an email on the "MilkMan" screen,
 * and posts them to a user-update endpoint. onCreate starts RegionLoadTask to fill the parallel
 * region lists. Choosing a region starts LocationLoadTask, which uses selectedRegionId to fill the
 * location lists. The save button copies the form into the static fields, checks them and runs
 * UpdateUserTask. On success that task stores the returned user JSON under "user-login", then
 * either shows a dialog that finishes with RESULT_OK or opens CategoryActivity. The "screen" extra
 * decides prefilling, whether email is required and which ending runs.
 */
package com.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.category.CategoryActivity;
import com.app.library.Dialog;
import com.app.library.HostUrl;
import com.solteza.R;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserDetailCopy extends AppCompatActivity {

    /**
     * Read from the "data-user" JSON extra and sent with the update; they stay null when that
     * extra is absent or fails to parse.
     */
    String customerId, userId;
    String email = "";
    /**
     * Written by the region spinner listener and read by LocationLoadTask to build its URL, so it
     * must be set before that task starts.
     */
    String selectedRegionId = "";
    String phoneNumber = "";
    String userData = "";
    /**
     * Compared with "MilkMan" in onCreate, both load tasks and UpdateUserTask; the starting value
     * only stays when the intent carries no extras.
     */
    String screen = "123";
    /**
     * Static, so these values outlive this activity instance; the save click writes them on the
     * main thread and UpdateUserTask reads them on its background thread.
     */
    static String customerName = "";
    static String customerAddress = "";
    static String regionId = "";
    static String locationId = "";

    Spinner regionSpinner, locationSpinner;
    /**
     * Parallel lists: index i in a names list belongs to index i in the matching ids list. The
     * load tasks fill them in the background, and the spinners show the names.
     */
    ArrayList<String> regionNames, regionIds, locationNames, locationIds;

    EditText nameField, localityField;

    SharedPreferences prefs;

    /**
     * Taken from the stored "user-login" JSON on the MilkMan screen; savedAddress prefills the
     * locality field, and the two ids preselect the spinners once their lists load.
     */
    String savedRegionId,savedLocationId, savedAddress;
    TextInputLayout emailLayout;

    boolean isValidEmail(CharSequence target) {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Shows a dialog the user cannot cancel; its only button closes the activity with RESULT_OK
     * and an empty "data" extra. The cast means context must be an Activity. Showing is skipped
     * while that activity is finishing, because its window is going away.
     */
    public void callDialog(String title, String message, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        Intent intent = new Intent();
                        intent.putExtra("data", "");

                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });

        AlertDialog alert = builder.create();
        if (!((Activity) context).isFinishing()) {
            alert.show();
        }
    }

    /**
     * Hiding the keyboard needs the window token of the focused view, so nothing happens when no
     * view has focus.
     */
    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The Up arrow this enables is handled in onOptionsItemSelected, which finishes without a
        // result.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        try {
            // If this fails, prefs stays null; the prefill and the save to "user-login" each sit
            // inside a try, so they fail quietly instead of crashing.
            prefs = getSharedPreferences(HostUrl.prefName,
                    Context.MODE_PRIVATE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        emailLayout = (TextInputLayout) findViewById(R.id.email);
        // Hidden by default and shown only on the MilkMan screen, after the prefill below.
        emailLayout.setVisibility(View.GONE);

        nameField = (EditText) findViewById(R.id.name);
        localityField = (EditText) findViewById(R.id.locality);

        try{
            regionSpinner = (Spinner) findViewById(R.id.region);
            locationSpinner = (Spinner) findViewById(R.id.location);

            // The lists must exist before RegionLoadTask starts, because its background thread
            // appends to them.
            regionNames = new ArrayList<String>();
            regionIds = new ArrayList<String>();
            locationNames = new ArrayList<String>();
            locationIds = new ArrayList<String>();
        }catch (Exception e){
            e.printStackTrace();
        }
        // Starts before the extras are read, but onPostExecute runs on the main thread only after
        // onCreate returns, so screen and savedRegionId are set by the time it uses them.
        new RegionLoadTask().execute();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            phoneNumber = extras.getString("phone_number");
            userData = extras.getString("data-user");
            screen = extras.getString("screen");
            try {
                // customerId and userId are read in that order, so a missing "customer_id" leaves
                // both null, while a missing "user_id" still keeps customerId.
                JSONObject customer = new JSONObject(userData);
                customerId = customer.getString("customer_id");
                userId = customer.getString("user_id");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Final so the anonymous click listener can read it; on other screens it stays hidden and
        // its text is never used.
        final EditText emailField = (EditText) findViewById(R.id.email_editText);

        Button saveBtn = (Button) findViewById(R.id.button2);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideSoftKeyboard();
                customerName = nameField.getText().toString();
                customerAddress = localityField.getText().toString();
                // The spinner shows names, so the id is found by the name's position in the
                // parallel lists; duplicate names resolve to the first match, and an empty spinner
                // gives an empty id, so the field checks below still run.
                regionId = regionSpinner.getSelectedItem() == null ? "" : regionIds.get(regionNames.indexOf(regionSpinner.getSelectedItem().toString()));
                // Same lookup for location; it runs before any field check, so an unloaded
                // location list gives an empty id here too.
                locationId = locationSpinner.getSelectedItem() == null ? "" : locationIds.get(locationNames.indexOf(locationSpinner.getSelectedItem().toString()));

                // The name and address checks run separately so both errors can show at once; the
                // address check runs second, so its focus wins when both are empty. The request
                // runs only when both are filled. For example, an empty name with address "X"
                // marks only the name and sends nothing.
                if (TextUtils.isEmpty(customerName)) {
                    nameField.setError("This field is required");
                    nameField.requestFocus();
                }
                if (TextUtils.isEmpty(customerAddress)) {
                    localityField.setError("This field is required");
                    localityField.requestFocus();
                } else if (!TextUtils.isEmpty(customerName)) {
                    // Only MilkMan requires a valid email; on other screens email keeps its
                    // initial value and is sent as is.
                    if (screen.equals("MilkMan")){
                        email = emailField.getText().toString();
                        if (TextUtils.isEmpty(email)) {
                            emailField.setError("Email is empty");
                            emailField.requestFocus();
                        } else {
                            if (!isValidEmail(email)) {
                                emailField.setError("Invalid email id");
                                emailField.requestFocus();
                            } else {
                                new UpdateUserTask().execute();
                            }
                        }
                    }else {
                        new UpdateUserTask().execute();
                    }
                }
            }
        });

        // Prefills the form from the stored "user-login" JSON. The text fields are set only after
        // every key is read, so one missing key, even the unused "location_name", leaves all three
        // fields blank and skips the later ids.
        if(screen.equals("MilkMan")){
            getSupportActionBar().setTitle("Edit Profile");
            try{
                String userLogin = prefs.getString("user-login", "");
                JSONObject userDetail = new JSONObject(userLogin);
                String savedName = userDetail.getString("customer_name");
                savedRegionId = userDetail.getString("region_id");
                userDetail.getString("location_name");
                savedLocationId = userDetail.getString("location_id");
                savedAddress = userDetail.getString("customer_address");
                String savedEmail = userDetail.getString("customer_email");
                nameField.setText(savedName);
                localityField.setText(savedAddress);
                emailField.setText(savedEmail);
            }catch (Exception e){
                e.printStackTrace();
            }
            // Shown whether or not the prefill succeeded, so an empty email field can appear here.
            emailLayout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Fetches every region and appends each name and id to the activity's lists on a background
     * thread. On the main thread it then binds the names to the region spinner and adds the
     * listener that starts the location load.
     */
    private class RegionLoadTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Void... voids) {

            String url = "";
            try {
                url = HostUrl.apiUrl3+"locations/get-all-regions";

                // HTTP Client
                HttpClient httpClient = new DefaultHttpClient();

                HttpGet httpGet = new HttpGet(url);

                // Header
                httpGet.setHeader("apikey", "");
                httpGet.addHeader("Accept", "application/json");
                httpGet.addHeader("Content-Type", "application/json");

                HttpResponse httpResponse = httpClient.execute(httpGet);
                final int statusCode = httpResponse.getStatusLine()
                        .getStatusCode();

                // Read content
                final String responseBody = EntityUtils.toString(httpResponse.getEntity());

                JSONObject responseObj = new JSONObject(responseBody);

                // Only a 200 response is parsed for "data". Any other status, or any exception, is
                // just logged and adds nothing, so the spinner ends up empty.
                if (statusCode == 200) {
                    JSONArray data = responseObj
                            .getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject obj = data
                                .getJSONObject(i);
                        String regionId = obj.getString("region_id");
                        String areaName = obj.getString("region_name");
                        // Name and id are appended as a pair, which keeps the two lists aligned by
                        // index for the lookups by name.
                        regionNames.add(areaName);
                        regionIds.add(regionId);
                    }

                } else {
                    responseObj.getString("Message");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // setCancelable is called twice, and the later false wins, so the user cannot dismiss
            // this dialog while the request runs.
            progressDialog = new ProgressDialog(UserDetailCopy.this);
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

            // The adapter wraps regionNames itself, so the spinner shows exactly what the
            // background step added.
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(UserDetailCopy.this,
                    R.layout.spinner_text,
                    regionNames);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            regionSpinner.setAdapter(arrayAdapter);
            // Preselects the stored region; indexOf gives -1 when savedRegionId is absent or
            // unset, and any exception from setSelection is only logged.
            if (screen.equals("MilkMan")) {
                try {
                    regionSpinner.setSelection(regionIds.indexOf(savedRegionId));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Added after setAdapter; a Spinner reports its first selection after layout, so
            // locations load for the initial or preselected region without a tap.
            regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Turns the chosen name back into its id through the parallel lists; with
                    // duplicate names this gives the first match's id.
                    selectedRegionId = regionIds.get(regionNames.indexOf(adapterView.getItemAtPosition(i).toString()));
                    // Both branches swap in new empty lists before loading, so locations of the
                    // last region are not mixed in. The previous location adapter still holds the
                    // old lists until LocationLoadTask replaces it.
                    if (regionNames.size()==1){
                        locationNames = new ArrayList<String>();
                        locationIds = new ArrayList<String>();
                        new LocationLoadTask().execute();
                    }else {
                        locationNames = new ArrayList<String>();
                        locationIds = new ArrayList<String>();
                        new LocationLoadTask().execute();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

        }
    }

    /**
     * Fetches the locations of selectedRegionId into the freshly replaced location lists, then
     * binds them to the location spinner.
     */
    private class LocationLoadTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Void... voids) {

            String url = "";
            try {
                // The region id is added to the end of the path; while it is still empty, the URL
                // ends in "/id/".
                url = HostUrl.apiUrl3+"locations/get-all-locations-by-regionsid/id/"+selectedRegionId;

                // HTTP Client
                HttpClient httpClient = new DefaultHttpClient();

                HttpGet httpGet = new HttpGet(url);

                // Header
                httpGet.setHeader("apikey", "");
                httpGet.addHeader("Accept", "application/json");
                httpGet.addHeader("Content-Type", "application/json");

                HttpResponse httpResponse = httpClient.execute(httpGet);
                final int statusCode = httpResponse.getStatusLine()
                        .getStatusCode();

                // Read content
                final String responseBody = EntityUtils.toString(httpResponse.getEntity());

                JSONObject responseObj = new JSONObject(responseBody);

                if (statusCode == 200) {
                    JSONArray data = responseObj
                            .getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject obj = data
                                .getJSONObject(i);
                        String locationId = obj.getString("location_id");
                        String areaName = obj.getString("area");
                        String subAreaName = obj.getString("subarea");
                        // The label joins area and subarea: area "North" with subarea "Block 2"
                        // gives "North, Block 2". The save click looks up the id by this exact
                        // label.
                        locationNames.add(areaName+", "+subAreaName);
                        locationIds.add(locationId);
                    }

                } else {
                    responseObj.getString("Message");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(UserDetailCopy.this);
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

            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(UserDetailCopy.this,
                    R.layout.spinner_text,
                    locationNames);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // A new adapter is set after each region change, so the spinner always shows the lists
            // of the last load.
            locationSpinner.setAdapter(arrayAdapter);
            if (screen.equals("MilkMan")){
                try{
                    // Runs after every location load, so on MilkMan each region change tries the
                    // stored location again; an id that is not in the new list gives -1, inside
                    // the try.
                    locationSpinner.setSelection(locationIds.indexOf(savedLocationId));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes the screen without calling setResult, unlike the success dialog.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Sends the form to the update endpoint. success and errorMessage are written on the
     * background thread and read in onPostExecute, which picks an error dialog or one of the two
     * success endings.
     */
    private class UpdateUserTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;
        int success = 0;
        String responseBody = "";
        String errorMessage = "";

        @Override
        protected Void doInBackground(Void... voids) {

            String url = "";
            try {
                url = HostUrl.apiUrl3 + "users/users-updated";

                // HTTP Client
                HttpClient httpClient = new DefaultHttpClient();

                HttpPost httpPost = new HttpPost(url);

                JSONObject jsonObj = new JSONObject();

                // Values are taken at send time from the fields filled by the save click and
                // onCreate. An org.json put with a null value drops the key, so a missing
                // customer_id or user_id is left out of the body.
                jsonObj.put("customer_id", customerId);
                jsonObj.put("customer_name", customerName);
                jsonObj.put("region_id", regionId);
                jsonObj.put("location_id", locationId);
                jsonObj.put("customer_address", customerAddress);
                jsonObj.put("phone", phoneNumber);
                jsonObj.put("user_id", userId);
                jsonObj.put("email_id", email);

                StringEntity entity = new StringEntity(jsonObj.toString());
                httpPost.setEntity(entity);

                // Header
                httpPost.setHeader("apikey", "");
                httpPost.addHeader("Accept", "application/json");
                httpPost.addHeader("Content-Type", "application/json");

                HttpResponse httpResponse = httpClient.execute(httpPost);
                final int statusCode = httpResponse.getStatusLine()
                        .getStatusCode();

                // Read content
                final String httpResponseString = EntityUtils.toString(httpResponse.getEntity());

                JSONObject responseObj = new JSONObject(httpResponseString);

                // Success needs both HTTP 200 and a "meta" code of 200; any other case, or any
                // exception, ends with success 0 and an error message.
                if (statusCode == 200) {
                    JSONObject meta = responseObj
                            .getJSONObject("meta");
                    if (meta.getInt("code") == 200) {
                        JSONObject data = responseObj
                                .getJSONObject("data");
                        success = 1;
                        responseBody = data.toString();
                        // The returned "data" object replaces the stored "user-login" JSON, which
                        // is what the MilkMan prefill reads on the next visit; commit writes
                        // synchronously on this background thread.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("user-login", responseBody);
                        editor.commit();
                    } else {
                        // The message comes from this key in "meta"; if it is absent, getString
                        // throws and the catch below puts in the generic message.
                        errorMessage = meta.getString("messgae");
                        success = 0;
                    }

                } else {
                    errorMessage = "Some Error Occurred";
                    success = 0;
                }
            } catch (Exception e) {
                success = 0;
                errorMessage = "Some Error Occurred";
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(UserDetailCopy.this);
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

            // Failures use the shared Dialog helper and leave the activity open, so the user can
            // edit and save again.
            if (success == 0) {
                Dialog.callDialog(
                        "Error",
                        errorMessage,
                        UserDetailCopy.this

                );
            } else {
                // MilkMan shows a dialog whose OK button finishes with RESULT_OK. Other screens
                // open CategoryActivity as a new task and clear the old one, so Back cannot return
                // to this form.
                if (screen.equals("MilkMan")){
                    callDialog("Success", "Details save successfull.", UserDetailCopy.this);
                }else{
                    Intent mainIntent = new Intent(UserDetailCopy.this,
                            CategoryActivity.class);
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(mainIntent);
                    finish();
                }
            }

        }

    }
}
