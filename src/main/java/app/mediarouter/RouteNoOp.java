/*
 * Holds resetState, a static method whose empty body changes nothing.
 */
package app.mediarouter;

public final class RouteNoOp {

    public static void resetState() {
    }
}
