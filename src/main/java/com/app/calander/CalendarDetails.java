/*
 * Plain holder for one calendar product row, with getters and setters over package-private fields
 * and no checks. The strings start as null and category_id starts as 0, so CalendarAdapter shows
 * empty text for an unset name and the default picture for an unset image.
 */
package com.app.calander;

public class CalendarDetails {
	
	/**
	 * singleJson is only stored and returned here.
	 */
	String product_package_name=null,category_image=null,category_name=null,singleJson=null;
	int category_id;
	
	public int getCategory_id() {
		return category_id;
	}
	public String getCategory_image() {
		return category_image;
	}
	public String getCategory_name() {
		return category_name;
	}
	public String getProduct_package_name() {
		return product_package_name;
	}
	public String getSingleJson() {
		return singleJson;
	}

	
	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}
	public void setCategory_image(String category_image) {
		this.category_image = category_image;
	}
	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}
	public void setProduct_package_name(String product_package_name) {
		this.product_package_name = product_package_name;
	}
	public void setSingleJson(String singleJson) {
		this.singleJson = singleJson;
	}
	
}
