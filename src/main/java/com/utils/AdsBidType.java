package com.utils;

/**
 * How a platform takes part: WTF waterfall, C2S client-side bid, S2S server-side bid, BKS bid kit
 * (server-side too).
 */
public enum AdsBidType {
    WTF, C2S, S2S, BKS
}
