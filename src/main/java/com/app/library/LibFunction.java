/*
 * Static helpers for a locally stored subscription list and for date strings. The subscription
 * list is a JSON array string kept under one key in the SharedPreferences file named by
 * HostUrl.prefName. addSubscriptionToLocal assigns the shared preferences field that
 * updateCartproductQuantitySubscription then reads, so it has to run first. The date helpers take
 * yyyy-MM-dd text and return an empty string or an empty list when it does not parse.
 */
package com.app.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class LibFunction {


    static SharedPreferences preferences;

    public static void addSubscriptionToLocal(String productId, String productPackageId, String startDate, Context context) {
        preferences = context.getSharedPreferences(HostUrl.prefName, Context.MODE_PRIVATE);
        JSONArray subscriptionArray;
        try {

            String subscriptions = preferences.getString("dialog_product_detail_subscription", "");


            // On the first save, a new one-element array is stored. Otherwise any stored entry
            // with the same package id is dropped before the new one is appended, so the new entry
            // replaces it.
            if (subscriptions.isEmpty()) {
                JSONObject saveObj = new JSONObject();
                subscriptionArray = new JSONArray();
                saveObj.put("product_id", productId);

                saveObj.put("product_package_id", productPackageId);
                saveObj.put("start_date", startDate);

                subscriptionArray.put(saveObj);

                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("dialog_product_detail_subscription", subscriptionArray.toString());
                editor.commit();


            } else {
                // The returned array is not saved yet; it is written back only through the editor
                // below.
                subscriptionArray = updateCartproductQuantitySubscription(productId, productPackageId);

                JSONObject saveObj = new JSONObject();
                saveObj.put("product_id", productId);
                saveObj.put("product_package_id", productPackageId);
                saveObj.put("start_date", startDate);

                subscriptionArray.put(saveObj);

                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("dialog_product_detail_subscription", subscriptionArray.toString());
                editor.commit();


            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Reformats yyyy-MM-dd into the pattern dd MMMM, yyyy, with the full month name in the default
     * locale. A parse failure is caught and the empty string is returned.
     */
    public static String genrateDate(String date) {

        String newFormatDate = "";
        try {

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date parsedDate;
            try {
                // SimpleDateFormat is lenient by default, so out-of-range fields roll over; for
                // example, month 13 becomes January of the next year.
                parsedDate = sdf.parse(date);
                sdf.applyPattern("dd MMMM, yyyy");
                newFormatDate = sdf.format(parsedDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        return newFormatDate;
    }


    /**
     * Gives one abbreviated weekday name for each day from startDate through endDate. For example,
     * a Monday start with an end two days later yields Mon, Tue, Wed in the default locale.
     */
    public static ArrayList<String> getDateRange(String startDate, String endDate) {
        ArrayList<Date> dates = new ArrayList<Date>();
        ArrayList<String> dayNames = new ArrayList<>();

        DateFormat formatter;

        formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date firstDate = null, lastDate = null;
        try {

            firstDate = formatter.parse(startDate);
            lastDate = formatter.parse(endDate);
        } catch (ParseException e) {
            // A date that does not parse gives an empty list.
            e.printStackTrace();
            return dayNames;
        }


        Calendar current = Calendar.getInstance();
        current.setTime(firstDate);
        Calendar end = Calendar.getInstance();
        end.setTime(lastDate);
        // Both dates parse to midnight, so !after includes the end day itself. An end before the
        // start leaves the list empty.
        while (!current.after(end)) {
            SimpleDateFormat simpleDateformat = new SimpleDateFormat("E"); // the day of the week abbreviated
            String day = simpleDateformat.format(current.getTime());

            dayNames.add(day);
            dates.add(current.getTime());
            current.add(Calendar.DAY_OF_MONTH, 1);
        }


        return dayNames;
    }


    /**
     * Shifts a yyyy-MM-dd date by the given number of days (a negative value moves back) and
     * returns it in the same pattern. Calendar.add carries into the month and year; for example,
     * days = 3 turns the 30th of a 31-day month into the 2nd of the next month. A parse failure
     * returns the empty string.
     */
    public static String getEndDate(String date, int days) {

        Date dateNew = null;
        Calendar calendar;
        String dateNow = "";

        try {

            DateFormat dateFormatNow = new SimpleDateFormat("dd/MM/yyyy");

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

            dateNew = formatter.parse(date);

            calendar = Calendar.getInstance();
            calendar.setTime(dateNew);
            calendar.add(Calendar.DAY_OF_MONTH, days);


            // The shifted date passes through dd/MM/yyyy text and is parsed back, which keeps the
            // same day for the final format.
            String shifted = dateFormatNow.format(calendar.getTime());

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            Date shiftedDate;
            try {
                shiftedDate = sdf.parse(shifted);
                sdf.applyPattern("yyyy-MM-dd");
                dateNow = sdf.format(shiftedDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        return dateNow;


    }
    /**
     * Does the same shift as getEndDate, but formats the result with the pattern dd MMM, yyyy,
     * using an abbreviated month name.
     */
    public static String getEndDateNewFormat(String date, int days) {

        Date dateNew = null;
        Calendar calendar;
        String dateNow = "";

        try {

            DateFormat dateFormatNow = new SimpleDateFormat("dd/MM/yyyy");

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

            dateNew = formatter.parse(date);

            calendar = Calendar.getInstance();
            calendar.setTime(dateNew);
            calendar.add(Calendar.DAY_OF_MONTH, days);


            String shifted = dateFormatNow.format(calendar.getTime());

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            Date shiftedDate;
            try {
                shiftedDate = sdf.parse(shifted);
                sdf.applyPattern("dd MMM, yyyy");
                dateNow = sdf.format(shiftedDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        return dateNow;


    }


    /**
     * Whitespace-only text counts as empty because trim removes it first.
     */
    public static boolean isEmpty(EditText etText) {
        return etText.getText().toString().trim().length() == 0;
    }


    /**
     * Returns the full weekday name of the day after the current time, in the default locale. The
     * Monday fallback is returned only if formatting throws.
     */
    public static String tomaarowDay() {
        String dayOfTheWeek = "Monday";
        try {
            Calendar now = Calendar.getInstance();
            now.add(Calendar.DAY_OF_YEAR, 1);
            Date tomorrow = now.getTime();

            SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
            dayOfTheWeek = sdf.format(tomorrow.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }


        return dayOfTheWeek;
    }


    /**
     * Parses the stored array and removes the entries whose product_package_id equals
     * idProdPackage; productID plays no part in matching, and nothing is written back. When the
     * stored text is not a JSON array, the result is null.
     */
    public static JSONArray updateCartproductQuantitySubscription(String productID, String idProdPackage) {

        JSONArray array = null;

        String subscriptions = preferences.getString("dialog_product_detail_subscription", "");

        try {
            array = new JSONArray(subscriptions);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                if (object.getString("product_package_id").equals(idProdPackage)) {
                    // remove shifts the later entries down one place while i still advances, so
                    // the entry directly after a removed one is skipped in this pass.
                    array.remove(i);

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return array;

    }

}
