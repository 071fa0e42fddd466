/*
 * Drives Google Play Billing purchases and reports outcomes to native code through zbNativeHelper.
 * A purchase starts at startPayGame, which connects the BillingClient if needed; payGame then
 * looks up the product, stores a pending record in zbPayInfoMgr and launches the billing flow.
 * Play calls onPurchasesUpdated, which fills the pending record with the Play order id and token,
 * then consumes the item or acknowledges the subscription. The consume or acknowledge callback
 * finds the record by token and sends its data with state 1. startQueryPurchase and queryPurchase
 * recover purchases already owned, reporting those with no local record as state 2.
 */
package com.zenlaren;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付管理模块
 * Receives purchase updates and consume and acknowledge results. Outcomes go to native code
 * through SetPayOrderState: 0 failure, 1 success, 2 resupply.
 */
public class zbPayMgr implements
        PurchasesUpdatedListener,
        ConsumeResponseListener,
        AcknowledgePurchaseResponseListener
{
    /**
     * The Activity is used for the files directory, the BillingClient and launching the billing
     * flow.
     */
    private Activity mActivity  = null;
    private BillingClient  mBillingClient = null;
    private zbPayInfoMgr mPayInfoMgr = null;

    // 商品id
    private String mGoodsId = "";
    // 游戏的订单id
    private String mGameOrderId = "";
    // 商品价格
    private String mPrice = "";

    /**
     * Type of the latest payGame call; onPurchasesUpdated uses it to choose consume or acknowledge
     * for every purchase it receives, so with overlapping purchases of both types the later call
     * decides.
     */
    private String skuType = "inapp";

    /**
     * Token of the latest acknowledge request, which onAcknowledgePurchaseResponse uses because
     * that callback gets no token; a second acknowledge started before the first returns replaces
     * it.
     */
    private String sub_purchaseToken = "";

    public zbPayMgr(Activity p)
    {
        mActivity = p;
        init();
    }

    public void init()
    {
        // The record manager is created here but reads no file until initPayInfoMgr supplies a
        // user id.
        mPayInfoMgr = new zbPayInfoMgr(mActivity);

        //创建BillingClient
        mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).enablePendingPurchases().build();
    }

    /**
     * 初始订单管理
     * @param userId
     */
    public void initPayInfoMgr(String userId)
    {
        // Switching user ids reloads the list from that user's file and drops unsaved records of
        // the previous user.
        if (mPayInfoMgr != null)
        {
            mPayInfoMgr.setUserId(userId);
            mPayInfoMgr.readLocalPayInfos();
        }
    }

    public void deleteOrderByOrderId(String orderId)
    {
        if (mPayInfoMgr != null)
        {
            // Despite the parameter name, this matches on the game order id stored in each record,
            // then rewrites the file.
            mPayInfoMgr.deletePayInfoByGameOrderId(orderId);
        }
    }

    // Acknowledge a purchase
    private void acknowledgePurchase(String purchaseToken)
    {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
        // Stored before the request so the callback can find the matching record.
        sub_purchaseToken = purchaseToken;
        // The result arrives in onAcknowledgePurchaseResponse on this object.
        mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, this);
    }

    // Consume an inapp item. onConsumeResponse
    private void consumeInAppOwnedSku(String purchaseToken)
    {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

        // The result arrives in onConsumeResponse with the consumed token.
        mBillingClient.consumeAsync(consumeParams, this);
    }

    /**
     * 启动查询订单，从Google Play查询订单是否成功购买。
     * 如果成功，交给queryPurchase（）函数处理购买结果。
     */
    public void startQueryPurchase()
    {
        if (mBillingClient!=null){
            // Connects on demand; the query runs only once setup finishes.
            if (!mBillingClient.isReady())
            {
                mBillingClient.startConnection(new BillingClientStateListener()
                {
                    /**
                     * Called to notify that connection to billing service was lost.
                     */
                    @Override
                    public void onBillingServiceDisconnected()
                    {
                        // A lost connection is reported to native code as a failed payment.
                        zbNativeHelper.SetPayOrderState(0);
                    }

                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult)
                    {
                        // Runs whatever result code setup returned; if setup failed, the queries
                        // report their own failure.
                        queryPurchase();
                    }
                });
            }
            else
                queryPurchase();
        }
    }

    private void exchangeCodePay(Purchase purchase)
    {
        // A local record with this token means this device already handled the purchase, so native
        // code is not told to resupply it.
        zbPayInfo payInfo = mPayInfoMgr.getPayInfoByToken(purchase.getPurchaseToken());
        if (payInfo == null)
        {
            // Sends the first product id, the Play order id and the token joined by semicolons,
            // for example sku;GPA.1;tok; native code is expected to exchange these with its
            // server.
            String orderInfo = purchase.getSkus().get(0)+";"+purchase.getOrderId()+";"+ purchase.getPurchaseToken();
            String payParam = "";
            zbNativeHelper.SetPayOrderInfo(orderInfo, payParam);
            // State 2 tells native code to resupply from the data just sent.
            zbNativeHelper.SetPayOrderState(2);
        }

    }

    /**
     * 查询Google Play订单购买信息
     */
    public void queryPurchase()
    {
        if (mBillingClient!=null)
        {
            // One-time products and subscriptions are queried separately; both callbacks run
            // independently and each may report state 0.
            mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult,List<Purchase> purchases) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                    {
                        // An empty list is reported as failure, so a recovery with nothing owned
                        // still ends the pending payment on the native side.
                        if (purchases.size() > 0)
                        {
                            for (Purchase purchase: purchases)
                            {
                                // Pending purchases are skipped; each purchased item may trigger a
                                // resupply and is then consumed, so onConsumeResponse can also
                                // send state 1 if a local record has its token.
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                                {
                                    // 动态配置补单
                                    exchangeCodePay(purchase);
                                    // consumePurchase
                                    consumeInAppOwnedSku(purchase.getPurchaseToken());
                                }
                            }
                        }
                        else
                            zbNativeHelper.SetPayOrderState(0);
                    }
                    else
                        zbNativeHelper.SetPayOrderState(0);
                }
            });

            // Subscriptions are acknowledged, not consumed.
            mBillingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult,List<Purchase> purchases) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                    {
                        //用户购买了订阅的商品，需要确认这次购买。
                        if (purchases.size() > 0)
                        {
                            for (Purchase purchase: purchases)
                            {
                                // Already acknowledged subscriptions are skipped, so repeated
                                // queries do not resend them.
                                if (!purchase.isAcknowledged() && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                                {
                                    acknowledgePurchase(purchase.getPurchaseToken());
                                }
                            }
                        }
                        else
                            zbNativeHelper.SetPayOrderState(0);
                    }
                    else
                        zbNativeHelper.SetPayOrderState(0);
                }
            });
        }
    }

    /**
     * 启动计费服务。
     * @param param1
     * @param param2
     */
    public void startPayGame(final String param1,final String param2)
    {
        if (mBillingClient!=null) {
            if (!mBillingClient.isReady())
            {
                mBillingClient.startConnection(new BillingClientStateListener()
                {
                    @Override
                    public void onBillingServiceDisconnected()
                    {
                        zbNativeHelper.SetPayOrderState(0);
                    }

                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult)
                    {
                        payGame(param1, param2);
                    }
                });
            }
            else
                payGame(param1, param2);
        }
    }

    /**
     * 充值模块
     * @param param1 "2" 为订阅商品，其余为普通商品
     * @param param2 游戏订单id;价格;商品id
     */
    public void payGame(String param1, String param2)
    {
        // param2 must hold at least three parts separated by semicolons, game order id, price and
        // goods id, for example "G1;0.99;coin_100"; fewer parts throw
        // ArrayIndexOutOfBoundsException.
        String[] strs = param2.split("\\;");
        mGameOrderId = strs[0];
        mPrice = strs[1];
        mGoodsId = strs[2];

        skuType = "inapp";
        // Only the exact string "2" selects subscriptions; any other value buys a one-time
        // product.
        if (param1.equals("2"))
            skuType = "subs";
        // 设置商品id
        List<String> skuList = new ArrayList<>();
        // The product lookup asks for a single id, so the list holds at most one product.
        skuList.add(mGoodsId);

        // 创建商品查询参数
        SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
        skuDetailsParams.setSkusList(skuList).setType(skuType);

        // 商品查询，获取实体商品的价格、标题和说明
        mBillingClient.querySkuDetailsAsync(skuDetailsParams.build(),
                new SkuDetailsResponseListener()
                {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,List<SkuDetails> skuDetailsList)
                    {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                        {
                            // An unknown product id yields an empty list and is reported as
                            // failure without storing a record.
                            if (skuDetailsList.size() == 0)
                            {
                                zbNativeHelper.SetPayOrderState(0);
                            }
                            else
                            {
                                // 存储本地计费订单
                                if (mPayInfoMgr != null)
                                {
                                    // The pending record has empty order id and token so
                                    // getPayInfoByGoodIdAndOrderIdNul can match it to the purchase
                                    // later by goods id and time. It is not saved here, only kept
                                    // in memory until onPurchasesUpdated saves it.
                                    zbPayInfo info = new zbPayInfo();
                                    info.orderId = "";
                                    info.purchaseToken = "";
                                    info.gameOrderId = mGameOrderId;
                                    info.goodsId = mGoodsId;
                                    info.price = mPrice;
                                    info.purchaseTm = System.currentTimeMillis();
                                    // A repeated game order id is ignored, keeping the first
                                    // record.
                                    mPayInfoMgr.insertPayInfo(info);
                                }

                                // Launches one billing flow per returned product; with the single
                                // requested id that is one flow.
                                for (SkuDetails skuDetails : skuDetailsList)
                                {
                                    final BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                                            .setSkuDetails(skuDetails)
                                            .build();

                                    // 启动支付界面，在Google Play付款完成之后，回调函数onPurchasesUpdated可以收到返回的支付数据
                                    mBillingClient.launchBillingFlow(mActivity, purchaseParams);
                                }
                            }
                        }
                        else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
                        {
                            // Owned products are recovered through the purchase query instead of a
                            // new flow.
                            startQueryPurchase();
                        }
                        else
                            zbNativeHelper.SetPayOrderState(0);
                    }
                }
        );
    }

    /**
     * 接收充值结果。
     *
     * @param billingResult
     * @param purchases
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases)
    {
        // A null purchase list with OK falls through to the final branch and is reported as
        // failure.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null)
        {
            for (Purchase purchase : purchases)
            {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                {
                    // Only the first product id of each purchase is used for matching.
                    String goodId = purchase.getSkus().get(0);
                    String orderId = purchase.getOrderId();
                    long tm = purchase.getPurchaseTime();

                    if (mPayInfoMgr != null)
                    {
                        // Links the Play purchase to the pending game order: the closest earlier
                        // pending record with the same goods id.
                        zbPayInfo info = mPayInfoMgr.getPayInfoByGoodIdAndOrderIdNul(goodId,tm);
                        if (info != null)
                        {
                            // Filling orderId removes the record from later pending matches, and
                            // setting the token lets the consume or acknowledge callback find it.
                            info.orderId = orderId;
                            info.purchaseToken = purchase.getPurchaseToken();
                            info.goodsId = goodId;

                            // Saved before consuming, so the token is on disk if the app stops
                            // before the callback.
                            mPayInfoMgr.savePayInfos();
                        }
                    }

                    // Uses the type of the latest payGame call, not the purchase itself.
                    if (skuType.equals(BillingClient.SkuType.INAPP))
                    {
                        consumeInAppOwnedSku(purchase.getPurchaseToken());
                    }
                    else if (skuType.equals(BillingClient.SkuType.SUBS))
                    {
                        // A purchase already acknowledged triggers no callback here, so no result
                        // is reported for it.
                        if (!purchase.isAcknowledged())
                        {
                            acknowledgePurchase(purchase.getPurchaseToken());
                        }
                    }
                }
            }
        }
        else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
        {
            // Play reports the product as owned, so owned purchases are queried and consumed or
            // acknowledged.
            startQueryPurchase();
        }
        else
        {
            // User cancel and other errors all map to state 0.
            zbNativeHelper.SetPayOrderState(0);
        }
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken)
    {
        // A successful consume is reported only when a local record has the token.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
        {
            // 获取订单信息
            if (mPayInfoMgr != null)
            {
                // Purchases recovered by queryPurchase often have no record with this token, so
                // those end in state 0 here after any state 2 from exchangeCodePay.
                zbPayInfo info = mPayInfoMgr.getPayInfoByToken(purchaseToken);
                if (info != null)
                {
                    // Fields are joined with a trailing bar, for example tok|coin_100|GPA.1|0.99|,
                    // and sent with the game order id before the success state.
                    String payParam = info.purchaseToken + "|" + info.goodsId + "|" + info.orderId + "|" + info.price + "|";
                    zbNativeHelper.SetPayOrderInfo(info.gameOrderId,payParam);
                    // Native code receives the order info first, then state 1.
                    zbNativeHelper.SetPayOrderState(1);
                }
                else
                    zbNativeHelper.SetPayOrderState(0);
            }
        }
        else
            zbNativeHelper.SetPayOrderState(0);
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult)
    {
        // Same reporting as onConsumeResponse, with the token taken from sub_purchaseToken.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
        {
            if (mPayInfoMgr != null)
            {
                // If no record holds this token, for example a subscription recovered by
                // queryPurchase, state 0 is sent.
                zbPayInfo info = mPayInfoMgr.getPayInfoByToken(sub_purchaseToken);
                if (info != null)
                {
                    // The payload uses the same bar-joined layout as the consume callback.
                    String payParam = info.purchaseToken + "|" + info.goodsId + "|" + info.orderId + "|" + info.price + "|";
                    zbNativeHelper.SetPayOrderInfo(info.gameOrderId,payParam);
                    zbNativeHelper.SetPayOrderState(1);
                }
                else
                    zbNativeHelper.SetPayOrderState(0);
            }
        }
        else
            zbNativeHelper.SetPayOrderState(0);
    }
}
