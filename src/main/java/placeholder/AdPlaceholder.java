/*
 * Declares a public final class that has no declared members.
 */
package placeholder;

public final class AdPlaceholder {
}
