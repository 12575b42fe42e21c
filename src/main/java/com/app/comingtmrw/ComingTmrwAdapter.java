/*
 * Binds a list of ComingTmrwDetails to list rows, each showing name, package, prices, image,
 * quantity, an optional date derived from the stored "cron_date" preference, and plus, minus and
 * delete controls. The adapter works from its own list, items, which getCount, getItem, add and
 * getView all read, and which the delete tasks and MinusClickListener shrink by index. Plus and
 * minus clicks go to PlusClickListener and MinusClickListener, which update the row's details and
 * call NotifyDataAmountAdapter. A delete for type "S" stays local through
 * amountAdapter.deleteProduct; other types start deleteSubricptionsProcess, which posts to the
 * server and, on success, removes the row and calls notifyAdapter.updateValues(""). prefs is
 * assigned in getView and later read by the background tasks, so a row must have been bound before
 * a task runs.
 */
package com.app.comingtmrw;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.calander.NotifyDataAdapter;
import com.app.library.Dialog;
import com.app.library.HostUrl;
import com.solteza.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * The Class ComingTmrwAdapter.
 */
public class ComingTmrwAdapter extends ArrayAdapter<ComingTmrwDetails> {

    /**
     * The image loader.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * The after time.
     */
    boolean afterTime = false;

    /**
     * The holder.
     */
    public ViewHolder holder = null;

    /**
     * The items.
     */
    ArrayList<ComingTmrwDetails> items = new ArrayList<ComingTmrwDetails>();

    /**
     * The context.
     */
    Context context;

    /**
     * The notify adapter.
     */
    NotifyDataAdapter notifyAdapter;

    /**
     * The amount adapter.
     */
    NotifyDataAmountAdapter amountAdapter;

    /**
     * The prefs.
     */
    SharedPreferences prefs;

    /**
     * The display options.
     */
    DisplayImageOptions displayOptions;

    /**
     * Instantiates a new coming tmrw adapter.
     *
     * @param context        the context
     * @param notifyData     the notify data
     * @param amountAdapter  the amount adapter
     * @param resourceId     the resource id
     * @param comingTmrwList the coming tmrw list
     */
    public ComingTmrwAdapter(Context context, NotifyDataAdapter notifyData, NotifyDataAmountAdapter amountAdapter,
                             int resourceId, ArrayList<ComingTmrwDetails> comingTmrwList) {
        // super receives the caller's list, while items holds a separate ArrayList of the same
        // element references; removals from items therefore leave comingTmrwList unchanged, and
        // the row count follows items only.
        super(context, resourceId, comingTmrwList);
        items.addAll(comingTmrwList);
        this.context = context;
        this.notifyAdapter = notifyData;
        this.amountAdapter = amountAdapter;

		/*
         * Options for Universal Image Loader.
		 */
        displayOptions = new DisplayImageOptions.Builder().showImageOnFail(R.mipmap.product_square)
                .showStubImage(R.mipmap.product_square).showImageForEmptyUri(R.mipmap.product_square).cacheInMemory(true)
                .cacheOnDisc(true).resetViewBeforeLoading(true).build();

		/*
		 * Initiate Universal Image Loader.
		 */
        imageLoader = ImageLoader.getInstance();
        new FadeInImageListener();
    }

    /**
     * Shows a dialog with OK, No and Cancel buttons.
     *
     * @param title            the title
     * @param msgForAlertTitle the msg for alert title
     * @param context          the context
     */
    public static void callDialog(String title, String msgForAlertTitle, final Context context) {

        // Builds a non-cancelable three-button dialog whose buttons only write static flags on
        // ComingTommarow: OK sets both flags false, No sets subscriptionType false and
        // subscriptionDelte true, and Cancel closes the dialog without touching either.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(msgForAlertTitle).setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                        ComingTommarow.subscriptionType = false;
                        ComingTommarow.subscriptionDelte = false;
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        ComingTommarow.subscriptionType = false;
                        ComingTommarow.subscriptionDelte = true;
                        dialog.cancel();
                    }
                }).setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        // Show Alert Message Of Dialog.
        AlertDialog alert = builder.create();
        // The context is cast to Activity, so callers must pass an Activity; the check skips
        // show() when that Activity is already finishing.
        if (!((Activity) context).isFinishing()) {
            alert.show();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ArrayAdapter#getCount()
     */
    @Override
    public int getCount() {
        // The count comes from items rather than the superclass list, so it drops as soon as a
        // delete path removes an entry from items.
        return items.size();
    }

    /**
     * Fades an image in only the first time a given URI finishes loading; loadedUrls is static and
     * so shared by every instance, and it is wrapped in a synchronized list so that separate
     * contains and add calls do not corrupt it.
     */
    private static class FadeInImageListener extends SimpleImageLoadingListener {

        static final List<String> loadedUrls = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // Example: the first completed load of a URI animates for 500 ms and records the
                // URI, and any later load of the same URI is shown without the fade.
                boolean firstDisplay = !loadedUrls.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    loadedUrls.add(imageUri);
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ArrayAdapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row inflates the layout and caches some views in a ViewHolder stored as the view's
        // tag; a recycled row takes the holder back from the tag, and every other view is looked
        // up again with findViewById on each call.
        final ViewHolder viewObj;
        final View vLayout;

        // Hold All Views Of Layout
        if (convertView == null) {

            // Inflater Layout In View
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vLayout = layoutInflater.inflate(R.layout.item_comming_tommarow, null);

            viewObj = new ViewHolder();

            // Text View Layout
            viewObj.productName = (TextView) vLayout.findViewById(R.id.product_name);
            viewObj.orderStatus = (TextView) vLayout.findViewById(R.id.order_status);
            viewObj.dateText = (TextView) vLayout.findViewById(R.id.date_text);
            viewObj.ourPrice = (TextView) vLayout.findViewById(R.id.our_price);
            viewObj.mrpPrice = (TextView) vLayout.findViewById(R.id.mrp_price);
            viewObj.sampleText = (TextView) vLayout.findViewById(R.id.sampleText);

            // Image View Layout
            viewObj.productImage = (ImageView) vLayout.findViewById(R.id.view);

            // Fetch Linear Layout
            viewObj.orderUpper = (LinearLayout) vLayout.findViewById(R.id.order_upper);

            // The else branch below depends on this tag, so every recycled convertView must have
            // been created by this branch.
            vLayout.setTag(viewObj);

        } else {
            vLayout = convertView;
            viewObj = (ViewHolder) vLayout.getTag();
        }

        // prefs is reassigned on every bind; the delete tasks read this field later to get the
        // login JSON.
        try {
            // Shared Preferences
            prefs = context.getSharedPreferences(HostUrl.prefName, Context.MODE_PRIVATE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Text View Layout of Comming To Morrow
        final TextView btnMinus = (TextView) vLayout.findViewById(R.id.product_minus);
        final TextView pQuantity = (TextView) vLayout.findViewById(R.id.product_order_quantity);
        final TextView btnPlus = (TextView) vLayout.findViewById(R.id.product_plus);
        final TextView productPackage = (TextView) vLayout.findViewById(R.id.product_package);
        final TextView productSubId = (TextView) vLayout.findViewById(R.id.heading);

        // Relative Layout
        final RelativeLayout price = (RelativeLayout) vLayout.findViewById(R.id.mrp_price_layout);

        // Linear Layout
        final LinearLayout linearLayout = (LinearLayout) vLayout.findViewById(R.id.product_plus_minus_layout);
        // The row's data comes from items, so position must be within items.size(), which getCount
        // reports.
        final ComingTmrwDetails cTmrwDetails = items.get(position);
        final ImageView deleteProd = (ImageView) vLayout.findViewById(R.id.delete_icon);
        final ImageView prorataIcon = (ImageView) vLayout.findViewById(R.id.subsription_cart_icon);

        final TextView chargeNow = (TextView) vLayout.findViewById(R.id.delivery_charge2);
        final LinearLayout delcharge = (LinearLayout) vLayout.findViewById(R.id.deliveryCharge);
        chargeNow.setText(cTmrwDetails.getPrepaid_charge());

        // This is an exact string comparison, so a charge of "0" hides the delivery-charge row
        // while "0.00" keeps it visible.
        if (cTmrwDetails.getPrepaid_charge().equals("0")) {
            delcharge.setVisibility(View.GONE);
        } else {
            delcharge.setVisibility(View.VISIBLE);
        }

        // Status 0 hides the date block, and 1 and 2 show it with a date derived from cron_date;
        // any other value leaves the block's visibility as it was in the recycled row.
        if (cTmrwDetails.getOrder_status_show_text() == 0) {
            viewObj.orderUpper.setVisibility(View.GONE);

        } else if (cTmrwDetails.getOrder_status_show_text() == 1) {

            viewObj.orderStatus.setText("");
            System.out.println("is 111111  ");
            if (cTmrwDetails.isAfterTimeNew()) {
                System.out.println("is Afterrrrrrrr  ");
                try {
                    // cron_date is parsed as yyyy-MM-dd; if the preference is missing, null
                    // reaches parse, the exception is caught, and the date text keeps whatever the
                    // recycled row last showed.
                    String curDate = prefs.getString("cron_date", null);

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat sdf2 = new SimpleDateFormat("dd MMMM, yyyy");
                    Date d = sdf.parse(curDate);
                    Calendar c = Calendar.getInstance();
                    c.setTime(d);

                    // Example: a cron_date on the 10th shows the 8th when the item is in its date
                    // range and the 9th otherwise; Calendar carries the subtraction across month
                    // ends, and the output uses the day, the full month name and the year.
                    if (cTmrwDetails.isInDateRange()) {
                        c.add(Calendar.DATE, -2);
                    } else {
                        c.add(Calendar.DATE, -1);
                    }

                    String formattedDate = sdf2.format(c.getTime());

                    viewObj.dateText.setText(formattedDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // Before the cutoff, status 1 always shows the day before cron_date.
                System.out.println("is Beforeeeee  ");
                try {
                    String curDate = prefs.getString("cron_date", null);

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat sdf2 = new SimpleDateFormat("dd MMMM, yyyy");
                    Date d = sdf.parse(curDate);
                    Calendar c = Calendar.getInstance();
                    c.setTime(d);
                    c.add(Calendar.DATE, -1);
                    String formattedDate = sdf2.format(c.getTime());
                    viewObj.dateText.setText(formattedDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            viewObj.orderUpper.setVisibility(View.VISIBLE);
        } else if (cTmrwDetails.getOrder_status_show_text() == 2) {

            viewObj.orderStatus.setText("");
            viewObj.orderUpper.setVisibility(View.VISIBLE);
            System.out.println("is 22222222  ");
            if (cTmrwDetails.isAfterTimeNew()) {
                System.out.println("is 22222222  afterrr ");
                try {
                    String curDate = prefs.getString("cron_date", null);
                    System.out.println("Cron Date Str " + curDate);

                    System.out.println("in Date Rangeee  " + cTmrwDetails.isInDateRange());
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat sdf2 = new SimpleDateFormat("dd MMMM, yyyy");
                    Date d = sdf.parse(curDate);

                    // For status 2 after the cutoff, an in-range item shows the day before
                    // cron_date, and any other item shows cron_date itself.
                    if (cTmrwDetails.isInDateRange()) {
                        System.out.println("if Partss ");

                        Calendar c = Calendar.getInstance();
                        c.setTime(d);
                        c.add(Calendar.DATE, -1);

                        String formattedDate = sdf2.format(c.getTime());

                        viewObj.dateText.setText(formattedDate);

                    } else {
                        System.out.println("Else Partss ");

                        SimpleDateFormat sdf3 = new SimpleDateFormat("dd MMMM, yyyy");
                        // The parse and format round trips end on the same day, so the result is
                        // cron_date reformatted as day, full month name and year.
                        String formattedDate = sdf3.format(sdf2.parse(sdf3.format(sdf.parse(curDate))));
                        viewObj.dateText.setText(formattedDate);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    System.out.println("is 22222222  beforeeee ");
                    String curDate = prefs.getString("cron_date", null);
                    System.out.println("Current Date Str " + curDate);

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat sdf2 = new SimpleDateFormat("dd MMMM, yyyy");
                    // Status 2 before the cutoff shows cron_date itself, reformatted through the
                    // same round trip of parse and format calls.
                    String formattedDate = sdf2.format(sdf2.parse(sdf2.format(sdf.parse(curDate))));
                    viewObj.dateText.setText(formattedDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        // After the cutoff the row becomes read-only: the plus, minus and delete controls are
        // hidden and the quantity is drawn at size 20 in bold, compared with size 17 in the normal
        // style otherwise.
        if (cTmrwDetails.isAfterTime()) {
            afterTime = true;
            btnMinus.setVisibility(View.GONE);
            btnPlus.setVisibility(View.GONE);
            deleteProd.setVisibility(View.GONE);
            pQuantity.setTextSize(20);
            pQuantity.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            btnMinus.setVisibility(View.VISIBLE);
            btnPlus.setVisibility(View.VISIBLE);
            deleteProd.setVisibility(View.VISIBLE);
            pQuantity.setTextSize(17);
            pQuantity.setTypeface(Typeface.DEFAULT);
        }

        // Sample rows replace the quantity controls with the sample label and hide the delete
        // icon; otherwise the controls return, and the delete icon returns only while afterTime is
        // false.
        if (cTmrwDetails.isSampleData()) {
            linearLayout.setVisibility(View.GONE);
            viewObj.sampleText.setVisibility(View.VISIBLE);
            deleteProd.setVisibility(View.GONE);
        } else {
            linearLayout.setVisibility(View.VISIBLE);
            viewObj.sampleText.setVisibility(View.GONE);
            if (!afterTime) {
                deleteProd.setVisibility(View.VISIBLE);
            }
        }

        // Set the Values To Its Tag
        deleteProd.setTag(cTmrwDetails.getProductPackageId());

        // Set the Values To Its Tag
        productPackage.setTag(position + "");

        // Set the Values To Its Tag
        productSubId.setTag(cTmrwDetails.getSubscription_id() + "");

        // Check for Product Price Including MRP
        try {
            // Both values are parsed as doubles: a price above the MRP hides the MRP layout, and
            // text that does not parse hides it too, through the catch. The type branch further
            // down sets this visibility again.
            Double mrp = Double.parseDouble(cTmrwDetails.getProductPackageMrp());
            Double pPrice = Double.parseDouble(cTmrwDetails.getProductPrice());

            if (pPrice > mrp) {
                price.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            price.setVisibility(View.GONE);
            e.printStackTrace();
        }

        // Delete The Items
        deleteProd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Type "S" deletes only on the client through amountAdapter after confirmation;
                // every other type confirms and then asks the server to delete the subscription.
                if (cTmrwDetails.getSubscriptions_type().equals("S")) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Confirmation");
                    builder.setMessage("Are you sure you would like to make the change for this day.")
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    try {
                                        // productPackage's tag holds the row position as a string,
                                        // set during this bind, so it is parsed back to an int for
                                        // deleteProduct.
                                        amountAdapter.deleteProduct(Integer.parseInt(productPackage.getTag().toString()));

                                        notifyDataSetChanged();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }).setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    if (!((Activity) context).isFinishing()) {
                        alert.show();
                    }

                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Confirmation");
                    builder.setMessage("Are you sure you want to continue.").setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    // The order matters: doInBackground reads index 0 as the
                                    // subscription id, taken from the heading's tag, and index 1
                                    // as the row position, taken from the package text's tag.
                                    String[] detailMain = {productSubId.getTag().toString(), productPackage.getTag().toString()};
                                    new deleteSubricptionsProcess().execute(detailMain);
                                }
                            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    if (!((Activity) context).isFinishing()) {
                        alert.show();
                    }

                }
            }
        });

        viewObj.productName.setText(cTmrwDetails.getProductName());
        productPackage.setText(cTmrwDetails.getProductPackageName());

        // Check for the Product Price.
        try {
            Double.parseDouble(cTmrwDetails.getProductPrice());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The "PP" check ignores case, so "pp" also matches; that branch shows the unit price and
        // the prorata icon and hides the MRP. The later "S" check is case-sensitive, so "s" hides
        // the icon.
        if (cTmrwDetails.getSubscriptions_type().equalsIgnoreCase("PP")) {
            prorataIcon.setVisibility(View.VISIBLE);
            viewObj.ourPrice.setText(String.valueOf(cTmrwDetails.getUnit_price()));
            price.setVisibility(View.GONE);
        } else {

            // Set the Values Of Our Price
            viewObj.ourPrice.setText(String.valueOf(cTmrwDetails.getProductPriceNew()));

            // Check for Product Price Including MRP
            viewObj.mrpPrice.setText(cTmrwDetails.getProductPackageMrpNew());
            if (cTmrwDetails.getProductPackageMrp().equals(cTmrwDetails.getProductPrice())) {
                price.setVisibility(View.GONE);
            } else {
                price.setVisibility(View.GONE);
            }


            if (cTmrwDetails.getSubscriptions_type().equals("S")) {
                prorataIcon.setVisibility(View.VISIBLE);
            } else {
                prorataIcon.setVisibility(View.GONE);
            }

        }

        // Set The Images Of The Items.
        ImageViewAware imageAware = new ImageViewAware(viewObj.productImage, false);
        // Passing false to ImageViewAware stops it from measuring the view's actual size.
        // displayOptions shows the product_square placeholder while loading, on failure and for an
        // empty URI, and resets the view first, so a recycled row does not briefly show the
        // previous product's image.
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(cTmrwDetails.getProductImage(), imageAware, displayOptions);

        // Set the Values Of Quantity.
        pQuantity.setText(cTmrwDetails.getMainQuantity());

        // Minus The Product Values
        btnMinus.setTag(position);

        // New listeners are created on every bind, so each captures this row's details object, its
        // views and its position; the minus and plus tags hold the position that amountAdapter
        // receives.
        btnMinus.setOnClickListener(new MinusClickListener(this, cTmrwDetails, pQuantity, btnMinus, position, productSubId, productPackage));

        // Plus The Product Values
        btnPlus.setTag(position);
        btnPlus.setOnClickListener(new PlusClickListener(this, cTmrwDetails, pQuantity, btnPlus));

        return vLayout;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ArrayAdapter#add(java.lang.Object)
     */
    @Override
    public void add(ComingTmrwDetails object) {
        // Add Items To Coming Tommarow Class
        items.add(object);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ArrayAdapter#getItem(int)
     */
    @Override
    public ComingTmrwDetails getItem(int position) {
        // Items are read from items, matching getCount, not from the list passed to the
        // superclass.
        return items.get(position);
    }

    /**
     * Holds the views of one row.
     */
    private class ViewHolder {

        /**
         * The text views of the row.
         */
        // Text View
        TextView productName, orderStatus, dateText, ourPrice, mrpPrice, sampleText;

        /**
         * The order upper.
         */
        // Linear Layout
        LinearLayout orderUpper;

        /**
         * The product image.
         */
        // Image View
        ImageView productImage;
    }

    /**
     * Deletes a subscription on the server and removes its row.
     */
    public class deleteSubricptionsProcess extends AsyncTask<String[], Void, String[]> {

        /**
         * The progress dialog.
         */
        ProgressDialog progressDialog;

        /**
         * The success.
         */
        int success = 0, position = 0;

        /**
         * The msg.
         */
        String msg = "";

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Pop Up When The System is Running For the Data
            progressDialog = new ProgressDialog(context);
            // The later setCancelable(false) call overrides this one, so the progress dialog
            // cannot be dismissed while the request runs.
            progressDialog.setCancelable(true);
            progressDialog.setMessage("Processing");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected String[] doInBackground(String[]... params) {
            // The returned array is never filled; the outcome reaches onPostExecute through the
            // success, msg and position fields instead.
            String[] str = new String[10];

            String[] productDetail = params[0];
            // The position is parsed before the try block, so a non-numeric value is not caught by
            // this method's handler.
            position = Integer.parseInt(productDetail[1]);

            try {

                // If the "user-login" preference is missing, the empty default makes JSONObject
                // throw, and the catch reports failure with the generic message.
                String jsonUserLogin = prefs.getString("user-login", "");
                JSONObject userLogin = new JSONObject(jsonUserLogin);
                String authKey = userLogin.getString("auth_key");

                HttpClient httpclient = new DefaultHttpClient();
                String apiUrl = HostUrl.apiUrl3 + "subscriptions/delete-subscription";
                HttpPost httpPost = new HttpPost(apiUrl);

                // The body is a JSON object holding only subscription_id, and the auth_key from
                // the stored login goes in the Auth-Key header.
                JSONObject requestBody = new JSONObject();
                requestBody.put("subscription_id", productDetail[0]);
                StringEntity se = new StringEntity(requestBody.toString());
                httpPost.setEntity(se);
                httpPost.setHeader("Auth-Key", authKey);
                httpPost.addHeader("Accept", "application/json");
                httpPost.addHeader("Content-Type", "application/json");

                HttpResponse httpResponse = httpclient.execute(httpPost);
                int httpResponseCode = httpResponse.getStatusLine().getStatusCode();

                String responseBody = EntityUtils.toString(httpResponse.getEntity());
                JSONObject jsonObj = new JSONObject(responseBody);

                // Success needs both an HTTP 200 status and a meta.code of 200, and the server's
                // meta.message is shown either way. The body is parsed before the status check, so
                // a non-JSON error body also ends in the catch with the generic message.
                if (httpResponseCode == 200) {

                    JSONObject meta = jsonObj.getJSONObject("meta");
                    if (meta.getInt("code") == 200) {
                        success = 1;
                        msg = meta.getString("message");
                    } else {
                        msg = meta.getString("message");
                        success = 0;
                    }

                } else {
                    msg = "Some Error Occurred";
                    success = 0;
                }

            } catch (Exception e) {
                success = 0;
                msg = "Some Error Occurred";
                e.printStackTrace();
            }
            return str;
        }

        @Override
        protected void onPostExecute(String[] str) {

            // This runs on the UI thread after doInBackground. On success it removes the entry at
            // the stored index from items, which shifts later rows up by one, then refreshes this
            // list and calls notifyAdapter.updateValues("").
            progressDialog.dismiss();
            try {
                if (success == 0) {
                    Dialog.callDialog("Error", msg, context);
                } else {
                    Dialog.callDialog("Success", msg, context);
                    items.remove(position);
                    notifyDataSetChanged();
                    notifyDataSetInvalidated();
                    notifyAdapter.updateValues("");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Delete Products From Subscriptions.
     *
     */
    public class deleteTMRWSubricptionsProcess extends AsyncTask<String[], Void, String[]> {

        /**
         * The progress dialog.
         */
        ProgressDialog progressDialog;

        /**
         * The success.
         */
        int success = 0, position = 0;

        /**
         * The msg.
         */
        String msg = "";

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Pop Up When The System is Running For the Data
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(true);
            progressDialog.setMessage("Processing");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected String[] doInBackground(String[]... params) {
            // Same flow as deleteSubricptionsProcess, except that the endpoint differs and index 0
            // of the input is sent as the raw request body instead of being wrapped in a JSON
            // object.
            String[] str = new String[10];

            String[] productDetail = params[0];
            position = Integer.parseInt(productDetail[1]);

            try {

                String jsonUserLogin = prefs.getString("user-login", "");
                JSONObject userLogin = new JSONObject(jsonUserLogin);
                String authKey = userLogin.getString("auth_key");

                HttpClient httpclient = new DefaultHttpClient();
                String apiUrl = HostUrl.apiUrl3 + "subscription-updates/post/";
                HttpPost httpPost = new HttpPost(apiUrl);

                // productDetail[0] must already be a JSON string, because it is sent unchanged
                // with a Content-Type of application/json.
                StringEntity se = new StringEntity(productDetail[0]);
                httpPost.setEntity(se);
                httpPost.setHeader("Auth-Key", authKey);
                httpPost.addHeader("Accept", "application/json");
                httpPost.addHeader("Content-Type", "application/json");

                HttpResponse httpResponse = httpclient.execute(httpPost);
                int httpResponseCode = httpResponse.getStatusLine().getStatusCode();

                String responseBody = EntityUtils.toString(httpResponse.getEntity());
                JSONObject jsonObj = new JSONObject(responseBody);

                if (httpResponseCode == 200) {

                    JSONObject meta = jsonObj.getJSONObject("meta");
                    if (meta.getInt("code") == 200) {
                        success = 1;
                        msg = meta.getString("message");
                    } else {
                        msg = meta.getString("message");
                        success = 0;
                    }

                } else {
                    msg = "Some Error Occurred";
                    success = 0;
                }

            } catch (Exception e) {
                success = 0;
                msg = "Some Error Occurred";
                e.printStackTrace();
            }
            return str;
        }

        @Override
        protected void onPostExecute(String[] str) {

            // On success this variant removes the row and shows the server message as a short
            // Toast rather than a dialog; failures still go through Dialog.callDialog.
            progressDialog.dismiss();
            if (success == 0) {
                Dialog.callDialog("Error", msg, context);
            } else {
                items.remove(position);
                notifyDataSetChanged();
                notifyDataSetInvalidated();
                notifyAdapter.updateValues("");
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
