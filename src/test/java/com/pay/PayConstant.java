package com.pay;

/**
 * The app's pay constants (read by name through ReflectConstants); tests put their own key here.
 */
public class PayConstant {
    public static String Base64EncodedPublicKey = "";
    public static String GameId = "1001";
}
