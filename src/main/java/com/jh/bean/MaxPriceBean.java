package com.jh.bean;

import java.util.HashMap;
import java.util.List;

/**
 * The outcome of a MAX fill for the price reports: the winning platform(s), and the two best
 * prices under the winner's (the second price and its backup).
 */
public class MaxPriceBean {
    private final List<HashMap<String, Object>> maxPriceSuccessPlat;
    private final double secondBidPrice, secondBidPriceBackUp;
    private final int priceAdzPlat;

    public MaxPriceBean(List<HashMap<String, Object>> maxPriceSuccessPlat, double secondBidPrice, double secondBidPriceBackUp, int priceAdzPlat) {
        this.maxPriceSuccessPlat = maxPriceSuccessPlat;
        this.secondBidPrice = secondBidPrice;
        this.secondBidPriceBackUp = secondBidPriceBackUp;
        this.priceAdzPlat = priceAdzPlat;
    }

    public List<HashMap<String, Object>> getMaxPriceSuccessPlat() {
        return maxPriceSuccessPlat;
    }

    public double getSecondBidPrice() {
        return secondBidPrice;
    }

    public double getSecondBidPriceBackUp() {
        return secondBidPriceBackUp;
    }

    public int getPriceAdzPlat() {
        return priceAdzPlat;
    }
}
