/*
 * Shows the signed-in customer's orders as a paged list. Credentials come from the user-login JSON
 * in shared preferences, and each LoadOrdersTask requests one page from the orders endpoint. The
 * task turns each order into an OrderDetails, tags it with a header flag based on how many days
 * away its delivery date is, and appends it on the UI thread. The page counter, totalPages and the
 * loading flag are shared between the task and a scroll listener. That listener starts the next
 * request when the user nears the end and pages remain. Offline starts show a dialog whose retry
 * re-runs the same check.
 */
package com.app.ordershistroy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.category.CategoryActivity;
import com.app.library.HostUrl;
import com.app.library.MessagesAccess;
import com.app.library.NetworkConnectionAccess;
import com.app.ordershistroy.orderdetails.SingleOrderDetailsActivity;
import com.solteza.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class OrderHistroy extends AppCompatActivity{

	ListView listView;
	SharedPreferences prefs;

	OrderAdapter adapter = null;

	View loadMoreView;
	/**
	 * List given to the base adapter. The task appends each parsed order here and through
	 * adapter.add, which keeps the adapter's own copy in step.
	 */
	ArrayList<OrderDetails> orders ;

	/**
	 * Set from onPreExecute until onPostExecute, and by callMain when it is offline, so the scroll
	 * listener starts no second request while one is pending.
	 */
	boolean loading = false;
	/**
	 * page is the next page to request, starting at 0. totalPages stays -1 until a successful
	 * reply sets it from total_page.
	 */
	int page =0, totalPages = -1;
	/** Set once the "Past Orders" header is given, so the whole list shows it once. */
	int pastHeaderGiven = 0;



	
	RelativeLayout emptyCartLayout; 
	
	
	/**
	 * Filled from the user-login JSON in onCreate. If that JSON is missing or lacks a key, they
	 * stay empty and are sent as they are.
	 */
	String authKey = "", customerId ="";

	public void callDialogInternet(String titleVal, String msg, Context context){



		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(titleVal);
		builder
		.setMessage(msg)
		.setCancelable(false)
		.setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {

				// Retry goes back through callMain, so connectivity is checked again and the
				// dialog can reappear.
				callMain();

				dialog.cancel();
			}
		})
		.setNegativeButton("OK",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {

				dialog.cancel();

			}
		});

		AlertDialog alertDialog = builder.create();
		// A dialog cannot be shown for an activity that is finishing, so it is skipped in that
		// case.
		if(!isFinishing())
			alertDialog.show();
	}

	public void callMain(){

		// A request starts only when a connection is available; otherwise the retry dialog is
		// shown.
		if(NetworkConnectionAccess.checkInternetConnection(this)){
			new LoadOrdersTask().execute();

		}else{
			// The page stays pending, so scrolling opens no second dialog; TRY AGAIN asks for it.
			loading = true;
			callDialogInternet("No Internet Connection", MessagesAccess.noInternetTryAgainConnection, this);		
		}

	}

	public long countTime(String dateStr) {

		
		String todayDate = "";

		try {


			SimpleDateFormat requiredDate = new SimpleDateFormat("yyyy-MM-dd");
			Date todayDateNew = new Date();
			// Today is formatted and parsed back below, so that both dates sit at local midnight
			// and the difference is a whole number of days.
			todayDate = requiredDate.format(todayDateNew);


		} catch (Exception e) {

			e.printStackTrace();
		}

		SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd");
		try{
			Date deliveryDate = curFormater.parse(dateStr);
			Date today = curFormater.parse(todayDate);
			long differenceMilliseconds = today.getTime() - deliveryDate.getTime();

			// Example: a delivery date ten days before today gives 864000000 ms, which divides to
			// 10.
			long differenceDays = differenceMilliseconds / (1000 * 60 * 60 * 24);

			// A future date gives a negative count, so a pending order is never a past one.


			return differenceDays;


		}catch(Exception e){

			e.printStackTrace();
		}
		// An unparseable date returns 0, which the task treats as a recent order.
		return 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_histroy);



		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("");

		emptyCartLayout = (RelativeLayout) findViewById(R.id.empty_cart_layout);

	
		
		


		// getColor with a Theme argument needs API 23, and setStatusBarColor needs API 21, so
		// older versions keep the default colour.
		if (Build.VERSION.SDK_INT >= 23) {
			Window window = getWindow();
			window.setStatusBarColor(getResources().getColor(R.color.colorPrimary, getTheme()));
		} else if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
		}


		try {
			prefs = this.getSharedPreferences(HostUrl.prefName, Context.MODE_PRIVATE);
		} catch (Exception e) {
			e.printStackTrace();
		}


		// The footer is added before setAdapter, because older ListView versions require footers
		// to be added first.
		loadMoreView = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.loadmore, null, false);
		orders = new ArrayList<OrderDetails>();
		adapter = new OrderAdapter(this,R.layout.item_product_main, orders);
		listView = (ListView) findViewById(R.id.listView4);
		listView.addFooterView(loadMoreView, null, false);
		listView.setAdapter(adapter);

		try {
			String profileDetails = prefs.getString("user-login", "");
			JSONObject userLogin = new JSONObject(profileDetails);

			customerId = userLogin.getString("customer_id");
			String userId = userLogin.getString("user_id");
			String phoneNumber = userLogin.getString("customer_phn_number");
			authKey = userLogin.getString("auth_key");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The first page is requested once the adapter and the credentials are in place.
		callMain();


		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps are resolved through the adapter, and the single-order screen receives only
				// the order's raw JSON.
				OrderDetails order = (OrderDetails) parent.getItemAtPosition(position);

				Intent singleOrderIntent = new Intent(OrderHistroy.this, SingleOrderDetailsActivity.class);
				singleOrderIntent.putExtra("SingleJson", order.getOrderSingleJson());
				startActivity(singleOrderIntent);

			}
		});

		Button mainBtn = (Button) findViewById(R.id.button6);
		mainBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent(OrderHistroy.this, CategoryActivity.class);
				// These flags clear the task, so CategoryActivity becomes the only screen and Back
				// does not return here.
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(mainIntent);
				finish();
			}
		});
		
		
		
		TextView emptyText = (TextView) findViewById(R.id.cart_emtpy_text);
		emptyText.setText("You have not placed any orders yet.");
	}

	private class LoadOrdersTask extends AsyncTask<Void, Void, Void>{
		/**
		 * 1 means success, 0 means a server or parse failure, and 100 means an I/O failure shown
		 * as a network issue.
		 */
		int resultCode = 0;

		@Override
		protected Void doInBackground(Void... params) {

			try{

				HttpClient httpClient = new DefaultHttpClient();
				// The customer id and the current page go into the query string, and the auth key
				// goes into a header.
				String url = HostUrl.apiUrl3+"orders/order-by-customer-id?customer_id="+customerId+"&page="+page;
				HttpGet get = new HttpGet(url);

				get.setHeader("Auth-Key", authKey);
				get.addHeader("Accept", "application/json");
				get.addHeader("Content-Type", "application/json");

				HttpResponse response =  httpClient.execute(get);
				int statusCode = response.getStatusLine().getStatusCode();
				String responseData = EntityUtils.toString(response.getEntity());

				System.out.println("responseData---->"+responseData);

				JSONObject responseObj = new JSONObject(responseData);

				// Orders are read only when both the HTTP status and meta.code are 200.
				if(statusCode == 200){

					JSONObject metaObj = responseObj.getJSONObject("meta");

					if(metaObj.getInt("code") == 200){

						JSONArray orderArray =  responseObj.getJSONArray("data");
						for (int i = 0; i < orderArray.length(); i++) {

							JSONObject order = orderArray.getJSONObject(i);

							String orderDate =  order.getString("delivery_date");
							String orderId =  order.getString("order_id");
							String orderStatus =  order.getString("order_status");
							String orderType =  order.getString("order_type");




							// A missing or null order_amount is shown as 0.
							String amountString =  "0";
							if(!order.isNull("order_amount")){
								amountString = order.getString("order_amount");
							}


							JSONArray orderProductArray =  order.getJSONArray("order_details");

							String brandName =  "";
							String packageNames =  "";
							String packagesThumbs =  "";
							String quantity =  "";


							// only the last order line's values are kept
							for (int j = 0; j < orderProductArray.length(); j++) {
								JSONObject orderLine = orderProductArray.getJSONObject(j);
								quantity =  orderLine.getString("quantity");
								JSONObject productData =  orderLine.getJSONObject("product_data");
								JSONObject packageData =  orderLine.getJSONObject("package_data");

								brandName =  productData.getString("brand_name");
								packagesThumbs = packageData.getString("product_packages_thumbs");
								packageNames = packageData.getString("product_package_name");

							}

							String vendorId =  order.getString("vendor_id");
							String vendorName =  order.getString("vendor_name");


							final OrderDetails orderDetails = new OrderDetails();

							orderDetails.setQuantity(quantity);
							orderDetails.setVendor_id(vendorId);
							// The hub display name, when the key is present, takes priority over
							// vendor_name.
							if(order.has("hub_display_name"))
								orderDetails.setVendor_name(order.getString("hub_display_name"));
							else
								orderDetails.setVendor_name(vendorName);
							orderDetails.setDelivery_date(orderDate);

							orderDetails.setBrand_name(brandName);
							orderDetails.setProduct_packages_thumbs(packagesThumbs);
							orderDetails.setProduct_package_name(packageNames);
							orderDetails.setOrderSingleJson(order.toString());
							orderDetails.setDelivery_date(orderDate);
							orderDetails.setOrder_id(orderId);
							orderDetails.setOrder_status(orderStatus);
							orderDetails.setOrder_amount(amountString);
							orderDetails.setOrder_type(orderType);


							long daysAgo = countTime(orderDate);

							// 1 = "New Orders" header, 2 = "Past Orders" header, 0 = no header
							if(daysAgo <= 6){


								// Only the list's first item can get 1, and only if its date is
								// within six days; the list's first older order gets 2. Example:
								// days 2, 4, 9, 12 give flags 1, 0, 2, 0.
								if(page == 0 && i == 0){
									orderDetails.setOrder_status_show_text(1);
								}else{
									orderDetails.setOrder_status_show_text(0);
								}


							}
							else{

								if(pastHeaderGiven == 0){
									pastHeaderGiven = 1;

									orderDetails.setOrder_status_show_text(2);
								}else{
									orderDetails.setOrder_status_show_text(0);
								}

							}



							// The adapter's lists are changed on the UI thread, and the list and
							// the adapter copy get the same object so their positions match.
							OrderHistroy.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {

									orders.add(orderDetails);
									adapter.add(orderDetails);


								}
							});


						}


						totalPages = metaObj.getInt("total_page");
						resultCode = 1;

					}
					else{

						resultCode = 0;
					}

				}
				else{
					JSONObject metaObj = responseObj.getJSONObject("meta");
					String message =  metaObj.getString("message");

					resultCode = 0;
				}

				// loading stays true until onPostExecute clears it.
				loading = true;

			}catch (IOException e) {
				resultCode =100;
				e.printStackTrace();
			} 
			catch (Exception e) {
				resultCode = 0;
				e.printStackTrace();
			}

			return null;
		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading = true;
		}


		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);



			// A page lost to a network issue stays pending, and the retry dialog below asks for it
			// again; any other outcome moves on to the next page.
			if(resultCode != 100){

				page += 1;
			}


			OrderHistroy.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// The footer is removed here and added back by the scroll listener when
					// another page starts loading.
					listView.removeFooterView(loadMoreView);

					adapter.notifyDataSetChanged();

				}
			});

			loading = false;

			TextView noDataText = (TextView) findViewById(R.id.no_data);
			if(resultCode == 100){
				noDataText.setText("Network Issue");
				// The page stays pending until TRY AGAIN, so scrolling asks for it no second time.
				loading = true;
				callDialogInternet("No Internet Connection", MessagesAccess.noInternetTryAgainConnection, OrderHistroy.this);
			}

			// With no orders at all, the empty-orders layout is shown; a retried first page that
			// lists orders takes it away.
			if (adapter.getCount() == 0) 
				emptyCartLayout.setVisibility(View.VISIBLE);
			else {
				noDataText.setVisibility(View.GONE);
				emptyCartLayout.setVisibility(View.GONE);
			}

			// The listener is replaced after each load and always reads the current page,
			// totalPages and loading values.
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) { }

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// Example: with 20 orders, a first visible index of 12 and 8 visible rows give
					// 20, which is at least 19, so more is wanted.
					boolean loadMore = firstVisibleItem + visibleItemCount >= adapter.getCount() - 1;

					if(!loading){
						if(loadMore){

							// Example: with totalPages 3, requests continue through page 3. Once
							// page reaches 4 they stop.
							if(!loading && (page <= totalPages)){
								listView.addFooterView(loadMoreView, null, false);
								callMain();
							}
						}
					}

				}
			});
		}


	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            // The toolbar's up arrow simply closes this screen.
	            finish();
	            return true;
	    }

	    return super.onOptionsItemSelected(item);
	}


}
