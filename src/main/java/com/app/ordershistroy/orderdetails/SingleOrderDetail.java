package com.app.ordershistroy.orderdetails;

/**
 * Plain holder for one order line, kept as strings straight from the order JSON.
 */
public class SingleOrderDetail {
    String nameBrand = null;
    String nameProduct = null;
    String namePackage = null;
    String quantityOrder = null;
    String price = null;
    String totalPrice = null;
    /**
     * Defaults to "0" so the adapter's equals check has a value when no delivery charge is set.
     */
    String prepaidCharge="0";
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
    /**
     * Can return null if setPrepaid_charge was given null, and the adapter calls equals on it.
     */
    public String getPrepaid_charge(){return prepaidCharge;}
    public void setName_brand(String n_brand) {
        this.nameBrand = n_brand;
    }
    public void setName_product(String n_product) {
        this.nameProduct = n_product;
    }
    public void setName_package(String n_package) {
        this.namePackage = n_package;
    }
    public void setQuantity_order(String q_order) {
        this.quantityOrder = q_order;
    }
    public void setPrice(String price) {
        this.price = price;
    }
    public void setTotal_price(String t_price) {
        this.totalPrice = t_price;
    }
    public void setPrepaid_charge(String t_price) {
        this.prepaidCharge = t_price;
    }
}
