/*
 * Declares an empty final class with no fields or methods.
 */
package app.mediarouter;

public final class MediaRouteStubB {
}
