/*
 * Row callbacks: minus, plus and delete by list position, plus a string amount check.
 */
package com.app.comingtmrw;

public interface NotifyDataAmountAdapter {

	public void callMinusProduct(int position);
	public void callPlusProduct(int position);
	public boolean checkAmount(String data);
	public void deleteProduct(int position);
}
