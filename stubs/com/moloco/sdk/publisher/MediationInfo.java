/* Stand-in for the Moloco ads SDK, com.moloco.sdk.publisher: only the members the project calls. */
package com.moloco.sdk.publisher;

/** The mediation that asks for the ads. */
public class MediationInfo {
    private final String name;

    public MediationInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
