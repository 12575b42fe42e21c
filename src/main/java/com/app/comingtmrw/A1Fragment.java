/*
 * Shows the one-time items saved under the "one_time_coming_tmrw" preference as a list.
 * onCreateView reads the saved JSON text and attaches an empty adapter to the ListView. Only when
 * that text is non-empty does it start OneTimeLoadTask. The task parses the array off the main
 * thread and posts each built ComingTmrwDetails back to the main thread, adding it to items and to
 * the adapter. It then refreshes the adapter and toggles the no-data view. The task reads
 * jsonData, items, adapter and noDataView, so it must start only after onCreateView has set them.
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

public class A1Fragment extends RootFragment {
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
        // A missing key gives "", which the check below reads as nothing to show.
        jsonData = prefs.getString("one_time_coming_tmrw","");

        items = new ArrayList<ComingTmrwDetails>();
        adapter = new ComingTmrwAdapter(getActivity(), null, null, R.layout.item_comming_tommarow, items);
        ListView listView = (ListView)v.findViewById(R.id.listview);
        listView.setAdapter(adapter);

        // With empty text no task runs, so the no-data view appears at once and the list stays
        // empty.
        if(jsonData.isEmpty())
        {
            noDataView.setVisibility(View.VISIBLE);
        }
        else
        {
            new OneTimeLoadTask().execute();
        }

        return v;
    }

    private class OneTimeLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {

            try
            {
                // Text that is not a JSON array throws here. The catch then leaves the list empty,
                // and onPostExecute shows the no-data view.
                JSONArray jsonArray = new JSONArray(jsonData);
                for(int i=0;i<jsonArray.length();i++)
                {
                    JSONObject oneTimeReg = jsonArray.getJSONObject(i);
                    // a missing key ends the parsing; the rows only show the items (no change controls)
                    final ComingTmrwDetails details = new ComingTmrwDetails();
                    details.setUnit_price(oneTimeReg.getString("unit_price"));
                    details.setProductName(oneTimeReg.getString("product_name"));
                    details.setProductPackageName(oneTimeReg.getString("product_package_name"));
                    // The product_thumbs value goes into the image field, and the "quantity" key
                    // below fills mainQuantity rather than quantity.
                    details.setProductImage(oneTimeReg.getString("product_thumbs"));
                    details.setMainQuantity(oneTimeReg.getString("quantity"));
                    details.setSubscriptions_type(oneTimeReg.getString("subscriptions_type"));
                    details.setProductId(oneTimeReg.getString("product_id"));
                    details.setProductPackageId(oneTimeReg.getString("product_package_id"));
                    // unit_price is read a second time, so the unit price and the new price hold
                    // the same text.
                    details.setProductPriceNew(oneTimeReg.getString("unit_price"));
                    details.setAfterTime(true);

                    // Each parsed element gets its own post to the main thread, which is the only
                    // place items and the adapter are changed.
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

            // No rows, for example from the text "[]", shows the no-data view; any row hides it.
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
