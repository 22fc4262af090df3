// A stand-in for Play Billing's PurchasesUpdatedListener; the list is null when the flow brought no purchase.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
