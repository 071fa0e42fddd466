package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for Play Billing's client, which needs the Play Store: a store with nothing paid. It
 * finds every product asked for, and cancels every purchase flow unless a test's own call to
 * setSelling(true) lets it sell. It holds what it sold until that is consumed. Callbacks come at
 * once, on the caller's thread.
 */
public class BillingClient
{
    public interface SkuType
    {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface BillingResponseCode
    {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    private static boolean sSelling = false;
    private static final List<Purchase> sHeld = new ArrayList<>();
    private static int sOrderCount = 0;

    private final PurchasesUpdatedListener mListener;
    private boolean mReady = false;

    private BillingClient(PurchasesUpdatedListener listener)
    {
        mListener = listener;
    }

    public static Builder newBuilder(Context context) { return new Builder(); }

    /** For tests only: lets purchase flows sell (true) or cancels them (false, the default). */
    public static void setSelling(boolean selling) { sSelling = selling; }

    /** For tests, and a purchase flow that may sell: the store sells one of the sku and holds it. */
    public static Purchase sell(String sku, String skuType)
    {
        sOrderCount++;
        Purchase purchase = new Purchase(sku, skuType, "GPA.3300-" + sOrderCount,
                UUID.randomUUID().toString(), System.currentTimeMillis());
        sHeld.add(purchase);
        return purchase;
    }

    private static Purchase held(String sku, String token)
    {
        for (Purchase purchase : sHeld)
        {
            if (purchase.mSku.equals(sku) || purchase.getPurchaseToken().equals(token))
                return purchase;
        }
        return null;
    }

    public boolean isReady() { return mReady; }

    public void startConnection(BillingClientStateListener listener)
    {
        mReady = true;
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener)
    {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.mSkus)
            details.add(new SkuDetails(sku, params.mType));
        listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params)
    {
        SkuDetails details = params.mSkuDetails;
        List<Purchase> purchases = null;
        int code = BillingResponseCode.USER_CANCELED;
        if (sSelling && held(details.mSku, null) != null)
            code = BillingResponseCode.ITEM_ALREADY_OWNED;
        else if (sSelling)
        {
            code = BillingResponseCode.OK;
            purchases = Collections.singletonList(sell(details.mSku, details.mType));
        }
        BillingResult result = new BillingResult(code);
        mListener.onPurchasesUpdated(result, purchases);
        return result;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener)
    {
        Purchase purchase = held(null, params.mPurchaseToken);
        sHeld.remove(purchase);
        listener.onConsumeResponse(new BillingResult(purchase != null ? BillingResponseCode.OK
                : BillingResponseCode.ITEM_NOT_OWNED), params.mPurchaseToken);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener)
    {
        Purchase purchase = held(null, params.mPurchaseToken);
        if (purchase != null)
            purchase.mAcknowledged = true;
        listener.onAcknowledgePurchaseResponse(new BillingResult(purchase != null ? BillingResponseCode.OK
                : BillingResponseCode.ITEM_NOT_OWNED));
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener)
    {
        List<Purchase> purchases = new ArrayList<>();
        for (Purchase purchase : sHeld)
        {
            if (purchase.mSkuType.equals(skuType))
                purchases.add(purchase);
        }
        listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases);
    }

    public static class Builder
    {
        private PurchasesUpdatedListener mListener;

        public Builder setListener(PurchasesUpdatedListener listener)
        {
            mListener = listener;
            return this;
        }

        public Builder enablePendingPurchases() { return this; }

        public BillingClient build() { return new BillingClient(mListener); }
    }
}
