/*
 * Shows calendar product rows in a list, each with a name, a package text and an image loaded by
 * the shared Universal Image Loader instance. The constructor copies the rows and builds one set
 * of image display options. getView inflates or reuses a row view, keeps its child views in a
 * ViewHolder tag, and binds the row at that position from the copy. getCount and getItem read the
 * same copy, so the positions the list asks for always match the rows that getView binds.
 */
package com.app.calander;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solteza.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Adapter for calendar product rows. It keeps its own copy of the rows in items, and getCount,
 * getItem and getView read only that copy, so rows appended later must go through add here.
 */
public class CalendarAdapter extends ArrayAdapter<CalendarDetails> {
	
	/**
	 * ArrayAdapter methods not overridden here, such as remove or getPosition, still work on the
	 * list passed to super, not on this copy.
	 */
	private ArrayList<CalendarDetails> items = new ArrayList<CalendarDetails>();
	private Context context;
	DisplayImageOptions displayOptions;
	ImageLoader imageLoader = ImageLoader.getInstance();	
	public ViewHolder holder = null;
	
	public CalendarAdapter(Context context, int viewid, ArrayList<CalendarDetails> values) {
		super(context, viewid, values);
		// Copies the incoming rows. Changes made afterwards to the caller's list are not seen by
		// getCount or getView.
		this.items.addAll(values);
		this.context = context;
		
		// A failed load or a null or empty URI shows the default picture, and images are cached in
		// memory and on disk. resetViewBeforeLoading clears a recycled view first, so the previous
		// row's image does not show while the new one loads.
		displayOptions = new DisplayImageOptions.Builder()
	    .showImageOnFail(R.mipmap.default_pic)
	    .showImageForEmptyUri(R.mipmap.default_pic)
	    .cacheInMemory(true)
		.cacheOnDisc(true)
		.resetViewBeforeLoading(true)
		.build();
			
		imageLoader = ImageLoader.getInstance();
		new FadeInImageListener();
			
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means there is no recycled row to reuse, so a new row is inflated and
		// its child views are looked up once.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
			
			convertView = inflater.inflate(R.layout.item_calendar, null);
			holder = new CalendarAdapter.ViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.product_name);
			holder.packageText = (TextView) convertView.findViewById(R.id.product_package);			
			holder.imageView = (ImageView) convertView.findViewById(R.id.view);			
			
			convertView.setTag(holder);	
		}
		else {
			holder = (CalendarAdapter.ViewHolder) convertView.getTag();	
		}		
		// position runs from 0 to getCount() - 1 and indexes the private copy.
		final CalendarDetails row = items.get(position);
		holder.nameText.setText(row.getCategory_name());
		holder.packageText.setText(row.getProduct_package_name());			
	
		// Display is asynchronous, and the row returns before the image arrives. Passing false
		// means the loader does not take the target size from the view's measured size.
		ImageViewAware imageAware = new ImageViewAware(holder.imageView, false);
		ImageLoader.getInstance().displayImage(row.getCategory_image(), imageAware,displayOptions);
		
		holder.nameText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {				
				
			}
		});	
		
		return convertView;
	}
	
	/**
	 * Appends only to the private copy, which getCount, getItem and getView read. The change
	 * notification is left to the caller, who must call notifyDataSetChanged.
	 */
	@Override
	public void add(CalendarDetails object)
	{
		items.add(object);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public CalendarDetails getItem(int position) {
		return items.get(position);
	}
	
	/**
	 * On the first successful load of each URL, fades the view in over 500 ms and records the URL.
	 * loadedUrls is static and synchronized, so it is shared by every adapter instance and loader
	 * thread, and each URL fades at most once per process. It grows by one entry for each distinct
	 * URL.
	 */
	private static class FadeInImageListener extends SimpleImageLoadingListener {

		static final List<String> loadedUrls = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
			// A null bitmap means nothing was decoded, so there is nothing to animate.
			if (loadedBitmap != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !loadedUrls.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					loadedUrls.add(imageUri);
				}
			}
		}
	}
	
	/**
	 * Stored as the row view's tag so that recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView nameText,packageText;
		ImageView imageView;
	}
}
