/*
 * Extracts bit fields from an int flag word and builds such words by OR-ing parts together. Type
 * occupies bits 0-2, priority bits 3-4, two single flags bits 5 and 6, mode bits 7-8 and status
 * bits 9-11, and each getter returns its bits in place, unshifted.
 */
package app.mediarouter;

public final class RouteFlagMasks {

    public static int getPriorityBits(int v) {
        return v & 0x18;
    }

    public static int getTypeBits(int v) {
        return v & 7;
    }

    public static int getStatusBits(int v) {
        return v & 0xe00;
    }

    public static int getModeMask(int v) {
        return v & 0x180;
    }

    public static int getFlag5(int v) {
        return v & 0x20;
    }

    public static int getFlag6(int v) {
        return v & 0x40;
    }

    /**
     * Type 4 always matches; type 3 matches only when acceptIndirect is true.
     */
    public static boolean isTypeMatch(int v, boolean acceptIndirect) {
        int type = getTypeBits(v);
        return type == 4 || (acceptIndirect && type == 3);
    }

    /**
     * Example: withDefaults(3) is 3|128 = 131, and getModeMask of that gives 128.
     */
    public static int withDefaults(int count) {
        return combineFlags128(count, 0, 0, 0);
    }

    public static int combineFlags128(int a, int b, int c, int d) {
        return combineFlags(a, b, c, 0, 128, d);
    }

    public static int combineFlagsWith128(int a, int b, int c) {
        return combineFlags(a, b, c, 0, 128, 0);
    }

    public static int combineFlagsWithDefault(int a, int b, int c, int d, int e) {
        return combineFlags(a, b, c, d, e, 0);
    }

    public static int combineFlags(int a, int b, int c, int d, int e, int f) {
        return a | b | c | d | e | f;
    }
}
