/*
 * Holds the state of one checkout or cart row as plain fields with getters and setters, and does
 * nothing beyond storing values. The fields cover product identity and package data, several price
 * strings, per-weekday subscription state, weekly and alternate-day choices, a date, a brand name
 * and a JSON text. The adapter's getView reads only getDate and getProductName. The day counts,
 * alternateQuantity and prepaid_charge are strings that start as "0", so callers compare or parse
 * them as text.
 */
package com.app.checkoutcart;

public class CheckOutDetails
{
    /**
     * The two New price strings start empty rather than null, so they can be read as text before
     * any setter runs; productPackageMrp and most other product strings start null.
     */
    String productPriceNew = "";
    String productPackageMrpNew = "";
    /**
     * Starts as the text "0", so a caller that parses it as a number gets zero until it is set.
     */
    String prepaid_charge = "0";
    String productName = null;
    boolean backgroundColorDate = false;

    String productPackageMrp = null;
    /**
     * Starts empty, not null.
     */
    String categoryScreen ="";

    /**
     * Each weekday from sDay to satDay has the same four fields: a primitive flag that starts
     * false, Minus and Plus strings that start null, and a Count string that starts as "0".
     */
    boolean sDay = false;
    String sDayMinus = null;
    String sDayCount = "0";
    String sDayPlus = null;


    boolean mDay = false;
    String mDayMinus = null;
    String mDayCount = "0";
    String mDayPlus = null;

    boolean tDay = false;
    String tDayMinus = null;
    String tDayCount = "0";
    String tDayPlus = null;


    boolean wDay = false;
    String wDayMinus = null;
    String wDayCount = "0";
    String wDayPlus = null;

    boolean thDay = false;
    String thDayMinus = null;
    String thDayCount = "0";
    String thDayPlus = null;

    boolean fDay = false;
    String fDayMinus = null;
    String fDayCount = "0";
    String fDayPlus = null;

    boolean satDay = false;
    String satDayMinus = null;
    String satDayCount = "0";
    String satDayPlus = null;

    /**
     * Boolean wrappers, not primitives: weeklyCheckBox starts true and alternateDayCheckBox false,
     * but the setters accept null, and a caller unboxing a null value gets a NullPointerException.
     */
    Boolean weeklyCheckBox = true;
    Boolean alternateDayCheckBox = false;
    /**
     * Starts null; the adapter's getView calls isEmpty on it, so it must be set before the row is
     * shown, and an empty string hides the date.
     */
    String date = null;
    String brand_name = null;

    /**
     * Three more Boolean wrapper flags, all false at first and nullable through their setters,
     * like the two above.
     */
    Boolean subscriptionCheckBox = false;
    Boolean subscriptionArrowImage = false;
    Boolean subscriptionLayoutVisiblity = false;

    /**
     * Primitive flag with two getters, isSunBcription and getSunBcription, which return the same
     * value.
     */
    boolean sunBcription=false;

    /**
     * Starts at "0", like the day counts.
     */
    String alternateQuantity = "0";

    /**
     * Raw JSON text kept as a string; nothing in this class parses or checks it.
     */
    String productSingleJson= null;

    public String getAlternateQuantity() {
        return alternateQuantity;
    }

    public void setAlternateQuantity(String alternateQuantity) {
        this.alternateQuantity = alternateQuantity;
    }

    public void setProductSingleJson(String productSingleJson)
    {
        this.productSingleJson = productSingleJson;
    }

    public String getProductSingleJson()
    {
        return productSingleJson;
    }

    public Boolean getAlternateDayCheckBox() {
        return alternateDayCheckBox;
    }

    public void setAlternateDayCheckBox(Boolean alternateDayCheckBox) {
        this.alternateDayCheckBox = alternateDayCheckBox;
    }

    public String getPrepaid_charge() {
        return prepaid_charge;
    }

    public void setPrepaid_charge(String prepaid_charge) {
        this.prepaid_charge = prepaid_charge;
    }

    public boolean isSunBcription() {
        return sunBcription;
    }

    public boolean getSunBcription() {
        return sunBcription;
    }

    public void setSunBcription(boolean sunBcription) {
        this.sunBcription = sunBcription;
    }

    public Boolean getSubscriptionLayoutVisiblity() {
        return subscriptionLayoutVisiblity;
    }

    public void setSubscriptionLayoutVisiblity(Boolean subscriptionLayoutVisiblity) {
        this.subscriptionLayoutVisiblity = subscriptionLayoutVisiblity;
    }

    public Boolean getSubscriptionArrowImage() {
        return subscriptionArrowImage;
    }

    public void setSubscriptionArrowImage(Boolean subscriptionArrowImage) {
        this.subscriptionArrowImage = subscriptionArrowImage;
    }

    public Boolean getSubscriptionCheckBox() {
        return subscriptionCheckBox;
    }

    public void setSubscriptionCheckBox(Boolean subscriptionCheckBox) {
        this.subscriptionCheckBox = subscriptionCheckBox;
    }

    public Boolean getWeeklyCheckBox() {
        return weeklyCheckBox;
    }

    public void setWeeklyCheckBox(Boolean weeklyCheckBox) {
        this.weeklyCheckBox = weeklyCheckBox;
    }

    public String getCategoryScreen() {
        return categoryScreen;
    }

    public void setCategoryScreen(String categoryScreen) {
        this.categoryScreen = categoryScreen;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }

    public boolean isBackgroundColorDate() {
        return backgroundColorDate;
    }

    public void setBackgroundColorDate(boolean backgroundColorDate) {
        this.backgroundColorDate = backgroundColorDate;
    }


    /**
     * Starts null; read and written through getProductThumbs and setProductThumbs at the end of
     * the class.
     */
    String productThumbs = null ;

    public String getProductQuantityCart() {
        return productQuantityCart;
    }

    public void setProductQuantityCart(String productQuantityCart) {
        this.productQuantityCart = productQuantityCart;
    }

    /**
     * These product fields have no initializer, so they start null; unlike the day counts,
     * productQuantityCart has no "0" default.
     */
    String productPrice;
    String productPackageName;
    String productPackageId;
    String productQuantityCart;
    String productImage;
    String productId;
    String productDescription;

    /**
     * Accessors for the seven weekday groups follow one pattern. Sunday through Wednesday and
     * Friday keep the lower-case field prefix in names such as getsDayMinus and settDayCount,
     * while Thursday and Saturday capitalize it, as in getThDayCount.
     */
    public String getsDayMinus() {
        return sDayMinus;
    }

    public void setsDayMinus(String sDayMinus) {
        this.sDayMinus = sDayMinus;
    }

    public String getsDayCount() {
        return sDayCount;
    }

    public void setsDayCount(String sDayCount) {
        this.sDayCount = sDayCount;
    }

    public String getsDayPlus() {
        return sDayPlus;
    }

    public void setsDayPlus(String sDayPlus) {
        this.sDayPlus = sDayPlus;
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

    public String getmDayPlus() {
        return mDayPlus;
    }

    public void setmDayPlus(String mDayPlus) {
        this.mDayPlus = mDayPlus;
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

    public String gettDayPlus() {
        return tDayPlus;
    }

    public void settDayPlus(String tDayPlus) {
        this.tDayPlus = tDayPlus;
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

    public String getwDayPlus() {
        return wDayPlus;
    }

    public void setwDayPlus(String wDayPlus) {
        this.wDayPlus = wDayPlus;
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

    public String getThDayPlus() {
        return thDayPlus;
    }

    public void setThDayPlus(String thDayPlus) {
        this.thDayPlus = thDayPlus;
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

    public String getfDayPlus() {
        return fDayPlus;
    }

    public void setfDayPlus(String fDayPlus) {
        this.fDayPlus = fDayPlus;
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

    public String getSatDayPlus() {
        return satDayPlus;
    }

    public void setSatDayPlus(String satDayPlus) {
        this.satDayPlus = satDayPlus;
    }

    /**
     * The day flag getters use the is prefix and return primitives, so they never return null.
     */
    public boolean issDay() {
        return sDay;
    }

    public void setsDay(boolean sDay) {
        this.sDay = sDay;
    }

    public boolean ismDay() {
        return mDay;
    }

    public void setmDay(boolean mDay) {
        this.mDay = mDay;
    }

    public boolean istDay() {
        return tDay;
    }

    public void settDay(boolean tDay) {
        this.tDay = tDay;
    }

    public boolean iswDay() {
        return wDay;
    }

    public void setwDay(boolean wDay) {
        this.wDay = wDay;
    }

    public boolean isThDay() {
        return thDay;
    }

    public void setThDay(boolean thDay) {
        this.thDay = thDay;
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


    public String getProductDescription() {
        return productDescription;
    }

    public void setProductDescription(String productDescription) {
        this.productDescription = productDescription;
    }

    /**
     * Returns the stored value as is, null included.
     */
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductPriceNew() {
        return productPriceNew;
    }

    public void setProductPriceNew(String productPriceNew) {
        this.productPriceNew = productPriceNew;
    }

    public String getProductPackageMrpNew() {
        return productPackageMrpNew;
    }

    public void setProductPackageMrpNew(String productPackageMrpNew) {
        this.productPackageMrpNew = productPackageMrpNew;
    }

    public String getProductImage()
    {
        return productImage;
    }

    public void setProductImage(String productImage)
    {
        this.productImage = productImage;
    }
    public String getProductPackageId()
    {
        return productPackageId;
    }

    public void setProductPackageId(String productPackageId)
    {
        this.productPackageId = productPackageId;
    }

    public String getProductPackageMrp() {
        return productPackageMrp;
    }

    public void setProductPackageMrp(String productPackageMrp) {
        this.productPackageMrp = productPackageMrp;
    }

    /**
     * Read by the adapter's getView to fill the row's name text.
     */
    public String getProductName()
    {
        return productName;
    }

    public void setProductName(String productName)
    {
        this.productName = productName;
    }

    public String getProductPrice()
    {
        return productPrice;
    }

    public void setProductPrice(String productPrice)
    {
        this.productPrice = productPrice;
    }

    public String getProductPackageName()
    {
        return productPackageName;
    }

    public void setProductPackageName(String productPackageName)
    {
        this.productPackageName = productPackageName;
    }


    public String getProductThumbs()
    {
        return productThumbs;
    }

    public void setProductThumbs(String productThumbs)
    {
        this.productThumbs = productThumbs;
    }

}
