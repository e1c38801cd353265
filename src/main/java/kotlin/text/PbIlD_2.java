/*
 * Declares an empty final class with no members.
 */
package kotlin.text;

public final class PbIlD_2 {}
