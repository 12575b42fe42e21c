/*
 * Turns a JSON array of products for one category into SubProductDetails rows and shows them in a
 * ListView through SubProductAdapter. newInstance packs the JSON text and the category name into
 * the fragment arguments. onCreate reads them into static fields, builds the backing list and
 * adapter, then runs AddData, which parses each product, adds the prepaid charge to price and MRP,
 * and merges in cart and subscription state from ProductTabsDefault's static lists. onCreateView
 * only attaches the already filled adapter to the list, and updateValues, the NotifyDataAdapter
 * callback, scrolls the list to a row once that view exists.
 */
package com.app.product;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.app.library.HostUrl;
import com.solteza.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ProductsFragment extends Fragment implements NotifyDataAdapter {
	/**
	 * Static, so every ProductsFragment instance shares these two fields. Each onCreate overwrites
	 * them, and AddData stamps the current categoryName on every row it builds.
	 */
	static String productsJson = "";
	static String categoryName = "";
	ListView listView;
	/**
	 * Created in onCreate before AddData runs, since AddData appends to it; onCreateView later
	 * attaches it to listView.
	 */
	SubProductAdapter adapter = null;
    /**
     * Backing list handed to the adapter; AddData also appends each row here.
     */
    ArrayList<SubProductDetails> subProducts;
	/**
	 * Only check, the products JSON array text, and category_name go into the arguments bundle,
	 * which onCreate reads back; the framework keeps arguments when it recreates the fragment.
	 */
	public static ProductsFragment newInstance(String title, String check, int num,String category_name) {
		ProductsFragment fragment = new ProductsFragment();
        System.out.println("Categoty Nameeeee  checkkkk  "+category_name);
        Bundle args = new Bundle();
		args.putString("check", check);
		args.putString("category_name", category_name);
		fragment.setArguments(args);
		return fragment;
	}

    /**
     * Parses all_products as a JSON array and appends one SubProductDetails per element to both
     * subProducts and the adapter. Each element has its own try, so an element missing a required
     * key (any plain getString key, or product_attributes) is skipped while the rest still load.
     * Text that is not a JSON array adds nothing.
     */
    public void AddData(String all_products){
        try {
            JSONArray categoryProductsArray = new JSONArray(all_products);
            for (int i = 0; i <categoryProductsArray.length() ; i++) {
                try {
                    JSONObject productJSon = categoryProductsArray.getJSONObject(i);
                    String brandName = productJSon.getString("brand_name");
                    String productPrice = productJSon.getString("product_price");
                    String productId = productJSon.getString("product_id");
                    String productName = productJSon.getString("product_name");
                    String productDescription = productJSon.getString("product_description");
                    String productImage = productJSon.getString("product_image");
                    String productPackageId = productJSon.getString("product_package_id");
                    String productPackageName = productJSon.getString("product_package_name");
                    String productPackageMrp = productJSon.getString("product_package_mrp");
                    String productThumbs = productJSon.getString("product_thumbs");
                    String prepaidCharge = productJSon.getString("prepaid_charge");
                    String postpaidCharge = productJSon.getString("postpaid_charge");
                    String vendorId = productJSon.getString("vendor_id");
                    String vendorName = productJSon.getString("vendor_name");
                    String consumedType = productJSon.getString("product_type");
                    String toBeConsumed="";
                    String quantity="";
                    // to_be_consumed_in and quantity are optional together: both stay empty when
                    // the first is absent, but once it is present quantity must exist too or the
                    // element is skipped.
                    if (productJSon.has("to_be_consumed_in")){
                        toBeConsumed = productJSon.getString("to_be_consumed_in");
                        quantity = productJSon.getString("quantity");
                    }
                    String vendorProductPriceId = productJSon.getString("vendor_product_price_id");
                    String productType="product";
                    boolean requestedStatus=false;
                    double productSamplePrice=0.0;
                    String samplePackageId="";
                    // A null sample or an array-valued sample leaves productType as "product".
                    // Only an object-valued sample marks the row as "sample" and fills in the
                    // sample package, price and requested status.
                    if (productJSon.isNull("sample")) {
                    }
                    else{
                        try {
                            if(productJSon.get("sample") instanceof JSONArray){
                            }
                            else {
                                // If the sample object lacks any of its three keys, the
                                // JSONException thrown is not a ClassCastException, so it reaches
                                // the per-item catch and the whole product is skipped.
                                productType="sample";
                                JSONObject sample = productJSon.getJSONObject("sample");
                                samplePackageId = sample.getString("product_package_id");
                                productSamplePrice = sample.getDouble("product_price");
                                requestedStatus = sample.getBoolean("requested_status");
                            }
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                        }
                    }
                    SubProductDetails subProductDetails = new SubProductDetails();
                    subProductDetails.setProductPriceNew(productPrice);
                    subProductDetails.setVendor_id(vendorId);


                    // hub_display_name, when present, replaces vendor_name as the vendor name
                    // stored on the row.
                    if(productJSon.has("hub_display_name")){
                        subProductDetails.setVendor_name(productJSon.getString("hub_display_name"));
                    }else {
                        subProductDetails.setVendor_name(vendorName);
                    }

                    subProductDetails.setVendor_product_price_id(vendorProductPriceId);
                    subProductDetails.setProductPackageMrpNew(productPackageMrp);
                    subProductDetails.setProduct_type(productType);
                    subProductDetails.setRequested_status(requestedStatus);
                    subProductDetails.setProductConsumedType(consumedType);
                    subProductDetails.setProduct_package_id(productPackageId);
                    subProductDetails.setTo_be_consumed(toBeConsumed);
                    subProductDetails.setCategoryName(categoryName);
                    subProductDetails.setQauntity(quantity);
                    // The setting is stored as the object's JSON text. A missing key or any
                    // non-object value (JSON null, array, string) is stored as the string "null",
                    // so readers compare against that text rather than testing for a Java null.
                    if (productJSon.has("subscription_setting")){
                        if(productJSon.get("subscription_setting") instanceof JSONObject){
                            subProductDetails.setSubscriptionSetting(""+productJSon.getJSONObject("subscription_setting"));
                        }else {
                            subProductDetails.setSubscriptionSetting("null");
                        }
                    }else {
                        subProductDetails.setSubscriptionSetting("null");
                    }

                    try {
                        subProductDetails.setProduct_price_sample(productSamplePrice);
                        subProductDetails.setProduct_attributes(productJSon.getJSONArray("product_attributes").toString());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // Displayed price and MRP include the prepaid charge
                    try {
                        // For example, product_price "100", product_package_mrp "120" and
                        // prepaid_charge "5" give productPrice "105.0" and productPackageMrp
                        // "125.0", while productPriceNew and productPackageMrpNew already hold the
                        // unadjusted "100" and "120". Both are assigned only after all four parses
                        // succeed, so if any value fails to parse, both keep their raw text.
                        double priceWithCharge = Double.parseDouble(productPrice);
                        priceWithCharge = priceWithCharge + Double.parseDouble(prepaidCharge);
                        double mrpWithCharge = Double.parseDouble(productPackageMrp);
                        mrpWithCharge = mrpWithCharge + Double.parseDouble(prepaidCharge);
                        productPrice = String.valueOf(priceWithCharge);
                        productPackageMrp = String.valueOf(mrpWithCharge);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    subProductDetails.setProductName(productName);
                    subProductDetails.setBrand_name(brandName);
                    subProductDetails.setProductDescription(productDescription);
                    subProductDetails.setProductId(productId);
                    subProductDetails.setProductImage(productImage);
                    subProductDetails.setProductPackageId(productPackageId);

                    subProductDetails.setProductPackageName(productPackageName);
                    subProductDetails.setProductPrice(productPrice);
                    subProductDetails.setProductThumbs(productThumbs);
                    subProductDetails.setProductSingleJson(productJSon.toString());
                    subProductDetails.setProductPackageMrp(productPackageMrp);
                    subProductDetails.setPrepaid_charge(prepaidCharge);
                    subProductDetails.setPostpaid_charge(postpaidCharge);
                    subProductDetails.setSubscriptionCheckBox(false);
                    subProductDetails.setSubscriptionLayoutVisiblity(false);
                    subProductDetails.setProduct_package_id_sample(samplePackageId);
                    // Read outside any inner try, so a product with no product_attributes array
                    // throws here and is skipped by the per-item catch, even though the earlier
                    // read of the same array was only logged.
                    JSONArray categoryProductsDetailArray = productJSon.getJSONArray("product_attributes");
                    try {
                        // Only the first attribute entry is read, and each attribute_name
                        // overwrites the previous one, so names ["Fresh", "Organic"] leave
                        // productDetailData as "Organic". An empty array leaves the default empty
                        // string.
                        JSONArray attributesArray = categoryProductsDetailArray.getJSONObject(0).getJSONArray("attributes_heads_value");
                        for (int j = 0; j <attributesArray.length() ; j++) {
                            try {
                                JSONObject productDetailsJSon = attributesArray.getJSONObject(j);
                                String productDetailsData = productDetailsJSon.getString("attribute_name");
                                subProductDetails.setProductDetailData(productDetailsData);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    // Default date is tomorrow
                    DateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy");
                    Date date = new Date();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    // Calendar.add rolls over month and year ends, so the last day of a month
                    // yields the first day of the next. The cart subscription JSON below may
                    // replace this date.
                    calendar.add(Calendar.DATE, 1);
                    subProductDetails.setDate(dateformat.format(calendar.getTime()));
                    // Product id and package id are tested independently with contains, so a row
                    // matches if each id appears anywhere in its own list. The start date is taken
                    // at the first index of the package id.
                    if (ProductTabsDefault.getPoductIDSubscription.contains(productId) && ProductTabsDefault.getProductPackageIdSubscription.contains(productPackageId)){
                        subProductDetails.setSubscription(true);
                        subProductDetails.setStart_date(ProductTabsDefault.getProductDateSubscription.get(ProductTabsDefault.getProductPackageIdSubscription.indexOf(productPackageId)));
                    }
                    // The cart quantity and the subscription JSON are both taken at the package
                    // id's index. The parallel lists in ProductTabsDefault must stay aligned.
                    if (ProductTabsDefault.getCartProductId.contains(productId) && ProductTabsDefault.getCartProductPackageId.contains(productPackageId)){
                        subProductDetails.setProductQuantityCart(ProductTabsDefault.getCartProductQuantity.get(ProductTabsDefault.getCartProductPackageId.indexOf(productPackageId)));
                        String subscription_json = ProductTabsDefault.getSingleJSONSubscription.get(ProductTabsDefault.getCartProductPackageId.indexOf(productPackageId));
                        // sDay through alternate_quantity are all read before any setter runs, so
                        // a missing one leaves every subscription field at its default. A missing
                        // weekly or alternate key, read later, leaves the day counts set but the
                        // date still tomorrow. In both cases the cart quantity set above is kept.
                        try {
                            JSONObject subscription_json_obj = new JSONObject(subscription_json);
                            String sDay = subscription_json_obj.getString("sDay");
                            String mDay = subscription_json_obj.getString("mDay");
                            String tDay = subscription_json_obj.getString("tDay");
                            String wDay = subscription_json_obj.getString("wDay");
                            String thDay = subscription_json_obj.getString("thDay");
                            String fDay = subscription_json_obj.getString("fDay");
                            String satDay = subscription_json_obj.getString("satDay");
                            String subscriptionDate = subscription_json_obj.getString("date");
                            Boolean subscription = subscription_json_obj.getBoolean("subscription");
                            String alternate_quantity = subscription_json_obj.getString("alternate_quantity");
                            subProductDetails.setSunBcription(subscription);
                            subProductDetails.setsDayCount(sDay);
                            subProductDetails.setmDayCount(mDay);
                            subProductDetails.settDayCount(tDay);
                            subProductDetails.setwDayCount(wDay);
                            subProductDetails.setThDayCount(thDay);
                            subProductDetails.setfDayCount(fDay);
                            subProductDetails.setSatDayCount(satDay);
                            subProductDetails.setAlternateQuantity(alternate_quantity);
                            subProductDetails.setWeeklyCheckBox(subscription_json_obj.getBoolean("weekly"));
                            subProductDetails.setAlternateDayCheckBox(subscription_json_obj.getBoolean("alternate"));
                            subProductDetails.setDate(subscriptionDate);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }else {
                        // Rows not in the cart get the text "0" rather than the field's null
                        // default.
                        subProductDetails.setProductQuantityCart("0");
                    }

                    // The row goes into both the backing list and the adapter, so both must
                    // already exist when AddData runs.
                    subProducts.add(subProductDetails);
                    adapter.add(subProductDetails);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        try{
            Activity activity = getActivity();
            activity.getSharedPreferences(HostUrl.prefName, Activity.MODE_PRIVATE);
        }catch (Exception e){
            e.printStackTrace();
        }
		// getArguments() is non-null only when the fragment was built with arguments, as
		// newInstance does. The static fields are overwritten for each new instance.
		productsJson = getArguments().getString("check");
		categoryName = getArguments().getString("category_name");
		subProducts =  new ArrayList<SubProductDetails>();
		// The list and adapter must exist before AddData, which appends to both. Otherwise each
		// element's add throws, the per-item catch swallows it, and the list stays empty.
		adapter = new SubProductAdapter(getActivity(), this, R.layout.item_product_main, subProducts);
		AddData(productsJson);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.product_view, container, false);
		listView = (ListView) v.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        // Rows were added in onCreate, before this ListView existed, so the adapter is told to
        // refresh once it is attached.
        adapter.notifyDataSetChanged();
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void updateValues(String position) {

        // listView is dereferenced before any try, so this must not be called before onCreateView.
        // position arrives as text and is parsed inside run, where a non-number is only logged.
        // The 100 ms delay lets the list lay out before a 500 ms smooth scroll puts the row at the
        // top edge.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    listView.smoothScrollToPositionFromTop(Integer.valueOf(position), 0,500);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        },100);
    }

}
