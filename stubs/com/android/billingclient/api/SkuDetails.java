package com.android.billingclient.api;

/** Stand-in for Play Billing's SkuDetails: a product the store found, with its type. */
public class SkuDetails
{
    final String mSku;
    final String mType;

    SkuDetails(String sku, String type)
    {
        mSku = sku;
        mType = type;
    }
}
