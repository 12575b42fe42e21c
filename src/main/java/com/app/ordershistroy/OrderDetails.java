/*
 * Mutable record for one order, filled by the history screen from the server's JSON and read by
 * the list adapter. Every field starts null except orderStatusShowText, which starts at 0. Setters
 * store values exactly as given with no checks, and getters return them unchanged. Accessor names
 * use underscore forms that differ from the camelCase fields, so pair them by the field each one
 * touches. Amounts, prices and quantities are kept as strings, so any arithmetic needs parsing by
 * the caller.
 */
package com.app.ordershistroy;

public class OrderDetails {

	/**
	 * Fields have package access, so other classes in this package can read or write them directly
	 * without the accessors.
	 */
	String orderId = null;
	/**
	 * Selects the list header drawn above this row. The adapter acts on 0, 1 and 2 only, and the
	 * default 0 means no header.
	 */
	int orderStatusShowText = 0;
	/**
	 * The history screen fills only the id, type, status, amount, delivery date, quantity, brand
	 * name, package name and thumbs, vendor id and name, and the raw JSON. Every other field stays
	 * null unless some other caller sets it.
	 */
	String orderType = null,
			timestamp = null,
			quantity = null,
			unitPrice = null,
			totalPrice = null,
			productId = null,
			productCategoryId = null,
			productSubCategory = null,
			productName = null,
			productDescription = null,
			productAlias = null,
			brandId = null,
			brandName = null,
			productThumbs = null,
			productPackageId = null,
			productPackageName = null,
			productPackageMrp = null,
			productPackagePrice = null,
			discountedPrice = null,
			productPackagesThumbs = null,
			shipingAmount = null,
			orderStatus = null,
			orderAmount = null,
			deliveryDate = null,
			orderSlots = null,
			couponCode = null,
			customerRegion = null,
			customerLocation = null,
			customerAddressHouse = null,
			customerPhnNumber = null,
			customerName = null,
			vendorId = null,
			vendorName = null,
			orderSingleJson = null;


	
	public String getBrand_id() {
		return brandId;
	}
	public String getBrand_name() {
		return brandName;
	}
	public String getCoupon_code() {
		return couponCode;
	}
	public String getCustomer_Region() {
		return customerRegion;
	}
	public String getCustomer_address_house() {
		return customerAddressHouse;
	}
	public String getCustomer_location() {
		return customerLocation;
	}
	public String getCustomer_name() {
		return customerName;
	}
	public String getCustomer_phn_number() {
		return customerPhnNumber;
	}
	/**
	 * Expected in yyyy-MM-dd form, since both the adapter and the history screen parse it with
	 * that pattern.
	 */
	public String getDelivery_date() {
		return deliveryDate;
	}
	public String getDiscounted_price() {
		return discountedPrice;
	}
	/**
	 * The full JSON text of the order. It is passed on as an intent extra to the single-order and
	 * invoice screens, which work from it rather than from the other fields.
	 */
	public String getOrderSingleJson() {
		return orderSingleJson;
	}
	/**
	 * When set by the history screen this is never null, because a JSON null amount is replaced by
	 * "0".
	 */
	public String getOrder_amount() {
		return orderAmount;
	}
	public String getOrder_id() {
		return orderId;
	}
	public String getOrder_slots() {
		return orderSlots;
	}
	/**
	 * The adapter calls string methods on this while binding a row, so it must be non-null by
	 * then.
	 */
	public String getOrder_status() {
		return orderStatus;
	}
	/**
	 * Read by the adapter to decide between no header, New Orders and Past Orders.
	 */
	public int getOrder_status_show_text() {
		return orderStatusShowText;
	}
	/**
	 * Like the status, this must be non-null when a row is bound, since the adapter calls equals
	 * on it.
	 */
	public String getOrder_type() {
		return orderType;
	}
	public String getProduct_alias() {
		return productAlias;
	}
	public String getProduct_category_id() {
		return productCategoryId;
	}
	public String getProduct_description() {
		return productDescription;
	}
	public String getProduct_id() {
		return productId;
	}
	public String getProduct_name() {
		return productName;
	}
	public String getProduct_package_id() {
		return productPackageId;
	}
	public String getProduct_package_mrp() {
		return productPackageMrp;
	}
	public String getProduct_package_name() {
		return productPackageName;
	}
	public String getProduct_package_price() {
		return productPackagePrice;
	}
	/**
	 * When set by the history screen, this and the package name come from a single order line, not
	 * from a combination of all lines.
	 */
	public String getProduct_packages_thumbs() {
		return productPackagesThumbs;
	}
	public String getProduct_sub_category() {
		return productSubCategory;
	}
	public String getProduct_thumbs() {
		return productThumbs;
	}
	public String getQuantity() {
		return quantity;
	}
	public String getShiping_amount() {
		return shipingAmount;
	}
	public String getTimestamp() {
		return timestamp;
	}
	public String getTotal_price() {
		return totalPrice;
	}
	public String getUnit_price() {
		return unitPrice;
	}
	/**
	 * The adapter attaches this value as the tag of the delivered-by view.
	 */
	public String getVendor_id() {
		return vendorId;
	}
	/**
	 * The history screen stores hub_display_name here when the order JSON has that key, and
	 * vendor_name otherwise.
	 */
	public String getVendor_name() {
		return vendorName;
	}

	public void setBrand_id(String brandId) {
		this.brandId = brandId;
	}
	public void setBrand_name(String brandName) {
		this.brandName = brandName;
	}
	public void setCoupon_code(String couponCode) {
		this.couponCode = couponCode;
	}
	public void setCustomer_Region(String customerRegion) {
		this.customerRegion = customerRegion;
	}
	public void setCustomer_address_house(String customerAddressHouse) {
		this.customerAddressHouse = customerAddressHouse;
	}
	public void setCustomer_location(String customerLocation) {
		this.customerLocation = customerLocation;
	}
	public void setCustomer_name(String customerName) {
		this.customerName = customerName;
	}
	public void setCustomer_phn_number(String customerPhnNumber) {
		this.customerPhnNumber = customerPhnNumber;
	}
	public void setDelivery_date(String deliveryDate) {
		this.deliveryDate = deliveryDate;
	}
	public void setDiscounted_price(String discountedPrice) {
		this.discountedPrice = discountedPrice;
	}
	/**
	 * The history screen stores the whole order object's JSON text here.
	 */
	public void setOrderSingleJson(String orderSingleJson) {
		this.orderSingleJson = orderSingleJson;
	}
	public void setOrder_amount(String orderAmount) {
		this.orderAmount = orderAmount;
	}
	public void setOrder_id(String orderId) {
		this.orderId = orderId;
	}
	public void setOrder_slots(String orderSlots) {
		this.orderSlots = orderSlots;
	}
	public void setOrder_status(String orderStatus) {
		this.orderStatus = orderStatus;
	}
	/**
	 * Any int is accepted. Values other than 0, 1 and 2 make the adapter leave the header state of
	 * a reused row untouched.
	 */
	public void setOrder_status_show_text(int orderStatusShowText) {
		this.orderStatusShowText = orderStatusShowText;
	}
	public void setOrder_type(String orderType) {
		this.orderType = orderType;
	}
	public void setProduct_alias(String productAlias) {
		this.productAlias = productAlias;
	}
	public void setProduct_category_id(String productCategoryId) {
		this.productCategoryId = productCategoryId;
	}
	public void setProduct_description(String productDescription) {
		this.productDescription = productDescription;
	}
	public void setProduct_id(String productId) {
		this.productId = productId;
	}
	public void setProduct_name(String productName) {
		this.productName = productName;
	}
	public void setProduct_package_id(String productPackageId) {
		this.productPackageId = productPackageId;
	}
	public void setProduct_package_mrp(String productPackageMrp) {
		this.productPackageMrp = productPackageMrp;
	}
	public void setProduct_package_name(String productPackageName) {
		this.productPackageName = productPackageName;
	}
	public void setProduct_package_price(String productPackagePrice) {
		this.productPackagePrice = productPackagePrice;
	}
	public void setProduct_packages_thumbs(String productPackagesThumbs) {
		this.productPackagesThumbs = productPackagesThumbs;
	}
	public void setProduct_sub_category(String productSubCategory) {
		this.productSubCategory = productSubCategory;
	}
	public void setProduct_thumbs(String productThumbs) {
		this.productThumbs = productThumbs;
	}
	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}
	public void setShiping_amount(String shipingAmount) {
		this.shipingAmount = shipingAmount;
	}
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
	public void setTotal_price(String totalPrice) {
		this.totalPrice = totalPrice;
	}
	public void setUnit_price(String unitPrice) {
		this.unitPrice = unitPrice;
	}
	public void setVendor_id(String vendorId) {
		this.vendorId = vendorId;
	}
	public void setVendor_name(String vendorName) {
		this.vendorName = vendorName;
	}



}
