// Stand-in for Google Play Billing 3.0.3 (not served here): a response code.
package com.android.billingclient.api;

public class BillingResult {
    private int responseCode;

    public int getResponseCode() {
        return responseCode;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingResult result = new BillingResult();

        public Builder setResponseCode(int responseCode) {
            result.responseCode = responseCode;
            return this;
        }

        /**
         * Hands out one shared object, unlike the library's fresh copies.
         */
        public BillingResult build() {
            return result;
        }
    }
}
