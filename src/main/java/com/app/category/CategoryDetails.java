/*
 * Plain holder for one category or brand entry shown by CategoryAdapter. Most string fields
 * default to the empty string rather than null, so CategoryAdapter's equals and contains calls on
 * price, view and view_type do not throw on an unset field. category_image, category_name and
 * singleJson start as null, and category_id starts as 0.
 */
package com.app.category;

public class CategoryDetails {
	
	/**
	 * Setters store whatever they get, including null, and CategoryAdapter's equals and contains
	 * calls on price, view and view_type would throw on a null.
	 */
	String category_image=null,category_name=null,singleJson=null,brand_id="",brand_name="",brand_thumbnail="",product_category_id="",view_type="",view="",price="",product_category_image="",product_category_name="",product_category_order="",product_category_parent="";
	int category_id;
	
	/**
	 * The brand fields are read when view_type is "brand".
	 */
	public String getBrand_id() {
		return brand_id;
	}
	public String getBrand_name() {
		return brand_name;
	}
	public String getBrand_thumbnail() {
		return brand_thumbnail;
	}
	public int getCategory_id() {
		return category_id;
	}
	public String getCategory_image() {
		return category_image;
	}
	public String getCategory_name() {
		return category_name;
	}
	public String getPrice() {
		return price;
	}
	public String getProduct_category_id() {
		return product_category_id;
	}
	/**
	 * The product category fields are read when view_type is "category".
	 */
	public String getProduct_category_image() {
		return product_category_image;
	}
	public String getProduct_category_name() {
		return product_category_name;
	}
	public String getProduct_category_order() {
		return product_category_order;
	}
	public String getProduct_category_parent() {
		return product_category_parent;
	}
	public String getSingleJson() {
		return singleJson;
	}
	/**
	 * Returns the layout choice text, such as "grid view", not an Android View.
	 */
	public String getView() {
		return view;
	}
		
	/**
	 * The value that decides between brand fields and product category fields in CategoryAdapter.
	 */
	public String getView_type() {
		return view_type;
	}
	public void setBrand_id(String brand_id) {
		this.brand_id = brand_id;
	}
	public void setBrand_name(String brand_name) {
		this.brand_name = brand_name;
	}
	public void setBrand_thumbnail(String brand_thumbnail) {
		this.brand_thumbnail = brand_thumbnail;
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
	/**
	 * Stored as text. CategoryAdapter treats the literal "null" as a zero price.
	 */
	public void setPrice(String price) {
		this.price = price;
	}
	public void setProduct_category_id(String product_category_id) {
		this.product_category_id = product_category_id;
	}
	public void setProduct_category_image(String product_category_image) {
		this.product_category_image = product_category_image;
	}
	public void setProduct_category_name(String product_category_name) {
		this.product_category_name = product_category_name;
	}
	public void setProduct_category_order(String product_category_order) {
		this.product_category_order = product_category_order;
	}
	public void setProduct_category_parent(String product_category_parent) {
		this.product_category_parent = product_category_parent;
	}
	public void setSingleJson(String singleJson) {
		this.singleJson = singleJson;
	}
	/**
	 * Only read when a fresh row view is inflated.
	 */
	public void setView(String view) {
		this.view = view;
	}
	
	public void setView_type(String view_type) {
		this.view_type = view_type;
	}
	
}
