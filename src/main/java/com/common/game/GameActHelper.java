package com.common.game;

import com.common.common.utils.ChannelUtil;
import com.common.common.utils.NumberUtils;

/**
 * Settings of the game screen.
 */
public class GameActHelper {

    /**
     * The app's publish locale (the region ChannelUtil stores as "APPLocal"): 0 shows the user
     * agreement on the login page, 1 needs no agreement.
     */
    public static int getAppLocal() {
        return NumberUtils.toInt(ChannelUtil.getInstance().getRegion(), 0);
    }
}
