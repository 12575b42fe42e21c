/*
 * Callback contract with one method that hands a new name string to its implementer.
 */
package com.app.product;

public interface NotifyDataAdapter {
    public void updateValues(String newName);
}
