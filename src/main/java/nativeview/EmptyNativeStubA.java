/*
 * Declares a public final class that has no declared members.
 */
package nativeview;

public final class EmptyNativeStubA {
}
