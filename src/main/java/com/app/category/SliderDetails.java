/*
 * Holds one slider banner: the image URL, the display name, and the navigation type and object id
 * that SlidingImageAdapter uses for analytics and to choose what to open on a tap. Every field
 * starts as null. The adapter calls equals on navigation_type, so it must be set before a banner
 * is tapped.
 */
package com.app.category;

public class SliderDetails {

	String image_url=null,navigation_type=null,display_category_name=null,navigation_object_id=null,banner_id=null;
	
	public String getBanner_id() {
		return banner_id;
	}

	public String getDisplay_category_name() {
		return display_category_name;
	}

	public String getImage_url() {
		return image_url;
	}

	public String getNavigation_object_id() {
		return navigation_object_id;
	}

	public String getNavigation_type() {
		return navigation_type;
	}

	public void setBanner_id(String banner_id) {
		this.banner_id = banner_id;
	}

	public void setDisplay_category_name(String display_category_name) {
		this.display_category_name = display_category_name;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public void setNavigation_object_id(String navigation_object_id) {
		this.navigation_object_id = navigation_object_id;
	}

	public void setNavigation_type(String navigation_type) {
		this.navigation_type = navigation_type;
	}

	
}
