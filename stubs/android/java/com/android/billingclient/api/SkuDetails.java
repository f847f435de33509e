// Stand-in for Google Play Billing 3.0.3 (not served here): a product's details. None are ever given here,
// as querySkuDetailsAsync finds no products.
package com.android.billingclient.api;

public class SkuDetails {
    private SkuDetails() {
    }
}
