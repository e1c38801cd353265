package adhelpers;

import android.text.TextUtils;

import java.util.Map;

import bidding.BidRequest;

/**
 * The floor of a server-side bid request: the configured price in USD, sent unless the slot's
 * custom parameter s2s_return_floor_price is "0".
 */
public class BidFloorHelper {

    public static void setBidFloor(Map<String, String> customParams, BidRequest request, double price) {
        if (!TextUtils.equals(customParams.get("s2s_return_floor_price"), "0")) {
            request.setS2s_return_floor_price(true);
            request.setBidFloor(price);
            request.setBidFloorCur("USD");
        }
    }
}
