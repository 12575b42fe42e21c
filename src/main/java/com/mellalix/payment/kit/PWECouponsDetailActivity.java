/*
 * Shows the details of one coupon received in the launching intent under the key selectedCoupon.
 * onCreate sets up the toolbar through PWEGeneralHelper, then initViews looks up the views and
 * sets the bar title, then bindCoupon fills them, so the helper must exist before initViews and
 * the views before bindCoupon. The brand image comes from the image cache when present; otherwise
 * a download manager is given the image view and the image location. setTimoutResult passes the
 * timeout on to PWEStaticDataModel.topActivityCoup and closes this screen.
 */
package com.mellalix.payment.kit;

import PWESharedPreferences.MerchentPaymentInfoHandler;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import datamodels.CouponDataModel;
import datamodels.PWEStaticDataModel;

import helper.PWECacheImageManager;
import helper.PWEDownloadImageManager;
import helper.PWEGeneralHelper;

public class PWECouponsDetailActivity extends AppCompatActivity {
	public TextView tv_internet_label;
	public CouponDataModel selectedCoupon;
	/**
	 * Coupon views
	 */
	ImageView brandImage;
	TextView offerTitle;
	TextView offerDescription;
	TextView tncText;
	TextView brandName;
	/**
	 * PWE helpers
	 */
	private PWEGeneralHelper generalHelper;

	/**
	 * Finds the views and sets the action bar title.
	 */
	private void initViews(){
		tv_internet_label = (TextView) findViewById(R.id.no_internet_text);
		brandName = (TextView) findViewById(R.id.text_coupon_brandname);
		brandImage = (ImageView) findViewById(R.id.image_coupon_brand);
		offerTitle = (TextView) findViewById(R.id.text_coup_offer_titile);
		offerDescription = (TextView) findViewById(R.id.text_coup_offer_description);
		tncText = (TextView) findViewById(R.id.text_coupon_tnc);
		new MerchentPaymentInfoHandler(PWECouponsDetailActivity.this);
		generalHelper.setPWEActionBarTitle();
	}

	/**
	 * Function to bind the coupon details.
	 */
	private void bindCoupon() {
		Bitmap image;
		// The placeholder stays until the cached bitmap is set below or the download manager fills
		// the view.
		brandImage.setImageResource(PWEStaticDataModel.PWEDefaultPlaceholder);
		try {
			image = PWECacheImageManager.getImage(PWECouponsDetailActivity.this,
					selectedCoupon.coupon_image_name);
			/**Checking for available Image in the cache.*/
			if (image == null) {
				String imageUrl = selectedCoupon.coupon_image_location;
				PWEDownloadImageManager downloadImageManager = new PWEDownloadImageManager(PWECouponsDetailActivity.this,
						selectedCoupon.coupon_image_name);
				/**Assigning image view and downloading the image.*/
				downloadImageManager.setImageView(brandImage);
				downloadImageManager.execute(imageUrl);
			} else
				/**Else assigning the available Image.*/
				brandImage.setImageBitmap(image);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This runs outside the try, so a null selectedCoupon fails here even though a failure in
		// the image lookup above was caught and only printed.
		brandName.setText(selectedCoupon.coupon_brand);
		/**Assigning textual details to the  text views obtained.*/
		offerDescription.setText(selectedCoupon.coupon_content);
		offerTitle.setText(selectedCoupon.coupon_offer_title);
		tncText.setText(selectedCoupon.coupon_tnc);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before the content view is set, which is why it comes
		// ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pwecoupons_detail);
		generalHelper = new PWEGeneralHelper(PWECouponsDetailActivity.this);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		generalHelper.setPWEActionBar(getSupportActionBar(), true);
		PWEStaticDataModel.IS_APP_MINIMIZE = 0;
		// The caller must put a CouponDataModel under this key; a missing extra leaves
		// selectedCoupon null, which bindCoupon then dereferences.
		selectedCoupon = (CouponDataModel) this.getIntent().getSerializableExtra(
				"selectedCoupon");
		initViews();
		bindCoupon();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's up arrow is handled as a back press, and the item is still passed to the
		// superclass afterwards.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void setTimoutResult(){
		// topActivityCoup is a static field read here without a null check, so it must be set
		// before this method runs.
		PWEStaticDataModel.topActivityCoup.setTimoutResult();

		finish();
	}


}
