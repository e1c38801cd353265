package com.common.common.utils;

import com.common.common.UserAppHelper;

public class RegionUtil {

    /**
     * 国家/地区不是中国大陆
     */
    public static boolean isForeign() {
        // Uses the country of the first configured locale, not the SIM; an empty country also
        // counts as foreign.
        return !"CN".equalsIgnoreCase(DevicesUtils.getCountry(UserAppHelper.getApplication()));
    }
}
