/*
 * Defines the fixed catalogue of in-app purchase items, each with a type code, a store product id,
 * a display title and description, a price string and a sku. Both lookups walk values() in
 * declaration order and return the first match, so a duplicated id would resolve to the earlier
 * constant. Every constant gives payId and sku the same string, so getProductIdBySku returns its
 * own argument whenever it finds a match. Entries with type 2 are the two remove-ads products, and
 * every other entry uses 1.
 */
package com.common.ad.googlepay;

/**
 * 收费项
 */
public enum PayConstant$PayItem {
    a_100skipits(1, "conquer.the.tower.castle.battle.100skipits", "100 Skip'its",
            "Get 100 Skipits after purchase", "6.99", "conquer.the.tower.castle.battle.100skipits"),

    a_10skipits(1, "conquer.the.tower.castle.battle.10skipits", "10 Skip'its",
            "Get 10 Skipits after purchase", "0.99", "conquer.the.tower.castle.battle.10skipits"),

    a_1200diamonds(1, "conquer.the.tower.castle.battle.1200diamonds", "1200Diamonds", "Get 1200 diamonds after purchase", "9.99", "conquer.the.tower.castle.battle.1200diamonds"),

    a_14000diamonds(1, "conquer.the.tower.castle.battle.14000diamonds", "14000Diamonds", "Get 14000 diamonds after purchase", "99.99", "conquer.the.tower.castle.battle.14000diamonds"),

    a_2500diamonds(1, "conquer.the.tower.castle.battle.2500diamonds", "2500Diamonds", "Get 2500 diamonds after purchase", "19.99", "conquer.the.tower.castle.battle.2500diamonds"),

    a_500diamonds(1, "conquer.the.tower.castle.battle.500diamonds", "500Diamonds", "Get 500 diamonds after purchase", "4.99", "conquer.the.tower.castle.battle.500diamonds"),

    a_50skipits(1, "conquer.the.tower.castle.battle.50skipits", "50 Skip'its",
            "Get 50 Skipits after purchase", "3.99", "conquer.the.tower.castle.battle.50skipits"),

    a_6500diamonds(1, "conquer.the.tower.castle.battle.6500diamonds", "6500Diamonds", "Get 6500 diamonds after purchase", "49.99", "conquer.the.tower.castle.battle.6500diamonds"),

    a_80diamonds(1, "conquer.the.tower.castle.battle.80diamonds", "80Diamonds", "Get 80 diamonds after purchase", "0.99", "conquer.the.tower.castle.battle.80diamonds"),

    a_beginnerbundle(1, "conquer.the.tower.castle.battle.beginnerbundle", "Beginner Bundle",
            "Get the beginner bundle after purchase", "1.99", "conquer.the.tower.castle.battle.beginnerbundle"),

    /**
     * The coin constants use lettered product ids rather than amounts: coin.a is the 15000 pack
     * and coin.c the 500 pack, so the amount cannot be read from the id.
     */
    COINS_15000(1, "conquer.the.tower.castle.battle.coin.a", "15000Coins", "Get 15000 coins after purchase",
            "19.99", "conquer.the.tower.castle.battle.coin.a"),

    COINS_3000(1, "conquer.the.tower.castle.battle.coin.b", "3000Coins", "Get 3000 coins after purchase",
            "4.99", "conquer.the.tower.castle.battle.coin.b"),

    COINS_500(1, "conquer.the.tower.castle.battle.coin.c", "500Coins", "Get 500 coins after purchase",
            "0.99", "conquer.the.tower.castle.battle.coin.c"),

    a_pack(1, "conquer.the.tower.castle.battle.diamond.pack", "Diamond Pack",
            "Get 3600 diamonds after purchase", "2.99", "conquer.the.tower.castle.battle.diamond.pack"),

    a_epicbundle(1, "conquer.the.tower.castle.battle.epicbundle", "Epic Bundle",
            "Get the epic bundle after purchase", "49.99", "conquer.the.tower.castle.battle.epicbundle"),

    a_legendarybundle(1, "conquer.the.tower.castle.battle.legendarybundle", "Legendary Bundle",
            "Get the legendary bundle after purchase", "99.99", "conquer.the.tower.castle.battle.legendarybundle"),
    a_masterbundle(1, "conquer.the.tower.castle.battle.masterbundle", "Master Bundle",
            "Get the master bundle after purchase", "4.99", "conquer.the.tower.castle.battle.masterbundle"),

    a_megabundle(1, "conquer.the.tower.castle.battle.megabundle", "Mega Bundle",
            "Get the mega bundle after purchase", "19.99", "conquer.the.tower.castle.battle.megabundle"),

    a_bank(1, "conquer.the.tower.castle.battle.piggy.bank", "Piggy Bank",
            "Get 4000 diamonds after purchase", "9.99", "conquer.the.tower.castle.battle.piggy.bank"),

    /**
     * Type 2 appears only here and on a_offer; all other items are type 1.
     */
    a_removeads(2, "conquer.the.tower.castle.battle.removeads", "Remove ADS",
            "Remove Ads permanently after purchase", "2.99", "conquer.the.tower.castle.battle.removeads"),

    a_offer(2, "conquer.the.tower.castle.battle.removeads.offer", "Remove ADS Bundle",
            "Remove Ads permanently and get 200 coins after purchase", "2.99", "conquer.the.tower.castle.battle.removeads.offer"),

    a_offer_1(1, "conquer.the.tower.castle.battle.sp.offer", "Special Offer",
            "Get the special offer bundle after purchase", "3.99", "conquer.the.tower.castle.battle.sp.offer"),

    a_superbundle(1, "conquer.the.tower.castle.battle.superbundle", "Super Bundle",
            "Get the super bundle after purchase", "9.99", "conquer.the.tower.castle.battle.superbundle"),

    ;
    /**
     * Category code; in this enum it is always 1 or 2.
     */
    public final int type;
    public final String payId;
    public final String title;
    public final String des;
    /**
     * Price as plain decimal text with no currency symbol, for example "6.99"; it is not parsed
     * here, and several items share a value such as "0.99".
     */
    public final String price;
    /**
     * getProductIdBySku maps from this field to payId.
     */
    public final String sku;

    PayConstant$PayItem(int type, String payId,String title, String des,String price ,String sku) {
        this.type = type;
        this.payId = payId;
        this.title = title;
        this.des = des;
        this.price = price;
        this.sku = sku;
    }

    /**
     * Linear scan over every constant that calls equals on the constant's payId, so a null
     * argument matches nothing instead of throwing.
     */
    public static PayConstant$PayItem getItemByPayId(String payId) {
        for(PayConstant$PayItem item : PayConstant$PayItem.values()) {
            if (item.payId.equals(payId)) {
                return item;
            }
        }
        // No constant matched, including the null case, so callers must check for null.
        return null;
    }

    /**
     * Same scan as getItemByPayId but keyed on sku, and it returns the matching constant's payId
     * rather than the constant; e.g. "conquer.the.tower.castle.battle.coin.b" returns that same
     * string.
     */
    public static String getProductIdBySku(String sku) {
        for(PayConstant$PayItem item : PayConstant$PayItem.values()) {
            if (item.sku.equals(sku)) {
                return item.payId;
            }
        }
        // Returns an empty string rather than null when nothing matches, unlike getItemByPayId.
        return "";
    }
}
