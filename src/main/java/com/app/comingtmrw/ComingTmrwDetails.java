/*
 * Holds one list row's data as plain fields with getters and setters; no setter checks or converts
 * its value. Prices, quantities, ids and per-day counts are all kept as strings, so any arithmetic
 * has to parse them first. The constructor gives every field a non-null start value. Strings start
 * as "" or "0", and booleans start false except dialog. After that, only a setter that is passed
 * null can make a field null.
 */
package com.app.comingtmrw;

public class ComingTmrwDetails {

	/**
	 * All of these start as "" except productPackageMrp, alternateQuantity, alternateDaysQty and
	 * prepaidCharge, which start as "0".
	 */
	String productQuantityCart, productName, productImage, productThumbs, productPrice, productSingleJson,
							productPackageName, productPackageId, productId,
							productDescription, timestamp, quantity, subscriptionsType, startDate, subscriptionId, date,
								categoryScreen, productPackageMrpNew, productPriceNew, alternateDaysQty, prepaidCharge,
								productPackageMrp, alternateQuantity, unitPrice, productCategoryName;

	/**
	 * Each of these starts false except dialog, which starts true.
	 */
	boolean sunBcription, paused, sampleData,
				afterTime,afterTimeNew,inDateRange, sDay, mDay, tDay,
							wDay, thDay, fDay, satDay, flag, dialog;

	/**
	 * Read and written through the underscore-named getter and setter; it starts at 0.
	 */
	int orderStatusShowText;

	/**
	 * There are seven groups, one per day prefix s, m, t, w, th, f and sat, each with a boolean
	 * flag declared above. In every group Plus and Minus start as "" and Count starts as "0".
	 */
	String sDayPlus,sDayMinus,sDayCount,mDayPlus,mDayMinus,mDayCount,
						tDayPlus,tDayMinus,tDayCount,wDayPlus,wDayMinus,wDayCount,
						thDayPlus,thDayMinus,thDayCount,fDayPlus,fDayMinus,fDayCount,
						satDayPlus,satDayMinus,satDayCount;

	/**
	 * Starts as "" here and is set to "" again in the constructor. The list loaders fill it from
	 * the JSON "quantity" key, leaving quantity at "".
	 */
	String mainQuantity="";
	/**
	 * These are Boolean wrappers, so a null given to their setters is kept, and unboxing that null
	 * to boolean throws NullPointerException.
	 */
	Boolean weeklyCheckBox = false, alternateDayCheckBox = false;
	/**
	 * Starts at 0 and is changed only through setDialogAction.
	 */
	int dialogAction = 0;

	/**
	 * Sets every field to a known start value so that getters never return null for an unset
	 * field.
	 */
	public ComingTmrwDetails() {

		productName = "";
		categoryScreen = "";
		productPrice = "";
		productPackageMrp = "0";
		productPackageName = "";
		productPackageId = "";
		productImage = "";
		productThumbs = "";
		productId = "";
		productQuantityCart = "";
		quantity = "";
		sunBcription = false;
		productDescription = "";
		startDate = "";
		subscriptionId = "";
		weeklyCheckBox = false;
		alternateDayCheckBox = false;
		date = "";
		paused = false;
		subscriptionsType = "";
		alternateQuantity = "0";
		productSingleJson = "";
		alternateDaysQty = "0";
		prepaidCharge = "0";
		orderStatusShowText = 0;
		timestamp = "";
		unitPrice = "";
		productCategoryName = "";
		productPackageMrpNew = "";
		productPriceNew = "";
		sampleData = false;
		afterTime = false;
		afterTimeNew = false;
		inDateRange = false;
		mainQuantity = "";
		dialogAction = 0;

		sDay = false;
		sDayPlus = "";
		sDayMinus = "";
		sDayCount = "0";
		mDay = false;
		mDayPlus = "";
		mDayMinus = "";
		mDayCount = "0";
		tDay = false;
		tDayPlus = "";
		tDayMinus = "";
		tDayCount = "0";
		wDay = false;
		wDayPlus = "";
		wDayMinus = "";
		wDayCount = "0";
		thDay = false;
		thDayPlus = "";
		thDayMinus = "";
		thDayCount = "0";
		fDay = false;
		fDayPlus = "";
		fDayMinus = "";
		fDayCount = "0";
		satDay = false;
		satDayPlus = "";
		satDayMinus = "";
		satDayCount = "0";

		flag = false;
		dialog = true;
	}
	public String getProductQuantityCart() {
		return productQuantityCart;
	}

	public void setProductQuantityCart(String productQuantityCart) {
		this.productQuantityCart = productQuantityCart;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	/**
	 * This getter and getSunBcription below return the same field.
	 */
	public boolean isSunBcription() {
		return sunBcription;
	}

	public boolean getSunBcription() {
		return sunBcription;
	}

	public void setSunBcription(boolean sunBcription) {
		this.sunBcription = sunBcription;
	}

	/**
	 * The list loaders store the "product_thumbs" value here, so productThumbs itself stays "" for
	 * those rows.
	 */
	public String getProductImage() {
		return productImage;
	}

	public void setProductImage(String productImage) {
		this.productImage = productImage;
	}

	public String getProductPrice() {
		return productPrice;
	}

	public void setProductPrice(String productPrice) {
		this.productPrice = productPrice;
	}

	public String getProductPackageName() {
		return productPackageName;
	}

	public void setProductPackageName(String productPackageName) {
		this.productPackageName = productPackageName;
	}

	public String getProductPackageId() {
		return productPackageId;
	}

	public void setProductPackageId(String productPackageId) {
		this.productPackageId = productPackageId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductThumbs() {
		return productThumbs;
	}

	public void setProductThumbs(String productThumbs) {
		this.productThumbs = productThumbs;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	/**
	 * The underscore name maps to the startDate field.
	 */
	public String getStart_date() {
		return startDate;
	}

	public void setStart_date(String startDate) {
		this.startDate = startDate;
	}

	/**
	 * The underscore name maps to the subscriptionId field.
	 */
	public String getSubscription_id() {
		return subscriptionId;
	}

	public void setSubscription_id(String subscriptionId) {
		this.subscriptionId = subscriptionId;
	}

	public Boolean getWeeklyCheckBox() {
		return weeklyCheckBox;
	}

	public void setWeeklyCheckBox(Boolean weeklyCheckBox) {
		this.weeklyCheckBox = weeklyCheckBox;
	}

	public Boolean getAlternateDayCheckBox() {
		return alternateDayCheckBox;
	}

	public void setAlternateDayCheckBox(Boolean alternateDayCheckBox) {
		this.alternateDayCheckBox = alternateDayCheckBox;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * This getter and isIs_paused below both read paused; setIs_paused is its only setter.
	 */
	public boolean is_paused() {
		return paused;
	}

	public boolean isIs_paused() {
		return paused;
	}

	public void setIs_paused(boolean paused) {
		this.paused = paused;
	}

	public String getSubscriptions_type() {
		return subscriptionsType;
	}

	public void setSubscriptions_type(String subscriptionsType) {
		this.subscriptionsType = subscriptionsType;
	}

	public String getAlternateQuantity() {
		return alternateQuantity;
	}

	public void setAlternateQuantity(String alternateQuantity) {
		this.alternateQuantity = alternateQuantity;
	}

	public String getProductSingleJson() {
		return productSingleJson;
	}

	public void setProductSingleJson(String productSingleJson) {
		this.productSingleJson = productSingleJson;
	}

	/**
	 * Starts as "0" and is returned exactly as stored.
	 */
	public String getAlternateDaysQty () {
		return alternateDaysQty ;
	}

	public void setAlternateDaysQty (String alternateDaysQty ) {
		this.alternateDaysQty  = alternateDaysQty ;
	}

	/**
	 * An int, unlike the string fields; it starts at 0.
	 */
	public int getOrder_status_show_text() {
		return orderStatusShowText;
	}

	public void setOrder_status_show_text(int orderStatusShowText) {
		this.orderStatusShowText = orderStatusShowText;
	}


	/**
	 * Starts as "0"; the setter stores any text as given.
	 */
	public String getPrepaid_charge() {
		return prepaidCharge;
	}

	public void setPrepaid_charge(String prepaidCharge) {
		this.prepaidCharge = prepaidCharge;
	}

	public boolean isSampleData() {
		return sampleData;
	}

	public void setSampleData(boolean sampleData) {

		this.sampleData = sampleData;
	}

	/**
	 * Starts as "0", while productPackageMrpNew starts as "".
	 */
	public String getProductPackageMrp() {
		return productPackageMrp;
	}

	public void setProductPackageMrp(String productPackageMrp) {
		this.productPackageMrp = productPackageMrp;
	}

	public String getProduct_category_name() {
		return productCategoryName;
	}

	public void setProduct_category_name(String productCategoryName) {
		this.productCategoryName = productCategoryName;
	}

	public String getCategoryScreen() {
		return categoryScreen;
	}

	public void setCategoryScreen(String categoryScreen) {
		this.categoryScreen = categoryScreen;
	}

	public String getProductPackageMrpNew() {
		return productPackageMrpNew;
	}

	public void setProductPackageMrpNew(String productPackageMrpNew) {
		this.productPackageMrpNew = productPackageMrpNew;
	}

	/**
	 * The list loaders fill this with the same unit_price text as setUnit_price.
	 */
	public String getProductPriceNew() {
		return productPriceNew;
	}

	public void setProductPriceNew(String productPriceNew) {
		this.productPriceNew = productPriceNew;
	}

	/**
	 * Both list loaders set this to true for every row they build.
	 */
	public boolean isAfterTime() {
		return afterTime;
	}

	public void setAfterTime(boolean afterTime) {
		this.afterTime = afterTime;
	}

	public boolean isAfterTimeNew() {
		return afterTimeNew;
	}

	public void setAfterTimeNew(boolean afterTimeNew) {
		this.afterTimeNew = afterTimeNew;
	}

	public boolean isInDateRange() {
		return inDateRange;
	}

	public void setInDateRange(boolean inDateRange) {
		this.inDateRange = inDateRange;
	}

	/**
	 * Returns "" until a loader stores the JSON "quantity" value.
	 */
	public String getMainQuantity() {
		return mainQuantity;
	}

	public void setMainQuantity(String mainQuantity) {
		this.mainQuantity = mainQuantity;
	}

	/**
	 * Reads one of the seven day flags; every day has the same flag, Plus, Minus and Count
	 * accessors.
	 */
	public boolean ismDay() {
		return mDay;
	}

	public void setmDay(boolean mDay) {
		this.mDay = mDay;
	}

	public boolean iswDay() {
		return wDay;
	}

	public void setwDay(boolean wDay) {
		this.wDay = wDay;
	}

	public boolean isfDay() {
		return fDay;
	}

	public void setfDay(boolean fDay) {
		this.fDay = fDay;
	}

	public boolean isSatDay() {
		return satDay;
	}

	public void setSatDay(boolean satDay) {
		this.satDay = satDay;
	}

	public String getsDayPlus() {
		return sDayPlus;
	}

	public void setsDayPlus(String sDayPlus) {
		this.sDayPlus = sDayPlus;
	}

	public String getsDayMinus() {
		return sDayMinus;
	}

	public void setsDayMinus(String sDayMinus) {
		this.sDayMinus = sDayMinus;
	}

	/**
	 * Starts as "0" like each other day's count, and is stored as text, not as a number.
	 */
	public String getsDayCount() {
		return sDayCount;
	}

	public void setsDayCount(String sDayCount) {
		this.sDayCount = sDayCount;
	}

	public String getmDayPlus() {
		return mDayPlus;
	}

	public void setmDayPlus(String mDayPlus) {
		this.mDayPlus = mDayPlus;
	}

	public String getmDayMinus() {
		return mDayMinus;
	}

	public void setmDayMinus(String mDayMinus) {
		this.mDayMinus = mDayMinus;
	}

	public String getmDayCount() {
		return mDayCount;
	}

	public void setmDayCount(String mDayCount) {
		this.mDayCount = mDayCount;
	}

	public String gettDayPlus() {
		return tDayPlus;
	}

	public void settDayPlus(String tDayPlus) {
		this.tDayPlus = tDayPlus;
	}

	public String gettDayMinus() {
		return tDayMinus;
	}

	public void settDayMinus(String tDayMinus) {
		this.tDayMinus = tDayMinus;
	}

	public String gettDayCount() {
		return tDayCount;
	}

	public void settDayCount(String tDayCount) {
		this.tDayCount = tDayCount;
	}

	public String getwDayPlus() {
		return wDayPlus;
	}

	public void setwDayPlus(String wDayPlus) {
		this.wDayPlus = wDayPlus;
	}

	public String getwDayMinus() {
		return wDayMinus;
	}

	public void setwDayMinus(String wDayMinus) {
		this.wDayMinus = wDayMinus;
	}

	public String getwDayCount() {
		return wDayCount;
	}

	public void setwDayCount(String wDayCount) {
		this.wDayCount = wDayCount;
	}

	public String getThDayPlus() {
		return thDayPlus;
	}

	public void setThDayPlus(String thDayPlus) {
		this.thDayPlus = thDayPlus;
	}

	public String getThDayMinus() {
		return thDayMinus;
	}

	public void setThDayMinus(String thDayMinus) {
		this.thDayMinus = thDayMinus;
	}

	public String getThDayCount() {
		return thDayCount;
	}

	public void setThDayCount(String thDayCount) {
		this.thDayCount = thDayCount;
	}

	public String getfDayPlus() {
		return fDayPlus;
	}

	public void setfDayPlus(String fDayPlus) {
		this.fDayPlus = fDayPlus;
	}

	public String getfDayMinus() {
		return fDayMinus;
	}

	public void setfDayMinus(String fDayMinus) {
		this.fDayMinus = fDayMinus;
	}

	public String getfDayCount() {
		return fDayCount;
	}

	public void setfDayCount(String fDayCount) {
		this.fDayCount = fDayCount;
	}

	public String getSatDayPlus() {
		return satDayPlus;
	}

	public void setSatDayPlus(String satDayPlus) {
		this.satDayPlus = satDayPlus;
	}

	public String getSatDayMinus() {
		return satDayMinus;
	}

	public void setSatDayMinus(String satDayMinus) {
		this.satDayMinus = satDayMinus;
	}

	public String getSatDayCount() {
		return satDayCount;
	}

	public void setSatDayCount(String satDayCount) {
		this.satDayCount = satDayCount;
	}

	/**
	 * Reads the s-day flag, which starts false.
	 */
	public boolean issDay() {

		return sDay;
	}

	public void setsDay(boolean sDay) {
		this.sDay = sDay;
	}

	public boolean istDay() {
		return tDay;
	}

	public void settDay(boolean tDay) {
		this.tDay = tDay;
	}

	public boolean isThDay() {
		return thDay;
	}

	public void setThDay(boolean thDay) {
		this.thDay = thDay;
	}

	/**
	 * Starts false.
	 */
	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	/**
	 * Returns 0 until set.
	 */
	public int getDialogAction() {
		return dialogAction;
	}

	public void setDialogAction(int dialogAction) {
		this.dialogAction = dialogAction;
	}

	/**
	 * The only boolean that starts true.
	 */
	public boolean isDialog() {
		return dialog;
	}

	public void setDialog(boolean dialog) {
		this.dialog = dialog;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * The list loaders fill it from the "unit_price" key.
	 */
	public String getUnit_price() {
		return unitPrice;
	}

	public void setUnit_price(String unitPrice) {
		this.unitPrice = unitPrice;
	}
}
