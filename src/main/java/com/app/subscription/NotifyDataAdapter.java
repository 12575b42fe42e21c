/*
 * Host callbacks for subscription and plus/minus actions at a list position, plus a message
 * update.
 */
package com.app.subscription;

public interface NotifyDataAdapter {
    public void callActiveSubscription(int position);
    public void callPlusProduct(int position);
    public void callMinusProduct(int position);
    public void updateValues(String message);
}
