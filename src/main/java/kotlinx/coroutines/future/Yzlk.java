/*
 * Declares an empty final class with no members.
 */
package kotlinx.coroutines.future;

public final class Yzlk {}
