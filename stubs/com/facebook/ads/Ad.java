/* Stand-in for Meta Audience Network SDK, com.facebook.ads: only the members the project calls. */
package com.facebook.ads;

/** An ad of the SDK. */
public interface Ad {
}
