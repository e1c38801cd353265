/*
 * Declares a public final class that has no declared members.
 */
package audio;

public final class EmptyAudioStubD {
}
