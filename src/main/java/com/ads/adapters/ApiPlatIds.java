package com.ads.adapters;

/**
 * The plat ids served by the maker's own API ad SDK. Each stands for one ad source of that SDK,
 * the api id, which is the plat id's last two digits (521 is source 21).
 */
public class ApiPlatIds {
    public static final int[] PLAT_IDS = {521, 528, 532};

    /**
     * The plat id and its api id.
     */
    public static int[] getApiIds(int platId) {
        return new int[]{platId, platId % 100};
    }
}
