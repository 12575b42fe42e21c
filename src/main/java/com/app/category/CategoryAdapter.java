/*
 * Shows category or brand tiles, each with a name, an HTML-styled "Starting from" price and a
 * thumbnail. The constructor copies the rows and builds one set of image display options. When
 * getView inflates a row, it picks the grid or list layout from that row's view value, keeps the
 * child views in a ViewHolder, then binds the price, name and image. The row's view_type decides
 * whether brand or product-category fields fill the name and the image. add appends to the private
 * copy without notifying the list.
 */
package com.app.category;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solteza.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CategoryAdapter extends ArrayAdapter<CategoryDetails> {

	private ArrayList<CategoryDetails> items = new ArrayList<CategoryDetails>();
	private Context context;
	DisplayImageOptions displayOptions;
	ImageLoader imageLoader = ImageLoader.getInstance();	
	public ViewHolder holder = null;

	public CategoryAdapter(Context context, int viewid, ArrayList<CategoryDetails> values) {
		super(context, viewid, values);
		// Private copy of the rows, which getCount and getView read; see add.
		this.items.addAll(values);
		this.context = context;

		// The category placeholder shows while loading, on failure and for an empty URI. EXACTLY
		// scales the decoded image down to the exact target size.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnFail(R.mipmap.default_category)
				.showStubImage(R.mipmap.default_category)
				.showImageForEmptyUri(R.mipmap.default_category)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.resetViewBeforeLoading(true)
				.build();

		imageLoader = ImageLoader.getInstance();
		new FadeInImageListener();

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Read before inflating because the layout choice depends on this row.
		final CategoryDetails details = items.get(position);

		ViewHolder holder = null;

		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// "grid view" must match exactly, while the list layout only needs "list view"
			// somewhere in the value; for example, "list view 2" picks the list layout. A recycled
			// convertView keeps the layout it was first inflated with.
			if(details.getView().equals("grid view"))
			{
				convertView = inflater.inflate(R.layout.item_category, null);
			}else if(details.getView().contains("list view")){
				convertView = inflater.inflate(R.layout.item_category_list_view, null);
			}

			holder = new CategoryAdapter.ViewHolder();
			holder.nameText= (TextView) convertView.findViewById(R.id.name);
			holder.priceText= (TextView) convertView.findViewById(R.id.price);			
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);			
			convertView.setTag(holder);

		}
		else {
			holder = (CategoryAdapter.ViewHolder) convertView.getTag();	
		}		

		// Only the literal text "null" shows ₹0. Any other value is inserted as it is; for
		// example, "120" gives "Starting from ₹120".
		if(details.getPrice().equals("null"))
		{
			String priceString = "<small><font color='#767676'>Starting from</font></small><big><font color='#4b4a4a'> ₹0</font></big>";
			// fromHtml turns the small, big and font tags into spans, so the label and the amount
			// get different sizes and colours in one TextView.
			holder.priceText.setText(Html.fromHtml(priceString));	
		}
		else
		{
			String priceString = "<small><font color='#767676'>Starting from</font></small><big><font color='#4b4a4a'> ₹"+details.getPrice()+"</font></big>";

			holder.priceText.setText(Html.fromHtml(priceString));
		}

		// "brand" takes the brand name and thumbnail, and "category" takes the product category
		// name and image. Any other value sets neither.
		if(details.getView_type().equals("brand"))
		{
			holder.nameText.setText(details.getBrand_name());
			ImageViewAware imageAware1 = new ImageViewAware(holder.imageView, false);
			imageLoader.displayImage(details.getBrand_thumbnail(), imageAware1,displayOptions);
		}
		else if(details.getView_type().equals("category"))
		{
			holder.nameText.setText(details.getProduct_category_name());
			// true lets the loader take the target size from the view's measured size, which
			// EXACTLY scaling then uses.
			ImageViewAware imageAware = new ImageViewAware(holder.imageView, true);

			imageLoader.displayImage(details.getProduct_category_image(), imageAware,displayOptions);
		}

		return convertView;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public void add(CategoryDetails object)
	{
		items.add(object);
	}

	/**
	 * The same fade-once-per-URL listener as in CalendarAdapter, with its own static URL list
	 * shared by all instances of this adapter.
	 */
	private static class FadeInImageListener extends SimpleImageLoadingListener {

		static final List<String> loadedUrls = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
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
	 * Kept as the row view's tag; a recycled row reuses these references.
	 */
	private class ViewHolder {
		TextView nameText,priceText;
		ImageView imageView;
	}
}
