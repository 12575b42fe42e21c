/*
 * Declares four callbacks: three take a Double price and one takes a quantity string.
 */
package com.app.checkoutcart;

public interface NotifyDataAdapter {


    void addPrice(Double mPrice);

    void updateValues(String quantity);

    void minusPrice(Double mPrice);

    void deletePrice(Double mPrice);
}
