/*
 * Declares a public final class that has no declared members.
 */
package misc;

public final class EmptyMiscStubE {
}
