package com.android.billingclient.api;

/** Stand-in for Play Billing's ConsumeParams: the purchase to consume, by its token. */
public class ConsumeParams
{
    String mPurchaseToken;

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder
    {
        private final ConsumeParams mParams = new ConsumeParams();

        public Builder setPurchaseToken(String purchaseToken)
        {
            mParams.mPurchaseToken = purchaseToken;
            return this;
        }

        public ConsumeParams build() { return mParams; }
    }
}
