/* Stand-in for the Fyber (DT Exchange) Inneractive SDK, com.fyber.inneractive.sdk.external: only the members the project calls. */
package com.fyber.inneractive.sdk.external;

public interface InneractiveUnitController {
    class AdDisplayError {
        private final String message;

        public AdDisplayError(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
