package com.android.billingclient.api;

import java.util.ArrayList;

/** Stand-in for Play Billing's Purchase: one purchased sku with its order id, token and time. */
public class Purchase
{
    public interface PurchaseState
    {
        int PURCHASED = 1;
    }

    final String mSku;
    final String mSkuType;
    private final String mOrderId;
    private final String mPurchaseToken;
    private final long mPurchaseTime;
    boolean mAcknowledged = false;

    Purchase(String sku, String skuType, String orderId, String purchaseToken, long purchaseTime)
    {
        mSku = sku;
        mSkuType = skuType;
        mOrderId = orderId;
        mPurchaseToken = purchaseToken;
        mPurchaseTime = purchaseTime;
    }

    public ArrayList<String> getSkus()
    {
        ArrayList<String> skus = new ArrayList<>();
        skus.add(mSku);
        return skus;
    }

    public String getOrderId() { return mOrderId; }

    public String getPurchaseToken() { return mPurchaseToken; }

    public long getPurchaseTime() { return mPurchaseTime; }

    public int getPurchaseState() { return PurchaseState.PURCHASED; }

    public boolean isAcknowledged() { return mAcknowledged; }
}
