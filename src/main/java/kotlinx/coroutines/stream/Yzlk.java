/*
 * Declares an empty final class with no members.
 */
package kotlinx.coroutines.stream;

public final class Yzlk {}
