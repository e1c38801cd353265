/* Stand-in for the LormeTix ADN SDK (the maker's own ad network), com.lormetix.adn: only the members the project calls. */
package com.lormetix.adn.ads;

import java.util.Map;

/** How an ad is loaded: extras, the won bid's payload (none for the waterfall) and sound. */
public class AdConfig {
    public enum SoundState { MUTED, UNMUTED }

    private final String payload;

    private AdConfig(String payload) {
        this.payload = payload;
    }

    public String getPayload() {
        return payload;
    }

    public static class Builder {
        private String payload;

        public Builder extra(Map<String, String> extra) {
            return this;
        }

        public Builder payload(String payload) {
            this.payload = payload;
            return this;
        }

        public Builder mute(SoundState state) {
            return this;
        }

        public AdConfig build() {
            return new AdConfig(payload);
        }
    }
}
