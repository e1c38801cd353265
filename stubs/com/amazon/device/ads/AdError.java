/* Stand-in for Amazon Publisher Services (APS) ads SDK, com.amazon.device.ads: only the members the project calls. */
package com.amazon.device.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
