/*
 * Binds each ReverseLogisticsDetails to a list row: brand and product name as the title, balance
 * as the quantity, and the package image loaded through Universal Image Loader. It reads the
 * caller's own list, so entries the activity adds show up on the next refresh. Rows reuse inflated
 * views through a ViewHolder kept in each view's tag.
 */
package com.app.ReverseLogistics;

import android.content.Context;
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

public class ReverseLogisticsAdapter extends ArrayAdapter<ReverseLogisticsDetails> {

    /**
     * Replaced in the constructor by the caller's list, which getCount, getItem and getView all
     * read directly.
     */
    private ArrayList<ReverseLogisticsDetails> items = new ArrayList<>();
    private Context context;
    // image
    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Shared by every row: the placeholder product image is shown while loading, on failure and
     * for an empty URI; images are cached in memory and on disk, and the view is cleared before
     * each load so a reused row does not keep the previous image.
     */
    DisplayImageOptions displayOptions;

    public ReverseLogisticsAdapter(Context context, int resource, ArrayList<ReverseLogisticsDetails> items) {
        super(context, resource, items);
        this.items = items;
        this.context = context;

        try {
            context.getSharedPreferences(
                    HostUrl.prefName, Context.MODE_PRIVATE);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // image download
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.mipmap.product_square)
                .showStubImage(R.mipmap.product_square)
                .showImageForEmptyUri(R.mipmap.product_square)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .resetViewBeforeLoading(true).build();
        imageLoader = ImageLoader.getInstance();

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ReverseLogisticsDetails getItem(int position) {
        return items.get(position);
    }

    public class ViewHolder {
        ImageView imageView;
        TextView nameView;
        TextView qtyView;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Inflate and look up child views only when no reused view is offered; later calls take
        // the holder back from the tag.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_reverselogistics, parent, false);

            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.product_iv);
            holder.nameView = (TextView) convertView.findViewById(R.id.product_name);
            holder.qtyView = (TextView) convertView.findViewById(R.id.product_qty);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ReverseLogisticsDetails details = items.get(position);
        // With both fields at their empty default, the title is a single space.
        holder.nameView.setText(details.getBrand_name() + " " + details.getProduct_name());
        holder.qtyView.setText(details.getBalance());

        System.out.println("get Product Packahe image  " + details.getProduct_package_image());

        // The wrapped view ties each load to this row's ImageView, and with the reset option the
        // placeholder shows until this position's image arrives.
        ImageViewAware imageViewAware = new ImageViewAware(holder.imageView, false);
        ImageLoader.getInstance().displayImage(details.getProduct_package_image(), imageViewAware, displayOptions);

        return convertView;
    }
}
