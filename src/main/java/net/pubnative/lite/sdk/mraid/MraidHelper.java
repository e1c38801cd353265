package net.pubnative.lite.sdk.mraid;

/**
 * Final and without members, so it holds no state and cannot be subclassed.
 */
public final class MraidHelper {
}
