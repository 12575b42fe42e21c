/*
 * Binds order records to rows of the order history list. The base adapter is given the caller's
 * list, which the caller appends to alongside add, while add fills this adapter's own copy.
 * getView reads that copy by position, so the two lists must grow in step. Each row shows the id,
 * amount, status, formatted delivery date and an order-type label, plus an optional New Orders or
 * Past Orders header chosen by getOrder_status_show_text. Row buttons dial a support number read
 * from shared preferences or open the invoice screen with the order's JSON.
 */
package com.app.ordershistroy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.extra.SendInvoice;
import com.app.library.HostUrl;
import com.solteza.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class OrderAdapter extends ArrayAdapter<OrderDetails> {

	public ItemViewHolder holder;
	/**
	 * Private copy of the orders. It is filled from the constructor argument and by add, and
	 * getView indexes into it.
	 */
	private ArrayList<OrderDetails> orders;
	private Context context;
	/**
	 * Opened under HostUrl.prefName in the constructor and read only when the complaint button is
	 * tapped.
	 */
	SharedPreferences prefs;

	public OrderAdapter(Context context, int textViewResourceId, ArrayList<OrderDetails> orders) {
		super(context, textViewResourceId, orders);
		ImageLoader.getInstance();
		holder = null;
		// Because this is a copy, later appends to the caller's list are not seen here; only add
		// extends it.
		this.orders = new ArrayList<OrderDetails>();
		this.orders.addAll(orders);
		this.context = context;

		new DisplayImageOptions.Builder()
		.cacheInMemory()
		.cacheOnDisc()
		.build();
		new OrderAdapter.FadeInImageListener();

		prefs = context.getSharedPreferences(HostUrl.prefName, Context.MODE_PRIVATE);
	}




	/**
	 * Rows are recycled, so any property that one branch changes is reset by the other branch.
	 * Without that, a recycled row would keep a previous order's colour, label or visibility.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ItemViewHolder viewHolder;

		// A row is inflated only when there is no view to reuse. Its child views are stored in the
		// tag so reused rows skip the findViewById lookups.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.order_histroy, null);

			viewHolder = new ItemViewHolder();
			viewHolder.date 					= ((TextView) convertView.findViewById(R.id.date));
			viewHolder.orderId 					= ((TextView) convertView.findViewById(R.id.order_Id));
			viewHolder.amount 					= ((TextView) convertView.findViewById(R.id.value));
			viewHolder.orderStatusView 			= ((TextView) convertView.findViewById(R.id.order_status));
			viewHolder.statusView 				= ((TextView) convertView.findViewById(R.id.status));
			viewHolder.dateTextView 			= ((TextView) convertView.findViewById(R.id.date_text));
			viewHolder.orderUpper 				= ((LinearLayout) convertView.findViewById(R.id.order_upper));
			viewHolder.sendInvoice 				= ((TextView) convertView.findViewById(R.id.send_invoice));
			viewHolder.deliveredBy 				= ((TextView) convertView.findViewById(R.id.delivered_by));
			viewHolder.planType 				= ((TextView) convertView.findViewById(R.id.product_plan_type));
			viewHolder.raiseComplain 			= ((TextView) convertView.findViewById(R.id.raise_complain_tv));

			convertView.setTag(viewHolder);
		} 
		else {
			viewHolder = (ItemViewHolder) convertView.getTag();
		}


		final OrderDetails order = orders.get(position);

		viewHolder.orderId.setText("#"+order.getOrder_id());
		viewHolder.amount.setText(order.getOrder_amount());


		// A cancelled order gets a red label and no complaint button, and any other status is
		// shown as sent, in green. The status must be non-null here.
		if(order.getOrder_status().equalsIgnoreCase("canceled")){
			viewHolder.statusView.setText("Cancelled");
			viewHolder.statusView.setTextColor(context.getResources().getColor(R.color.dark_red));
			viewHolder.raiseComplain.setVisibility(View.GONE);
		}
		else{
			viewHolder.statusView.setText(order.getOrder_status());
			viewHolder.statusView.setTextColor(context.getResources().getColor(R.color.color_green_subscrip));
			viewHolder.raiseComplain.setVisibility(View.VISIBLE);
		}

		viewHolder.deliveredBy.setTag(order.getVendor_id());
		viewHolder.deliveredBy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});


		// The delivery date arrives as yyyy-MM-dd and is shown as day, full month name and year.
		// If it does not parse, the raw string is shown instead.
		try {
			String dateStr = order.getDelivery_date();

			SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd"); 
			Date dateObj = curFormater.parse(dateStr);
			curFormater.applyPattern("dd MMMM, yyyy");
			String dateFinal = curFormater.format(dateObj);


			viewHolder.date.setText(dateFinal);
		} catch (Exception e) {
			viewHolder.date.setText(order.getDelivery_date());
			e.printStackTrace();
		}


		// Subscription and Re-order rows show no label, Sample rows show Sample, and every other
		// type shows (Product Plan). The first two comparisons are case-sensitive, and the type
		// must be non-null.
		if(order.getOrder_type().equals("Subscription") || order.getOrder_type().equals("Re-order") ){
			viewHolder.planType.setVisibility(View.GONE);

		}
		else if(order.getOrder_type().equalsIgnoreCase("Sample")){
			viewHolder.planType.setVisibility(View.VISIBLE);
			viewHolder.planType.setText("Sample");
		}
		else{
			viewHolder.planType.setVisibility(View.VISIBLE);
			viewHolder.planType.setText("(Product Plan)");
		}

		// The support number is read at tap time from the JSON stored under local_url, key
		// CONTACT_US, and handed to the dialer. Missing or malformed JSON only prints a stack
		// trace, and nothing opens.
		viewHolder.raiseComplain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				try {
					String settingsData = prefs.getString("local_url", "");
					JSONObject settings = new JSONObject(settingsData);
					String supportPhoneNumber = settings.getString("CONTACT_US");
					
					Intent callIntent = new Intent(Intent.ACTION_DIAL);
					callIntent.setData(Uri.parse("tel:"+supportPhoneNumber));
					context.startActivity(callIntent);  
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});

		// 0 hides the header, 1 shows New Orders with a date range ending today, and 2 shows Past
		// Orders with no range. Any other value leaves the header as the reused row had it.
		if(order.getOrder_status_show_text() == 0){
			viewHolder.orderUpper.setVisibility(View.GONE);
		}
		else if(order.getOrder_status_show_text() == 1){
			viewHolder.orderStatusView.setText("New Orders");
			String rangeEnd = "";
			String rangeStart = "";

			try {
				SimpleDateFormat requiredDate = new SimpleDateFormat("dd MMMM, yyyy");
				Calendar cal = Calendar.getInstance();
				Date todayDate = new Date();

				rangeEnd = requiredDate.format(todayDate);
				// Going back six days gives a range of seven calendar days including today. This
				// matches the six-day cutoff the history screen uses when it assigns value 1.
				cal.add(Calendar.DATE, -6);

				Date rangeStartDate = cal.getTime();
				
				requiredDate = new SimpleDateFormat("dd MMMM, yyyy");
				rangeStart = requiredDate.format(rangeStartDate);
			} catch (Exception e) {

				e.printStackTrace();
			}

			try {

				viewHolder.dateTextView.setText(rangeStart+" - "+rangeEnd);
			} catch (Exception e) {

				e.printStackTrace();
			}


			viewHolder.orderUpper.setVisibility(View.VISIBLE);
		}
		else if(order.getOrder_status_show_text() == 2){
			viewHolder.orderStatusView.setText("Past Orders");
			viewHolder.dateTextView.setText("");
			viewHolder.orderUpper.setVisibility(View.VISIBLE);
		}


		// A cancelled order has no invoice link.
		if(order.getOrder_status().equalsIgnoreCase("canceled")) 
			viewHolder.sendInvoice.setVisibility(View.GONE);
		else 
			viewHolder.sendInvoice.setVisibility(View.VISIBLE);
		
		
		// The underline comes from HTML markup so the text reads as a link.
		viewHolder.sendInvoice.setText(Html.fromHtml("<u>Send Invoice</u>"));
		viewHolder.sendInvoice.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// SendInvoice receives the order id under data and the order's full JSON under
				// single_json.
				Intent invoiceIntent = new Intent(context, SendInvoice.class);
				invoiceIntent.putExtra("data", order.getOrder_id());
				invoiceIntent.putExtra("single_json", order.getOrderSingleJson());
				context.startActivity(invoiceIntent);
			}
		});
		
		
		
		
		
		return convertView;
	}

	/**
	 * Appends only to the private copy, not to the base adapter's list. Callers must add the same
	 * object to the list they passed in, so that getCount and getView agree.
	 */
	@Override
	public void add(OrderDetails object) {
		orders.add(object);
	}

	/**
	 * Holds one row's child views and is kept as the row's tag.
	 */
	private class ItemViewHolder  {
		TextView date, orderId, amount, orderStatusView, statusView, dateTextView, sendInvoice, deliveredBy, planType, raiseComplain;
		LinearLayout orderUpper;
	}


	/**
	 * Fades an image in over 500 ms the first time its URI finishes loading. The static
	 * synchronized list records animated URIs across all instances and threads, so later loads of
	 * the same URI appear without the fade.
	 */
	private static class FadeInImageListener extends SimpleImageLoadingListener {

		static final List<String> animatedUrls = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView    imageView      = (ImageView) view;
				boolean      firstDisplay   = !animatedUrls.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					animatedUrls.add(imageUri);
				}
			}
		}
	}


}
