/*
 * Holds shared static settings: the Google sign-in request code and the Adjust app token.
 */
package com.zenlaren;

public class zbGlobalUtil
{
   // 谷歌登录返回id标志
   static public int RC_SIGN_IN = 1001;

   //////////////////adjust
   //apptoken
   static public String adjust_apptoken = "YOUR_ADJUST_APP_TOKEN"; 
}
