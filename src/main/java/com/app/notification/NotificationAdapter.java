/*
 * List adapter for the notification rows, drawing each row's message, age and icon from the list
 * it was given. The list is shared by reference with the screen that created it, so removals here
 * change that screen's data too. A row's cross button removes that row and then rewrites the
 * stored JSON array from the remaining rows on a background task.
 */
package com.app.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.library.HostUrl;
import com.solteza.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationAdapter extends ArrayAdapter<NotificationDetails> {
    private Context context;
    /**
     * Replaced in the constructor by the caller's list, so the adapter reads and changes the
     * caller's own list.
     */
    private ArrayList<NotificationDetails> items = new ArrayList<NotificationDetails>();
    SharedPreferences prefs;
    ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions displayOptions;

    public NotificationAdapter(Context context, int resource,ArrayList<NotificationDetails> items) {
        super(context, resource, items);
        this.items = items;
        this.context = context;
        try {
            prefs = context.getSharedPreferences(HostUrl.prefName, Context.MODE_PRIVATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The round logo is shown while an icon loads, when loading fails, and when the row has no
        // icon address; loaded icons are cached in memory and on disk.
        displayOptions = new DisplayImageOptions.Builder().showImageOnFail(R.mipmap.logo_round).showStubImage(R.mipmap.logo_round)
                .showImageForEmptyUri(R.mipmap.logo_round).cacheInMemory(true).cacheOnDisc(true).resetViewBeforeLoading(true).build();
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public NotificationDetails getItem(int position) {
        return items.get(position);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        ViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_itemnotification, parent, false);
            holder = new ViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.item_iv);
            holder.timeView = (TextView) convertView.findViewById(R.id.notification_time);
            holder.messageView = (TextView) convertView.findViewById(R.id.notification_msg);
            holder.crossView = (ImageView) convertView.findViewById(R.id.cross_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        NotificationDetails details = items.get(position);
        holder.messageView.setText(details.getMessage());
        holder.timeView.setText(details.getTime());
        // Wrapping the recycled ImageView lets the loader tie each load to the view, so a reused
        // row shows its new icon and not an older one.
        ImageViewAware imageAware = new ImageViewAware(holder.iconView, false);
        ImageLoader.getInstance().displayImage(details.getIcon(), imageAware, displayOptions);

        // The tag holds the row's position at the time it was drawn, and the click handler reads
        // it back from the tapped view.
        holder.crossView.setTag(position);
        holder.crossView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // parseInt yields an int, so this removes by index rather than by object.
                items.remove(Integer.parseInt(view.getTag().toString()));
                notifyDataSetChanged();
                // After a removal, the remaining items are written back to preferences as their
                // original JSON, oldest first, the order in which they were stored.
                SaveNotificationsTask task = new SaveNotificationsTask();
                task.execute();

            }
        });

        return convertView;
    }


    /**
     * Appends to the list without notifying the view; callers must call notifyDataSetChanged
     * themselves.
     */
    @Override
    public void add(NotificationDetails details) {

        items.add(details);

    }

    public class ViewHolder {
        ImageView  iconView, crossView;
        TextView messageView, timeView;
    }

    /**
     * Writes the rows back to preferences as one JSON array under the key the screen reads when it
     * opens.
     */
    private class SaveNotificationsTask extends AsyncTask<Void, Void, Void> {
        // The rows as they are when the task is made on the UI thread; later removals do not race the save.
        ArrayList<NotificationDetails> rows = new ArrayList<NotificationDetails>(items);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                JSONArray notifications_array = new JSONArray();
                // Walking from the last row to the first undoes the newest-first order used for
                // display, so the stored array is oldest first again.
                for (int i = rows.size() - 1; i >= 0; i--) {
                    NotificationDetails details = rows.get(i);
                    // Every row must carry valid JSON here; one bad row aborts the whole save, and
                    // the stored string is left unchanged.
                    JSONObject noti =new JSONObject(details.getSingleJson());
                    notifications_array.put(noti);
                }
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("push_notification_array",notifications_array.toString());
                editor.commit();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

        }
    }

}
