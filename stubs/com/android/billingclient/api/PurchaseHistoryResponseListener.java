/*
 * Stand-in for the billing library (a billing service, not rebuilt here): it answers unpaid.
 */
package com.android.billingclient.api;

/** Named by an import only. */
public interface PurchaseHistoryResponseListener {
}
