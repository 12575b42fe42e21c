/*
 * Holds one delivered item for DeliveryTodayDialogListAdapter: its image URL, name, quantity and
 * amount, all as strings. Each field starts as null, and the setters store values without checks.
 * The adapter shows a null text as empty and uses its placeholder for a null image URL.
 */
package com.app.category;

public class TodayDeliveryDetails {

	String item_image=null,item_name=null,item_qty=null,item_amount=null;

	public String getItem_amount() {
		return item_amount;
	}

	public String getItem_image() {
		return item_image;
	}

	public String getItem_name() {
		return item_name;
	}

	public String getItem_qty() {
		return item_qty;
	}

	public void setItem_amount(String item_amount) {
		this.item_amount = item_amount;
	}

	public void setItem_image(String item_image) {
		this.item_image = item_image;
	}

	public void setItem_name(String item_name) {
		this.item_name = item_name;
	}

	public void setItem_qty(String item_qty) {
		this.item_qty = item_qty;
	}



}
