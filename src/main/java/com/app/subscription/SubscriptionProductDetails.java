/*
 * Mutable holder for one product entry. It carries catalogue fields, prices kept as text, plan
 * quantities, vendor data and seven day groups (s, m, t, w, th, f, sat), each a boolean flag with
 * minus, count and plus strings. Its methods are only one-line getters and setters that neither
 * validate nor convert, so callers parse numbers themselves. Field initializers run first, then
 * the constructor resets most fields, leaving every day count at "0", every flag false and most
 * text fields null. Some accessors use snake_case names over camelCase fields, and a few getter
 * pairs read the same field.
 */
package com.app.subscription;

public class SubscriptionProductDetails {
    String productName;
    String productId;
    String productDescription;
    String productImage;
    /**
     * Null until set, while productPackageMrp starts at "0" and productPriceNew at "". Code that
     * reads prices must handle all three empty forms.
     */
    String productPrice;
    String productPackageName;
    String productPackageMrp;
    String productPackageId;
    String productThumbs;
    /**
     * Reads productPriceNew, declared below. It returns "" until setProductPriceNew is called,
     * because the constructor does not assign it.
     */
    public String getProductPriceNew() {
        return productPriceNew;
    }
    String productSingleJson;
    /**
     * Fields with initializers that the constructor never names keep these starting values: "" for
     * the new price and MRP, the quantities, the remaining days and the unit price, and "0" for
     * the prepaid charge.
     */
    String productPackageMrpNew = "";
    String productPriceNew = "";
    String productQty = "";
    String planTotalQuantity = "";
    String planUsedQuantity = "";
    String remainingQuantity = "";
    String remainingDays = "";
    String unitPrice = "";
    /**
     * Stored as text. Its setter accepts any string, including null, without checking it is a
     * number.
     */
    String prepaidCharge = "0";

    /**
     * A boxed Boolean that the constructor sets to false. After setScroll(null), getScroll returns
     * null, and unboxing that value throws NullPointerException.
     */
    Boolean scroll;


    public String getProductQuantityCart() {
        return productQuantityCart;
    }

    /**
     * The constructor sets this to null, so getProductQuantityCart returns null until a quantity
     * is stored.
     */
    String productQuantityCart;
    boolean countProcessSwitch;

    /**
     * Field initializers have already run when this body executes, so these assignments override
     * them. For example, alternateDayCount, vendorName and vendorId are set to "" a second time.
     * subscriptionSetting is not named here and keeps Java's default null.
     */
    public SubscriptionProductDetails(){
        scroll = false;
        countProcessSwitch = false;
        productName = null;
        // Starts at "0", while productPrice below starts at null, so the two price fields have
        // different empty values.
        productPackageMrp = "0";
        categoryScreen = "";
        sDay = false;
        sDayMinus = null;
        sDayCount = "0";
        sDayPlus = null;
        mDay = false;
        mDayMinus = null;
        mDayCount = "0";
        mDayPlus = null;
        tDay = false;
        tDayMinus = null;
        tDayCount = "0";
        tDayPlus = null;
        wDay = false;
        wDayMinus = null;
        wDayCount = "0";
        wDayPlus = null;
        thDay = false;
        thDayMinus = null;
        thDayCount = "0";
        thDayPlus = null;
        fDay = false;
        fDayMinus = null;
        fDayCount = "0";
        fDayPlus = null;
        productCategoryName = null;
        startDate = null;
        endDate = null;
        subscriptionsType = null;
        timestamp = null;
        satDay = false;
        paused = false;
        satDayMinus = null;
        satDayCount = "0";
        satDayPlus = null;
        subscriptionId = null;
        weeklyCheckBox = false;
        alternateDayCheckBox = false;
        date = null;
        // Starts at "0", unlike alternateDayCount, which starts at "".
        alternateQuantity = "0";
        productSingleJson = null;
        productQuantityCart = null;
        productThumbs = null;
        productPrice = null;
        productPackageName = null;
        productPackageId = null;
        productImage = null;
        productId = null;
        productDescription = null;
        alternateDayCount = "";
        vendorName = "";
        vendorId ="";
        sunBcription = false;
        subscriptionArrowImage = false;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public void setProductDescription(String productDescription) {
        this.productDescription = productDescription;
    }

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

    public String getProductPackageMrp() {
        return productPackageMrp;
    }

    public void setProductPackageMrp(String productPackageMrp) {
        this.productPackageMrp = productPackageMrp;
    }

    public String getProductPackageId() {
        return productPackageId;
    }

    public void setProductPackageId(String productPackageId) {
        this.productPackageId = productPackageId;
    }

    public String getProductThumbs() {
        return productThumbs;
    }

    public void setProductThumbs(String productThumbs) {
        this.productThumbs = productThumbs;
    }

    public String getProductQty() {
        return productQty;
    }
    public Boolean getScroll() {
        return scroll;
    }

    public void setScroll(Boolean scroll) {
        this.scroll = scroll;
    }
    public void setProductQty(String productQty) {
        this.productQty = productQty;
    }

    /**
     * The snake_case accessor names map onto camelCase fields: getUnit_price and setUnit_price use
     * unitPrice. Renaming the field does not rename these methods, and renaming the methods does
     * not rename the field.
     */
    public String getUnit_price() {
        return unitPrice;
    }

    public void setUnit_price(String unit_price) {
        this.unitPrice = unit_price;
    }

    public String getProductPackageMrpNew() {
        return productPackageMrpNew;
    }

    public void setProductPackageMrpNew(String productPackageMrpNew) {
        this.productPackageMrpNew = productPackageMrpNew;
    }

    public String getPlan_total_quantity() {
        return planTotalQuantity;
    }

    public void setPlan_total_quantity(String plan_total_quantity) {
        this.planTotalQuantity = plan_total_quantity;
    }

    public String getPlan_used_quantity() {
        return planUsedQuantity;
    }

    public void setPlan_used_quantity(String plan_used_quantity) {
        this.planUsedQuantity = plan_used_quantity;
    }

    public String getRemaining_quantity() {
        return remainingQuantity;
    }

    public void setRemaining_quantity(String remaining_quantity) {
        this.remainingQuantity = remaining_quantity;
    }

    public String getRemaining_days() {
        return remainingDays;
    }

    public void setRemaining_days(String remaining_days) {
        this.remainingDays = remaining_days;
    }
    public String getPrepaid_charge() {
        return prepaidCharge;
    }

    public void setPrepaid_charge(String prepaid_charge) {
        this.prepaidCharge = prepaid_charge;
    }
    public void setProductPriceNew(String productPriceNew) {
        this.productPriceNew = productPriceNew;
    }

    public void setProductQuantityCart(String productQuantityCart) {
        this.productQuantityCart = productQuantityCart;
    }

    public boolean getCountProcessSwitch() {
        return countProcessSwitch;
    }

    /**
     * Reads the same field as getCountProcessSwitch, so the two getters cannot disagree.
     */
    public boolean isCountProcessSwitch() {
        return countProcessSwitch;
    }


    public void setCountProcessSwitch(boolean countProcessSwitch) {
        this.countProcessSwitch = countProcessSwitch;
    }

    /**
     * Returns false after construction. After setWeeklyCheckBox(null) it returns null, and
     * unboxing that value to boolean throws NullPointerException.
     */
    public Boolean getWeeklyCheckBox() {
        return weeklyCheckBox;
    }

    /**
     * These fields are declared after methods, but their initializers still run in textual order
     * before the constructor body.
     */
    Boolean weeklyCheckBox;
    Boolean alternateDayCheckBox;
    String date;
    String alternateQuantity;
    String alternateDayCount = "";
    String vendorName = "";
    String vendorId = "";
    /**
     * A primitive flag read by both getSunBcription and isSunBcription, false after construction.
     */
    boolean sunBcription;
    public String getProduct_category_name() {
        return productCategoryName;
    }

    public void setProduct_category_name(String product_category_name) {
        this.productCategoryName = product_category_name;
    }

    public String getStart_date() {
        return startDate;
    }

    public void setStart_date(String start_date) {
        this.startDate = start_date;
    }

    public Boolean getSubscriptionArrowImage() {
        return subscriptionArrowImage;
    }

    public void setSubscriptionArrowImage(Boolean subscriptionArrowImage) {
        this.subscriptionArrowImage = subscriptionArrowImage;
    }

    public String getVendor_name() {
        return vendorName;
    }

    public void setVendor_name(String vendor_name) {
        this.vendorName = vendor_name;
    }

    public String getVendor_id() {
        return vendorId;
    }

    public void setVendor_id(String vendor_id) {
        this.vendorId = vendor_id;
    }

    public boolean getSunBcription() {
        return sunBcription;
    }

    public void setSunBcription(boolean sunBcription) {
        this.sunBcription = sunBcription;
    }

    /**
     * Returns "" by default, distinct from getAlternateQuantity, which returns "0" by default.
     */
    public String getAlternateDayCount() {

        return alternateDayCount;
    }

    public void setAlternateDayCount(String alternateDayCount) {
        this.alternateDayCount = alternateDayCount;
    }

    public boolean isSunBcription() {
        return sunBcription;
    }

    public String getProductSingleJson() {
        return productSingleJson;
    }

    public String getCategoryScreen() {
        return categoryScreen;
    }
    public String getAlternateQuantity() {
        return alternateQuantity;
    }
    public void setAlternateQuantity(String alternateQuantity) {
        this.alternateQuantity = alternateQuantity;
    }

    public void setProductSingleJson(String productSingleJson) {
        this.productSingleJson = productSingleJson;
    }

    public void setCategoryScreen(String categoryScreen) {
        this.categoryScreen = categoryScreen;
    }

    /**
     * Stores the text as given, with no format check. The constructor leaves it null.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public void setAlternateDayCheckBox(Boolean alternateDayCheckBox) {
        this.alternateDayCheckBox = alternateDayCheckBox;
    }

    /**
     * Same rule as the weekly flag: false after construction, and null only if null is set.
     */
    public Boolean getAlternateDayCheckBox() {
        return alternateDayCheckBox;
    }

    public void setWeeklyCheckBox(Boolean weeklyCheckBox) {
        this.weeklyCheckBox = weeklyCheckBox;
    }

    /**
     * Each day group holds a flag, minus, count and plus. After construction the counts are "0",
     * minus and plus are null, and the flags are false. Counts are strings, so any arithmetic on
     * them needs parsing.
     */
    boolean sDay;
    String sDayMinus;
    String sDayCount;
    String sDayPlus;
    boolean mDay;
    String mDayMinus;
    String mDayCount;
    String mDayPlus;
    boolean tDay;
    String tDayMinus;
    String tDayCount;
    String tDayPlus;
    boolean wDay;
    String wDayMinus;
    String wDayCount;
    String wDayPlus;
    boolean thDay;
    String thDayMinus;
    String thDayCount;
    String thDayPlus;
    boolean fDay;
    String fDayMinus;
    String fDayCount;
    String fDayPlus;

    /**
     * The category name, the start and end dates, the subscriptions type and the timestamp are all
     * null after construction.
     */
    String productCategoryName;
    String startDate;
    String endDate;
    String subscriptionsType;
    String timestamp;
    boolean satDay;
    /**
     * Read by both isIs_paused and is_paused, and false after construction.
     */
    boolean paused;
    String satDayMinus;
    String satDayCount;
    String satDayPlus;
    String subscriptionId;
    /**
     * Not assigned by the constructor, so getSubscriptionSetting returns null until the setter
     * runs.
     */
    String subscriptionSetting;
    String categoryScreen;

    /**
     * A boxed flag set to false by the constructor. Passing null to its setter makes the getter
     * return null.
     */
    Boolean subscriptionArrowImage;

    public String getSubscription_id() {
        return subscriptionId;
    }

    public void setSubscription_id(String subscription_id) {
        this.subscriptionId = subscription_id;
    }

    /**
     * Same field as is_paused, so either name gives the same value.
     */
    public boolean isIs_paused() {
        return paused;
    }

    public void setIs_paused(boolean is_paused) {
        this.paused = is_paused;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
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

    public boolean isSatDay() {
        return satDay;
    }

    public void setSatDay(boolean satDay) {
        this.satDay = satDay;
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

    public String getSubscriptions_type() {
        return subscriptionsType;
    }

    public void setSubscriptions_type(String subscriptions_type) {
        this.subscriptionsType = subscriptions_type;
    }

    /**
     * Returns null until setSubscriptionSetting stores a value.
     */
    public String getSubscriptionSetting() {
        return subscriptionSetting;

    }

    public String getEnd_date() {
        return endDate;
    }

    public void setEnd_date(String end_date) {
        this.endDate = end_date;
    }

    public void setSubscriptionSetting(String subscriptionSetting) {
        this.subscriptionSetting = subscriptionSetting;
    }

    /**
     * Accessors for the s, m, t, w and f groups keep the field's lower-case first letter, as in
     * issDay, setsDay and getsDayCount. The th and sat groups use an upper-case letter, as in
     * isThDay and getSatDayCount.
     */
    public boolean issDay() {
        return sDay;
    }

    public boolean isThDay() {
        return thDay;
    }

    public void setThDay(boolean thDay) {
        this.thDay = thDay;
    }

    public void setsDay(boolean sDay) {
        this.sDay = sDay;
    }

    public boolean is_paused() {
        return paused;
    }

    public void setThDayMinus(String thDayMinus) {
        this.thDayMinus = thDayMinus;
    }

    public boolean ismDay() {
        return mDay;
    }

    public String getThDayCount() {
        return thDayCount;
    }

    public void setmDay(boolean mDay) {
        this.mDay = mDay;
    }

    public void setThDayCount(String thDayCount) {
        this.thDayCount = thDayCount;
    }

    public boolean istDay() {
        return tDay;
    }

    public void settDay(boolean tDay) {
        this.tDay = tDay;
    }

    public String getThDayPlus() {
        return thDayPlus;
    }

    public void setThDayPlus(String thDayPlus) {
        this.thDayPlus = thDayPlus;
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

    public String getsDayMinus() {
        return sDayMinus;
    }

    public void setsDayMinus(String sDayMinus) {
        this.sDayMinus = sDayMinus;
    }

    /**
     * Returns "0" after construction, like every other day count.
     */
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

    /**
     * Returns null after construction, like every other minus and plus value.
     */
    public String getThDayMinus() {
        return thDayMinus;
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

    /**
     * Stores the value as given. Plus values, like minus values, start as null and are never
     * filled in by the constructor.
     */
    public void setfDayPlus(String fDayPlus) {
        this.fDayPlus = fDayPlus;
    }
}
