/*
 * Shows the subscription items saved under the "subscription_coming_tmrw" preference, in the same
 * way as the one-time list. onCreateView fetches the stored JSON text, builds an empty adapter
 * over items and binds it to the ListView. It launches SubscriptionLoadTask only for non-empty
 * text. That task turns each array element into a ComingTmrwDetails on a background thread and
 * hands each one to the main thread, which appends it to items and the adapter. When the task
 * finishes, it notifies the adapter and sets the no-data view from the row count. The task depends
 * on fields that onCreateView fills first.
 */
package com.app.comingtmrw;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.app.library.HostUrl;
import com.solteza.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class B1Fragment extends RootFragment {
    ComingTmrwAdapter adapter = null;
    SharedPreferences prefs;
    String jsonData = "";
    TextView noDataView;
    ArrayList<ComingTmrwDetails> items;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.content_coming_tommorow, container, false);
        try
        {
            prefs = getActivity().getSharedPreferences(HostUrl.prefName, Activity.MODE_PRIVATE);

        } catch (Exception e)
        {
            e.printStackTrace();
        }

        noDataView = (TextView)v.findViewById(R.id.no_data);

        // An absent key returns "", handled as an empty list below.
        jsonData = prefs.getString("subscription_coming_tmrw","");
        items = new ArrayList<ComingTmrwDetails>();
        adapter = new ComingTmrwAdapter(getActivity(), null, null, R.layout.item_comming_tommarow, items);
        ListView listView = (ListView)v.findViewById(R.id.listview);
        listView.setAdapter(adapter);

        // Empty text skips parsing entirely and leaves the no-data view visible.
        if(jsonData.isEmpty())
        {
            noDataView.setVisibility(View.VISIBLE);
        }
        else
        {
            new B1Fragment.SubscriptionLoadTask().execute();
        }

        return v;
    }

    private class SubscriptionLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {

            try
            {
                // A malformed array throws here. The exception is caught below, so no rows are
                // added and the no-data view shows.
                JSONArray jsonArray = new JSONArray(jsonData);
                for(int i=0;i<jsonArray.length();i++)
                {
                    JSONObject subscription = jsonArray.getJSONObject(i);
                    // a missing key ends the parsing; the rows only show the items (no change controls)
                    final ComingTmrwDetails details = new ComingTmrwDetails();
                    details.setUnit_price(subscription.getString("unit_price"));
                    details.setProductName(subscription.getString("product_name"));
                    details.setProductPackageName(subscription.getString("product_package_name"));
                    // "product_thumbs" lands in productImage, and the following "quantity" lands
                    // in mainQuantity.
                    details.setProductImage(subscription.getString("product_thumbs"));
                    details.setMainQuantity(subscription.getString("quantity"));
                    details.setSubscriptions_type(subscription.getString("subscriptions_type"));
                    details.setProductId(subscription.getString("product_id"));
                    details.setProductPackageId(subscription.getString("product_package_id"));
                    // The same unit_price text is also stored as the new price.
                    details.setProductPriceNew(subscription.getString("unit_price"));
                    details.setAfterTime(true);

                    // List and adapter changes happen on the main thread, queued once per element.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            items.add(details);
                            adapter.add(details);
                        }
                    });

                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();

                }
            });

            // A count of zero, for example when the array is "[]", makes the no-data view visible;
            // otherwise it is gone.
            if(adapter.getCount()==0)
            {
                noDataView.setVisibility(View.VISIBLE);
            }
            else
            {
                noDataView.setVisibility(View.GONE);
            }
        }
    }
}
