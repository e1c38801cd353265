/*
 * Singleton that gives the device's first configured locale as its Locale.toString text.
 */
package com.common.common.utils;

import android.content.Context;

public class LocaleUtils {
    private static volatile LocaleUtils instance;

    public static LocaleUtils getInstance() {
        if (instance == null) {
            synchronized (LocaleUtils.class) {
                if (instance == null) {
                    instance = new LocaleUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 系统语言区域，如 zh_CN
     */
    public String getSystemLocale(Context context) {
        // Locale.toString joins language and country with an underscore, e.g. "en_US". A locale
        // without a country gives just "en".
        return context.getResources().getConfiguration().getLocales().get(0).toString();
    }
}
