/*
 * Lets a guest pick a region and then a location, both fetched from the server, and stores them as
 * a guest user-login record before opening the home screen. RegionLoadTask fills the region lists
 * on create. Choosing a region starts LocationLoadTask, which refills the location lists for that
 * region. The spinners hold names only, so the parallel id lists turn the chosen names back into
 * ids when Continue is pressed. The login link goes to the phone-number screen instead.
 */
package com.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.category.CategoryActivity;
import com.app.library.Dialog;
import com.app.library.HostUrl;
import com.solteza.R;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Delivery location for a guest: a region and a location from the same calls the profile form
 * makes, kept as the guest user-login (customer_id "0") that the other screens read; from here
 * the guest goes on to the home screen or to the login by phone.
 */
public class GetLocationActivity extends AppCompatActivity {

    /**
     * The HostUrl.prefName file, where the guest record is written under "user-login".
     */
    SharedPreferences prefs;

    Spinner regionSpinner, locationSpinner;
    /**
     * Parallel lists: index i in a names list matches index i in its ids list and, for locations,
     * in the vendor ids. saveGuestLocation relies on this to map a chosen name to its ids.
     */
    ArrayList<String> regionNames, regionIds, locationNames, locationIds, locationVendorIds;
    /**
     * Set when a region is chosen and read by LocationLoadTask to build its URL.
     */
    String selectedRegionId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_location);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.core_location_title);

        prefs = getSharedPreferences(HostUrl.prefName, Context.MODE_PRIVATE);

        regionSpinner = (Spinner) findViewById(R.id.region);
        locationSpinner = (Spinner) findViewById(R.id.location);
        regionNames = new ArrayList<String>();
        regionIds = new ArrayList<String>();
        locationNames = new ArrayList<String>();
        locationIds = new ArrayList<String>();
        locationVendorIds = new ArrayList<String>();

        Button continueButton = (Button) findViewById(R.id.btn_continue);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveGuestLocation();
            }
        });

        TextView loginView = (TextView) findViewById(R.id.tv_login);
        loginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GetLocationActivity.this, PhoneNumber.class);
                // Tells PhoneNumber it was opened from this screen and not as part of the login
                // flow.
                intent.putExtra("navigate_from", "location");
                intent.putExtra("login-flow", false);
                startActivity(intent);
                // Finishing removes this screen, so back from the phone screen does not return
                // here.
                finish();
            }
        });

        // Regions load once on create; locations load only after a region is selected.
        new RegionLoadTask().execute();
    }

    /**
     * Keeps the picked region and location as the guest login and opens the home screen.
     */
    private void saveGuestLocation() {
        // A selected item is null when a spinner is empty, for example after a failed region load
        // or for a region with no locations.
        if (regionSpinner.getSelectedItem() == null || locationSpinner.getSelectedItem() == null) {
            Dialog.callDialog("Location", "Please select your region and location", this);
            return;
        }
        // Maps the shown text back to an index; if two entries share a name, indexOf takes the
        // first one's ids.
        int regionIndex = regionNames.indexOf(regionSpinner.getSelectedItem().toString());
        int locationIndex = locationNames.indexOf(locationSpinner.getSelectedItem().toString());
        try {
            JSONObject guest = new JSONObject();
            // The guest is marked by customer_id and user_id "0"; the other keys are filled with
            // blanks or zero so readers find every field.
            guest.put("customer_id", "0");
            guest.put("user_id", "0");
            guest.put("auth_key", "");
            guest.put("customer_phn_number", "");
            guest.put("customer_name", "");
            guest.put("user_name", "");
            guest.put("customer_email", "");
            guest.put("customer_address", "");
            guest.put("region_id", regionIds.get(regionIndex));
            guest.put("region_name", regionNames.get(regionIndex));
            guest.put("location_id", locationIds.get(locationIndex));
            guest.put("location_name", locationNames.get(locationIndex));
            guest.put("vendor_id", locationVendorIds.get(locationIndex));
            guest.put("referral_code", "");
            guest.put("referral_sms", "");
            guest.put("wallet_amount", 0);
            guest.put("bottles", new JSONArray());

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("user-login", guest.toString());
            // commit writes synchronously, so the record is stored before the home screen starts.
            editor.commit();
        } catch (Exception e) {
            // A failure here is only printed; the home screen still opens.
            e.printStackTrace();
        }

        Intent intent = new Intent(GetLocationActivity.this, CategoryActivity.class);
        // Clearing the task means back from the home screen does not return to this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private class RegionLoadTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;
        /**
         * Stays 0 unless the reply is HTTP 200 and the whole data array parses; onPostExecute
         * checks it.
         */
        int status = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(GetLocationActivity.this);
            progressDialog.setMessage("Processing");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs off the main thread; the lists filled here are wrapped in an adapter only in
            // onPostExecute, which AsyncTask runs after this method returns.
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(HostUrl.apiUrl3 + "locations/get-all-regions");
                httpGet.setHeader("apikey", "");
                httpGet.addHeader("Accept", "application/json");
                httpGet.addHeader("Content-Type", "application/json");

                HttpResponse httpResponse = httpClient.execute(httpGet);
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                // The body is parsed before the status is checked, so a non-JSON body throws into
                // the catch and status stays 0.
                JSONObject responseObj = new JSONObject(EntityUtils.toString(httpResponse.getEntity()));

                if (statusCode == 200) {
                    JSONArray data = responseObj.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject obj = data.getJSONObject(i);
                        regionNames.add(obj.getString("region_name"));
                        regionIds.add(obj.getString("region_id"));
                    }
                    status = 1;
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
            // Even on failure the adapter is set, over an empty or partly filled region list.
            if (status == 0) {
                Dialog.callDialog("Error", "Some Error Occurred", GetLocationActivity.this);
            }

            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(GetLocationActivity.this,
                    R.layout.spinner_text, regionNames);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            regionSpinner.setAdapter(arrayAdapter);
            // A Spinner reports its first selection after an adapter is set, so the first region's
            // locations load without a tap.
            regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    selectedRegionId = regionIds.get(i);
                    // New lists rather than cleared ones: the location spinner's current adapter
                    // keeps the old list until the new adapter replaces it.
                    locationNames = new ArrayList<String>();
                    locationIds = new ArrayList<String>();
                    locationVendorIds = new ArrayList<String>();
                    new LocationLoadTask().execute();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }
    }

    private class LocationLoadTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(GetLocationActivity.this);
            progressDialog.setMessage("Processing");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                HttpClient httpClient = new DefaultHttpClient();
                // For selectedRegionId "7" the path ends in "get-all-locations-by-regionsid/id/7".
                HttpGet httpGet = new HttpGet(HostUrl.apiUrl3 + "locations/get-all-locations-by-regionsid/id/" + selectedRegionId);
                httpGet.setHeader("apikey", "");
                httpGet.addHeader("Accept", "application/json");
                httpGet.addHeader("Content-Type", "application/json");

                HttpResponse httpResponse = httpClient.execute(httpGet);
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                JSONObject responseObj = new JSONObject(EntityUtils.toString(httpResponse.getEntity()));

                // No status flag here; on failure the spinner simply gets an empty list.
                if (statusCode == 200) {
                    JSONArray data = responseObj.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject obj = data.getJSONObject(i);
                        // Shown as area, a comma, then subarea: area "North" with subarea "Block
                        // 2" gives "North, Block 2".
                        locationNames.add(obj.getString("area") + ", " + obj.getString("subarea"));
                        locationIds.add(obj.getString("location_id"));
                        // optString yields "" when vendor_id is absent, so the vendor list keeps
                        // one entry per location.
                        locationVendorIds.add(obj.optString("vendor_id"));
                    }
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
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(GetLocationActivity.this,
                    R.layout.spinner_text, locationNames);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // A new adapter each time replaces the previous region's locations.
            locationSpinner.setAdapter(arrayAdapter);
        }
    }
}
