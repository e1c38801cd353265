/*
 * Declares a public final class that has no declared members.
 */
package stubs;

public final class EmptyAdStubB {
}
