/*
 * Lists the items delivered today, each row with an image, a name and two text fields, for display
 * in a dialog. The constructor copies the rows and builds display options with a product
 * placeholder image. getView inflates or reuses a row, keeps its views in a ViewHolder tag, and
 * binds the item at that position from the copy.
 */
package com.app.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solteza.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;

public class DeliveryTodayDialogListAdapter extends ArrayAdapter<TodayDeliveryDetails> {

    private ArrayList<TodayDeliveryDetails> items;
    private Context context;
    DisplayImageOptions displayOptions;
    ImageLoader imageLoader = ImageLoader.getInstance();
    public DeliveryTodayDialogListAdapter(Context context, int viewid, ArrayList<TodayDeliveryDetails> values) {
        super(context, viewid, values);
        // A copy of values: getCount and getView read only the copy, and add appends to it, as
        // CheckOutAdapter does.
        this.items = new ArrayList<TodayDeliveryDetails>(values);
        this.context = context;

        // The product placeholder shows while loading, on failure and for a null or empty URL. The
        // reset stops a recycled row from showing the previous item's image.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.mipmap.product_square)
                .showStubImage(R.mipmap.product_square)
                .showImageForEmptyUri(R.mipmap.product_square)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .resetViewBeforeLoading(true)
                .build();

        imageLoader = ImageLoader.getInstance();

    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflates against the parent with attachToRoot false, so the row gets the list's
            // layout params without being attached twice.
            convertView = inflater.inflate(R.layout.del_today_list_item, parent, false);

            holder = new ViewHolder();

            holder.imageView = (ImageView) convertView.findViewById(R.id.item_iv);
            holder.nameText = (TextView)convertView.findViewById(R.id.product_name);
            holder.packageText = (TextView)convertView.findViewById(R.id.product_package);
            holder.priceText = (TextView)convertView.findViewById(R.id.our_price);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TodayDeliveryDetails todayDeliveryData = items.get(pos);

        // The name goes to product_name, the amount to product_package and the quantity to
        // our_price. A null value shows as empty text.
        holder.nameText.setText(todayDeliveryData.getItem_name());
        holder.packageText.setText(todayDeliveryData.getItem_amount());
        holder.priceText.setText(todayDeliveryData.getItem_qty());

        // Loaded asynchronously, with a failed or missing image falling back to the placeholder.
        ImageViewAware imageAware = new ImageViewAware(holder.imageView, false);
        ImageLoader.getInstance().displayImage(todayDeliveryData.getItem_image(), imageAware,displayOptions);

        return convertView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must call it before the new row shows.
     */
    @Override
    public void add(TodayDeliveryDetails object) {
        items.add(object);
    }

    /**
     * Kept as the row view's tag so that reused rows skip the view lookups.
     */
    public class ViewHolder {

        TextView nameText,packageText, priceText;
        ImageView imageView;

    }

}
