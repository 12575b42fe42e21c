/*
 * Holds app-wide static settings: the API and payment base URLs, a payment key, the
 * SharedPreferences file name that LibFunction uses, and messaging identifiers.
 */
package com.app.library;

public class HostUrl {
	public static String hostUrlNew = "https://api.example/app-api/";
	public static String apiUrl3 = "https://api.example/app-api/";
	public static String paykey = "YOUR_PAY_KEY";
	public static String prefName = "solteza";
	public static String paymentUrl = "https://api.example/site/";

	public static final String Push_Notification = "YOUR_SENDER_ID";
	public static final String SMS_ORIGIN = "solteza";
}
