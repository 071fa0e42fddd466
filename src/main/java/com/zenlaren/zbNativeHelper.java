package com.zenlaren;

import com.zenlaren.Activity.zbMainActivity;

/**
 * Bridge between the native game code and Java: EventHandler receives calls from native code, and
 * the native methods report results back.
 */
public class zbNativeHelper 
{
   //事件类型
   static public int NATIVE_EVENT_USER_LOGIN = 1002; //登录回调
   static public int NATIVE_EVENT_USER_PAY = 1003;  //支付回调

   static public int NATIVE_EVENT_GAMEOPTION = 1016;

   static public int NATIVE_EVENT_EXIT_GAME = 1004; //退出游戏

   static public int NATIVE_EVENT_USER_DATA = 1005; //提交数据

   static public int NATIVE_EVENT_OPEN_URL = 1009; //打开连接
   /**
    * c++调用会走一次这个方法
    * @param type  事件类型
    * @param param1 事件标志
    * @param param2 标志参数
    */
   static public void EventHandler(int type, String param1, String param2)
   {
       // Dispatch on the event code. Codes not listed here are ignored. Every branch expects
       // zbMainActivity.msInstance to be set already.
       if (NATIVE_EVENT_USER_LOGIN == type)
       {
           zbMainActivity.msInstance.login(param1);
       }
      else if (NATIVE_EVENT_USER_PAY == type)
      {
          zbMainActivity.msInstance.startPayGame(param1,param2);
      }
       else if (NATIVE_EVENT_EXIT_GAME== type)
       {
           zbMainActivity.msInstance.exitGame();
       }
       else if(NATIVE_EVENT_USER_DATA == type)
       {
           // param1 and param2 are passed on unchanged, so their format is whatever the native
           // caller and zbMainActivity agree on.
           zbMainActivity.msInstance.submmitGameData(param1,param2);
       }
       else if(NATIVE_EVENT_OPEN_URL== type){
           zbMainActivity.msInstance.openUrl(param1);
       }

      else if(NATIVE_EVENT_GAMEOPTION== type){
         zbMainActivity.msInstance.gameOption(param1,param2);
      }

   }

   /**
    * C++调用java端
    * @param flag   标志
    * @param params 参数，json格式
    */
   static public native void CallJavaBack(String flag, String params);

   /**
    * 设置渠道名字
    * @param name 渠道名字
    */
   static public native void SetChannelName(String name);

   /**
    * 上传机型信息给服务器
    * @param name　　机型信息
    * @param imei    设备标志
    */
   static public native void SetInitPhoneInfo(String name, String imei);


   /**
    * 设置登录状态
    * @param state  true, 登录成功   false 登录失败
    */
   static public native void   SetLoginState(boolean state);

   /**
    * 登录用户信息
    * @param userid   用户id
    * @param username 用户名字
    * @param token   用户凭证
    */
   static public native void SetLoginUserData(String userid, String username, String token);

   /**
    * 支付订单信息
    * @param orderId  订单id
    * @param order_sign 订单凭证
    */
   static public native void SetPayOrderInfo(String orderId, String order_sign);

   /**
    * 设置支付状态
    * @param state  0： 支付失败  1: 支付成功  2： 补单（从服务器换取token，重新创建订单）
    */
   static public native void SetPayOrderState(int state);
}
