/* Stand-in for the Moloco ads SDK, com.moloco.sdk.publisher: only the members the project calls. */
package com.moloco.sdk.publisher;

public interface MolocoBidTokenListener {
    /** The token, or an error type (the token then empty). */
    void onBidTokenResult(String token, MolocoAdError.ErrorType errorType);
}
