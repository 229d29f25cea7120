/* Stand-in for Google Play Billing (not served by any registry here): no store is reached, so nothing is ever bought or found paid. */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
    void onBillingServiceDisconnected();
}
