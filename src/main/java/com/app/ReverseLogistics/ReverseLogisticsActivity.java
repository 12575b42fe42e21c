/*
 * Reads the signed-in user's saved JSON from shared preferences and turns each entry of its
 * "bottles" array into a ReverseLogisticsDetails row, shown in a list through
 * ReverseLogisticsAdapter. When no row is read, a no-data view is shown instead. The adapter is
 * built over detailsList itself, so rows added to that list are what the list displays. The
 * toolbar's up arrow closes the screen.
 */
package com.app.ReverseLogistics;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.library.HostUrl;
import com.solteza.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReverseLogisticsActivity extends AppCompatActivity {

    ListView listView;
    ArrayList<ReverseLogisticsDetails> detailsList;
    ReverseLogisticsAdapter adapter;
    SharedPreferences preferences;
    TextView noDataView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reverse_logistics);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        try {
            // If this throws, preferences stays null and the getString call below throws into the
            // outer catch, which ends in the no-data view.
            preferences = getSharedPreferences(HostUrl.prefName, MODE_PRIVATE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        listView = findViewById(R.id.reverse_logistic_lv);
        detailsList = new ArrayList<ReverseLogisticsDetails>();
        adapter = new ReverseLogisticsAdapter(ReverseLogisticsActivity.this, R.layout.list_item_reverselogistics, detailsList);
        listView.setAdapter(adapter);

        noDataView = (TextView) findViewById(R.id.no_data);

        // Any parse failure (missing or empty "user-login", a missing key in any bottle) lands in
        // the catch below, which shows the no-data view when no row was read.
        try {
            JSONObject loginObj;
            JSONArray bottleArray;
            // An empty default makes the JSONObject constructor throw, so a user with nothing
            // stored sees the no-data message.
            String userLogin = preferences.getString("user-login", "");
            loginObj = new JSONObject(userLogin);
            // Both reads throw when their key is absent, so a stored login without either key
            // shows no rows even if it has bottles.
            String customerId = loginObj.getString("customer_id");
            String authKey = loginObj.getString("auth_key");
            bottleArray = loginObj.getJSONArray("bottles");
            System.out.println("Bottole Array  " + bottleArray);

            for (int i = 0; i < bottleArray.length(); i++) {

                JSONObject bottle = bottleArray.getJSONObject(i);


                final ReverseLogisticsDetails details = new ReverseLogisticsDetails();
                // getString throws on any missing key, which stops the loop; rows added before the
                // failing bottle stay in the list.
                details.setProduct_package_id(bottle.getString("product_package_id"));
                details.setBrand_name(bottle.getString("brand_name"));
                details.setProduct_name(bottle.getString("product_name"));
                details.setProduct_package_name(bottle.getString("product_package_name"));
                details.setTotal_debits(bottle.getString("total_debits"));
                details.setTotal_credits(bottle.getString("total_credits"));
                details.setBalance(bottle.getString("balance"));
                details.setProduct_package_image(bottle.getString("product_package_image"));

                // onCreate already runs on the UI thread, where runOnUiThread runs the task at
                // once, so each row is in detailsList before the size check below.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        detailsList.add(details);
                    }
                });
            }

            // An empty "bottles" array throws nothing, so this branch is what shows the no-data
            // view in that case.
            if (detailsList.size() > 0) {
                adapter.notifyDataSetChanged();
            } else {
                noDataView.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (detailsList.isEmpty()) {
                noDataView.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled on the toolbar in onCreate; the event is still
        // passed to the superclass after finishing.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
