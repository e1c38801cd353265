/*
 * Lower-case store channel names held as plain String constants.
 */
package com.common.common;

/**
 * 第三方商店渠道名
 */
public class Channel {
    public static final String GOOGLE = "google";
    public static final String SAMSUNG = "samsung";
    public static final String AMAZON = "amazon";
}
