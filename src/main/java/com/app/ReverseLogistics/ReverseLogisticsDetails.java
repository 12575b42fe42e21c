/*
 * Holds one bottle entry from the stored login JSON, with every value kept as the string it was
 * read as, including debits, credits and balance. Every field starts as an empty string, so a
 * getter returns "" rather than null for any value never set. Getters and setters use snake_case
 * names that map to camelCase fields.
 */
package com.app.ReverseLogistics;

public class ReverseLogisticsDetails {

    /**
     * No numeric parsing happens here; the adapter shows balance as given as the row's quantity.
     */
    String packageId = "", brandName = "", productName = "", packageName = "", totalDebits = "", totalCredits = "", balance = "", packageImage = "";

    public String getBalance() {
        return balance;
    }

    public String getBrand_name() {
        return brandName;
    }

    public String getProduct_name() {
        return productName;
    }

    public String getProduct_package_id() {
        return packageId;
    }

    public String getProduct_package_image() {
        return packageImage;
    }

    public String getProduct_package_name() {
        return packageName;
    }

    public String getTotal_credits() {
        return totalCredits;
    }

    public String getTotal_debits() {
        return totalDebits;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setBrand_name(String brandName) {
        this.brandName = brandName;
    }

    public void setProduct_name(String productName) {
        this.productName = productName;
    }

    public void setProduct_package_id(String packageId) {
        this.packageId = packageId;
    }

    public void setProduct_package_image(String packageImage) {
        this.packageImage = packageImage;
    }

    public void setProduct_package_name(String packageName) {
        this.packageName = packageName;
    }

    public void setTotal_credits(String totalCredits) {
        this.totalCredits = totalCredits;
    }

    public void setTotal_debits(String totalDebits) {
        this.totalDebits = totalDebits;
    }
}
