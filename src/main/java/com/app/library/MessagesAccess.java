/*
 * Shared user-facing message texts, plus a helper that capitalizes a string's first character.
 */
package com.app.library;

public class MessagesAccess {

    public static String noInternetConnection = "Please check your internet connection & try again later.";
    public static String noInternetTryAgainConnection = "Please check your internet connection.";
    public static String itemPlus = "Item has been updated in cart";
    public static String noBackPress = "If you have changed any details, it will not be saved..";

    /**
     * Upper-cases only the first character, so "cart" gives "Cart". Empty input returns "", and
     * null input throws.
     */
    public static String toTitle(String str) {
        if (!str.isEmpty()) {
            return str.substring(0, 1).toUpperCase() + str.substring(1);
        } else return "";
    }
}
