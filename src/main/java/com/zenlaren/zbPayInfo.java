package com.zenlaren;

/**
 * 计费订单: one order, kept by zbPayInfoMgr as a line in payinfos/<user>.txt.
 */
public class zbPayInfo 
{
    // Google Play订单id, empty while the order is pending
    public String orderId = "";
    // 购买凭证
    public String purchaseToken = "";
    // 游戏的订单id
    public String gameOrderId = "";
    // 商品id
    public String goodsId = "";
    // 商品价格
    public String price = "";
    // 下单时间 (ms)
    public long purchaseTm = 0;
}
