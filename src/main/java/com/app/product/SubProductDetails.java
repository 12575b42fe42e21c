/*
 * Holds the state of one product row: values AddData copies from the server JSON, prices adjusted
 * for the prepaid charge, cart quantity and per-weekday subscription counts. Almost every value is
 * kept as a String and no setter validates or converts, so numbers arrive as text such as "105.0"
 * or "0". Fields keep their declared defaults until a setter runs. ProductsFragment.AddData sets
 * most of them, but it leaves the per-day booleans, the Minus and Plus strings,
 * subscriptionArrowImage and categoryScreen at their defaults.
 */
package com.app.product;

/**
 * Defines no equals or hashCode, so two rows for the same product compare by identity, for example
 * in ArrayList.contains.
 */
public class SubProductDetails {
    /**
     * Price shown to the user. AddData stores the server price plus prepaid_charge, so "100" and
     * "5" give "105.0", while productPriceNew keeps the unadjusted "100".
     */
    String productPrice = "";
    String productName = null;
    String productDescription = null;
    String productId = null;
    String productImage = null;
    String productPackageId = null;
    String productPackageName = null;
    /**
     * MRP plus prepaid_charge, built the same way as productPrice; productPackageMrpNew keeps the
     * server value.
     */
    String productPackageMrp = "";
    String productPackageMrpNew = "";
    String productThumbs = null;
    String productPriceNew = "";
    /**
     * Holds only the last attribute_name seen in the first attribute entry, not a list.
     */
    String productDetailData="";
    /**
     * Cart quantity as text; AddData writes the cart count, or "0" when the product is not in the
     * cart.
     */
    String productQuantityCart=null;
    /**
     * Complete JSON text of the product element as received, before the prepaid charge is added.
     */
    String productSingleJson=null;
    /**
     * Either the subscription_setting object's JSON text or the literal string "null"; it is Java
     * null only until AddData sets it.
     */
    String subscriptionSetting;
    /**
     * Text defaults of "0"; AddData overwrites both with the server's prepaid_charge and
     * postpaid_charge strings.
     */
    String prepaidCharge="0";
    String postpaidCharge="0";

    /**
     * An empty string, not null, after AddData when the product has no to_be_consumed_in key; it
     * is read through getQauntity.
     */
    String quantity=null;
    String productConsumedType=null;
    Boolean subscriptionCheckBox=false;
    String toBeConsumed=null;
    Boolean subscriptionArrowImage=false;
    /**
     * Kept apart from productPackageId, though AddData gives both the same package id; only
     * setProduct_package_id and getProduct_package_id touch this field.
     */
    String productPackageRef=null;
    Boolean subscriptionLayoutVisiblity=false;
    /**
     * True when ProductTabsDefault lists this product and package as subscribed. It differs from
     * sunBcription, which comes from the cart's subscription JSON.
     */
    private boolean subscription = false;
    /**
     * Taken from ProductTabsDefault's subscription date list at the package id's index; stays null
     * for rows not found there.
     */
    private String start_date = null;
    /**
     * Copied from ProductsFragment's static category name when the row is built.
     */
    String categoryName=null;
    /**
     * alternate_quantity from the cart subscription JSON, kept as text.
     */
    String alternateQuantity="0";
    /**
     * requested_status of an object-valued sample; false for plain products.
     */
    private boolean requested_status = false;
    /**
     * Holds "product" or "sample", as assigned by AddData.
     */
    String product_type="";
    /**
     * 0.0 unless the product has an object-valued sample, in which case it holds that sample's
     * product_price.
     */
    double product_price_sample=0.0;
    /**
     * The sample's own package id; empty for plain products.
     */
    String product_package_id_sample="";
    String vendor_id="";
    /**
     * hub_display_name when present, otherwise vendor_name.
     */
    String vendor_name="";
    String vendor_product_price_id="";
    /**
     * JSON text of the product_attributes array.
     */
    String product_attributes="";
    String categoryScreen = "";

    /**
     * Each weekday has a flag, a count and Minus and Plus strings. The counts default to "0", and
     * AddData fills only the counts, from the sDay to satDay keys of the cart subscription JSON.
     */
    private boolean sDay = false;
    private String sDayCount = "0";
    private String sDayMinus = null;
    private String sDayPlus = null;
    private boolean mDay = false;
    private String mDayCount = "0";
    private String mDayMinus = null;
    private String mDayPlus = null;
    private boolean tDay = false;
    private String tDayCount = "0";
    private String tDayMinus = null;
    private String tDayPlus = null;
    private boolean wDay = false;
    private String wDayCount = "0";
    private String wDayMinus = null;
    private String wDayPlus = null;
    private boolean thDay = false;
    private String thDayCount = "0";
    private String thDayMinus = null;
    private String thDayPlus = null;
    private boolean fDay = false;
    private String fDayCount = "0";
    private String fDayMinus = null;
    private String fDayPlus = null;
    private boolean satDay = false;
    private String satDayCount = "0";
    private String satDayMinus = null;
    private String satDayPlus = null;
    /**
     * Boxed, so if null is passed to the setter, any caller that unboxes the getter's result
     * throws NullPointerException. AddData sets it from the cart JSON's weekly flag; otherwise it
     * stays true.
     */
    private Boolean weeklyCheckBox = true;
    /**
     * Defaults to false; AddData sets it from the cart JSON's alternate flag.
     */
    private Boolean alternateDayCheckBox = false;

    /**
     * The cart JSON's subscription flag; getSunBcription and isSunBcription both return it.
     */
    private boolean sunBcription = false;
    /**
     * Text in dd/MM/yyyy form: tomorrow by default in AddData, or the cart subscription JSON's
     * date.
     */
    private String date = null;

    String brand_name = null;

    public Boolean getAlternateDayCheckBox() { return this.alternateDayCheckBox; }

    public String getAlternateQuantity() { return this.alternateQuantity; }

    public String getBrand_name() { return this.brand_name; }

    public String getCategoryName() { return this.categoryName; }

    public String getCategoryScreen() { return this.categoryScreen; }

    public String getDate() { return this.date; }

    public String getPostpaid_charge() { return this.postpaidCharge; }

    public String getPrepaid_charge() { return this.prepaidCharge; }

    public String getProductConsumedType() { return this.productConsumedType; }

    public String getProductDescription() { return this.productDescription; }

    public String getProductDetailData() { return this.productDetailData; }

    public String getProductId() { return this.productId; }

    public String getProductImage() { return this.productImage; }

    public String getProductName() { return this.productName; }

    public String getProductPackageId() { return this.productPackageId; }

    public String getProductPackageMrp() { return this.productPackageMrp; }

    public String getProductPackageMrpNew() { return this.productPackageMrpNew; }

    public String getProductPackageName() { return this.productPackageName; }

    /**
     * Returns the charge-adjusted price; getProductPriceNew returns the server value.
     */
    public String getProductPrice() { return this.productPrice; }

    public String getProductPriceNew() { return this.productPriceNew; }

    public String getProductQuantityCart() { return this.productQuantityCart; }

    public String getProductSingleJson() { return this.productSingleJson; }

    public String getProductThumbs() { return this.productThumbs; }

    public String getProduct_attributes() { return this.product_attributes; }

    /**
     * Reads productPackageRef, not productPackageId; the two match only because AddData sets both
     * from the same value.
     */
    public String getProduct_package_id() { return this.productPackageRef; }

    public String getProduct_package_id_sample() { return this.product_package_id_sample; }

    public double getProduct_price_sample() { return this.product_price_sample; }

    public String getProduct_type() { return this.product_type; }

    /**
     * Returns the quantity paired with to_be_consumed_in, or an empty string when that key was
     * absent.
     */
    public String getQauntity() { return this.quantity; }

    public String getSatDayCount() { return this.satDayCount; }

    public String getSatDayMinus() { return this.satDayMinus; }

    public String getSatDayPlus() { return this.satDayPlus; }

    public String getStart_date() { return this.start_date; }

    public Boolean getSubscriptionArrowImage() { return this.subscriptionArrowImage; }

    public Boolean getSubscriptionCheckBox() { return this.subscriptionCheckBox; }

    public Boolean getSubscriptionLayoutVisiblity(){ return this.subscriptionLayoutVisiblity; }

    /**
     * Compare the result with the string "null", not Java null, to detect a missing or non-object
     * setting.
     */
    public String getSubscriptionSetting() { return this.subscriptionSetting; }

    /**
     * Same field as isSunBcription.
     */
    public boolean getSunBcription() { return this.sunBcription; }

    public String getThDayCount() { return this.thDayCount; }

    public String getThDayMinus() { return this.thDayMinus; }

    public String getThDayPlus() { return this.thDayPlus; }

    public String getTo_be_consumed() { return this.toBeConsumed; }

    public String getVendor_id() { return this.vendor_id; }

    public String getVendor_name() { return this.vendor_name; }

    public String getVendor_product_price_id() { return this.vendor_product_price_id; }

    public Boolean getWeeklyCheckBox() { return this.weeklyCheckBox; }

    public String getfDayCount() { return this.fDayCount; }

    public String getfDayMinus() { return this.fDayMinus; }

    public String getfDayPlus() { return this.fDayPlus; }

    public String getmDayCount() { return this.mDayCount; }

    public String getmDayMinus() { return this.mDayMinus; }

    public String getmDayPlus() { return this.mDayPlus; }

    public String getsDayCount() { return this.sDayCount; }

    public String getsDayMinus() { return this.sDayMinus; }

    public String getsDayPlus() { return this.sDayPlus; }

    public String gettDayCount() { return this.tDayCount; }

    public String gettDayMinus() { return this.tDayMinus; }

    public String gettDayPlus() { return this.tDayPlus; }

    public String getwDayCount() { return this.wDayCount; }

    public String getwDayMinus() { return this.wDayMinus; }

    public String getwDayPlus() { return this.wDayPlus; }

    public boolean isRequested_status() { return this.requested_status; }

    public boolean isSatDay() { return this.satDay; }

    public boolean isSubscription() { return this.subscription; }

    public boolean isSunBcription() { return this.sunBcription; }

    public boolean isThDay() { return this.thDay; }

    public boolean isfDay() { return this.fDay; }

    public boolean ismDay() { return this.mDay; }

    public boolean issDay() { return this.sDay; }

    public boolean istDay() { return this.tDay; }

    public boolean iswDay() { return this.wDay; }

    public void setAlternateDayCheckBox(Boolean alternateDayCheckBox) { this.alternateDayCheckBox = alternateDayCheckBox; }

    public void setAlternateQuantity(String alternateQuantity) { this.alternateQuantity = alternateQuantity; }

    public void setBrand_name(String brand_name) { this.brand_name = brand_name; }

    public void setCategoryName(String categoryName){
        this.categoryName = categoryName;
    }

    public void setCategoryScreen(String categoryScreen){
        this.categoryScreen = categoryScreen;
    }

    public void setDate(String date) { this.date = date; }

    public void setPostpaid_charge(String postpaid_charge) { this.postpaidCharge= postpaid_charge; }

    public void setPrepaid_charge(String prepaid_charge) { this.prepaidCharge= prepaid_charge; }

    public void setProductConsumedType(String productConsumedType){
        this.productConsumedType = productConsumedType;
    }

    public void setProductDescription(String productDescription){
        this.productDescription = productDescription;
    }

    public void setProductDetailData(String productDetailData){
        this.productDetailData = productDetailData;
    }

    public void setProductId(String productId){
        this.productId = productId;
    }

    public void setProductImage(String productImage){
        this.productImage = productImage;
    }

    public void setProductName(String productName){
        this.productName = productName;
    }

    public void setProductPackageId(String productPackageId){
        this.productPackageId = productPackageId;
    }

    public void setProductPackageMrp(String productPackageMrp){
        this.productPackageMrp = productPackageMrp;
    }

    public void setProductPackageMrpNew(String productPackageMrpNew){
        this.productPackageMrpNew = productPackageMrpNew;
    }

    public void setProductPackageName(String productPackageName){
        this.productPackageName = productPackageName;
    }

    public void setProductPrice(String productPrice){
        this.productPrice = productPrice;
    }

    public void setProductPriceNew(String productPriceNew){
        this.productPriceNew = productPriceNew;
    }

    public void setProductQuantityCart(String productQuantityCart){
        this.productQuantityCart = productQuantityCart;
    }

    public void setProductSingleJson(String productSingleJson){
        this.productSingleJson = productSingleJson;
    }

    public void setProductThumbs(String productThumbs){
        this.productThumbs = productThumbs;
    }

    public void setProduct_attributes(String product_attributes) { this.product_attributes= product_attributes; }

    /**
     * Writes productPackageRef; setProductPackageId writes the other package field.
     */
    public void setProduct_package_id(String productPackageRef) { this.productPackageRef = productPackageRef; }

    public void setProduct_package_id_sample(String product_package_id_sample) { this.product_package_id_sample= product_package_id_sample; }

    public void setProduct_price_sample(double product_price_sample) { this.product_price_sample= product_price_sample; }

    public void setProduct_type(String product_type) { this.product_type= product_type; }

    public void setQauntity(String quantity){
        this.quantity = quantity;
    }

    public void setRequested_status(boolean requested_status) { this.requested_status = requested_status; }

    public void setSatDay(boolean satDay) { this.satDay = satDay; }

    public void setSatDayCount(String satDayCount) { this.satDayCount = satDayCount; }

    public void setSatDayMinus(String satDayMinus) { this.satDayMinus = satDayMinus; }

    public void setSatDayPlus(String satDayPlus) { this.satDayPlus = satDayPlus; }

    public void setStart_date(String start_date) { this.start_date = start_date; }

    public void setSubscription(boolean subscription) { this.subscription = subscription; }

    public void setSubscriptionArrowImage(Boolean subscriptionArrowImage) { this.subscriptionArrowImage = subscriptionArrowImage; }

    public void setSubscriptionCheckBox(Boolean subscriptionCheckBox){
        this.subscriptionCheckBox = subscriptionCheckBox;
    }

    public void setSubscriptionLayoutVisiblity(Boolean subscriptionLayoutVisiblity){
        this.subscriptionLayoutVisiblity = subscriptionLayoutVisiblity;
    }

    public void setSubscriptionSetting(String subscriptionSetting) { this.subscriptionSetting = subscriptionSetting; }

    public void setSunBcription(boolean sunBcription) { this.sunBcription = sunBcription; }

    public void setThDay(boolean thDay) { this.thDay = thDay; }

    public void setThDayCount(String thDayCount) { this.thDayCount = thDayCount; }

    public void setThDayMinus(String thDayMinus) { this.thDayMinus = thDayMinus; }

    public void setThDayPlus(String thDayPlus) { this.thDayPlus = thDayPlus; }

    public void setTo_be_consumed(String toBeConsumed){
        this.toBeConsumed = toBeConsumed;
    }

    public void setVendor_id(String vendor_id) { this.vendor_id= vendor_id; }

    public void setVendor_name(String vendor_name) { this.vendor_name= vendor_name; }

    public void setVendor_product_price_id(String vendor_product_price_id) { this.vendor_product_price_id= vendor_product_price_id; }

    /**
     * Accepts null, which later unboxing of getWeeklyCheckBox turns into a NullPointerException.
     */
    public void setWeeklyCheckBox(Boolean weeklyCheckBox) { this.weeklyCheckBox = weeklyCheckBox; }

    public void setfDay(boolean fDay) { this.fDay = fDay; }

    public void setfDayCount(String fDayCount) { this.fDayCount = fDayCount; }

    public void setfDayMinus(String fDayMinus) { this.fDayMinus = fDayMinus; }

    public void setfDayPlus(String fDayPlus) { this.fDayPlus = fDayPlus; }

    public void setmDay(boolean mDay) { this.mDay = mDay; }

    public void setmDayCount(String mDayCount) { this.mDayCount = mDayCount; }

    public void setmDayMinus(String mDayMinus) { this.mDayMinus = mDayMinus; }

    public void setmDayPlus(String mDayPlus) { this.mDayPlus = mDayPlus; }

    /**
     * Setting a day flag does not change that day's count; the flag and the count are independent
     * fields.
     */
    public void setsDay(boolean sDay) { this.sDay = sDay; }

    public void setsDayCount(String sDayCount) { this.sDayCount = sDayCount; }

    public void setsDayMinus(String sDayMinus) { this.sDayMinus = sDayMinus; }

    public void setsDayPlus(String sDayPlus) { this.sDayPlus = sDayPlus; }

    public void settDay(boolean tDay) { this.tDay = tDay; }

    public void settDayCount(String tDayCount) { this.tDayCount = tDayCount; }

    public void settDayMinus(String tDayMinus) { this.tDayMinus = tDayMinus; }

    public void settDayPlus(String tDayPlus) { this.tDayPlus = tDayPlus; }

    public void setwDay(boolean wDay) { this.wDay = wDay; }

    public void setwDayCount(String wDayCount) { this.wDayCount = wDayCount; }

    public void setwDayMinus(String wDayMinus) { this.wDayMinus = wDayMinus; }

    public void setwDayPlus(String wDayPlus) { this.wDayPlus = wDayPlus; }
}
