/*
 * Plain holder for one order line's display values, all kept as strings: the order details screen
 * fills it through the setters and the row adapter reads it through the getters.
 */
package com.app.ordershistroy.orderdetails;

public class SingleOrderDetail {
    String nameBrand = null;
    String nameProduct = null;
    String namePackage = null;
    String quantityOrder = null;
    String price = null;
    /**
     * Stored for the line, but the adapter shows its own product of price and quantity instead.
     */
    String totalPrice = null;
    /**
     * Defaults to "0" rather than null, so the adapter's equals("0") check hides the charge block
     * for a line whose charge was never set instead of throwing.
     */
    String prepaidCharge="0";
    /**
     * Holds text such as "3X12.5", built by the details screen from quantity and unit price.
     */
    String calculation=null;


    public String getCalculation() {
        return calculation;
    }

    public void setCalculation(String calculation) {
        this.calculation = calculation;
    }

    public String getName_brand() {
        return nameBrand;
    }
    public String getName_product() {
        return nameProduct;
    }
    public String getName_package() {
        return namePackage;
    }
    public String getQuantity_order() {
        return quantityOrder;
    }
    public String getPrice() {
        return price;
    }
    public String getTotal_price() {
        return totalPrice;
    }
    public String getPrepaid_charge(){return prepaidCharge;}
    public void setName_brand(String nameBrand) {
        this.nameBrand = nameBrand;
    }
    public void setName_product(String nameProduct) {
        this.nameProduct = nameProduct;
    }
    public void setName_package(String namePackage) {
        this.namePackage = namePackage;
    }
    public void setQuantity_order(String quantityOrder) {
        this.quantityOrder = quantityOrder;
    }
    public void setPrice(String price) {
        this.price = price;
    }
    public void setTotal_price(String totalPrice) {
        this.totalPrice = totalPrice;
    }
    public void setPrepaid_charge(String prepaidCharge) {
        this.prepaidCharge = prepaidCharge;
    }
}
