package com.app.notification;

/**
 * Plain holder for one notification row: its title, message, code, display time and the full JSON
 * it came from. Every field starts as an empty string, so a getter returns a string even when its
 * setter was never called. The time field holds the formatted age or date, not the raw timestamp.
 */
public class NotificationDetails {
    /**
     * singleJson is the original notification object as text, used to reopen order details and to
     * rebuild the stored array.
     */
    String title = "", message = "", code = "", icon = "", product = "", order_details = "", singleJson = "", time = "";

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getCode() {
        return code;
    }

    public String getIcon() {
        return icon;
    }

    public String getProduct() {
        return product;
    }

    public String getOrder_details() {
        return order_details;
    }

    public String getSingleJson() {
        return singleJson;
    }

    public String getTime() {
        return time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setOrder_details(String order_details) {
        this.order_details = order_details;
    }

    public void setSingleJson(String singleJson) {
        this.singleJson = singleJson;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
