/* Stand-in for the Moloco ads SDK, com.moloco.sdk.publisher: only the members the project calls. */
package com.moloco.sdk.publisher;

public class MolocoAdError {

    public enum ErrorType {
        SDK_INIT_ERROR(1001, "SDK not initialized"),
        AD_LOAD_FAILED(1002, "Ad load failed"),
        AD_SHOW_ERROR(1003, "Ad show failed");

        private final int code;
        private final String description;

        ErrorType(int code, String description) {
            this.code = code;
            this.description = description;
        }

        public int getErrorCode() {
            return code;
        }

        public String getDescription() {
            return description;
        }
    }

    public enum AdCreateError {
        SDK_INIT_WAS_NOT_COMPLETED(2001, "SDK initialization was not completed");

        private final int code;
        private final String description;

        AdCreateError(int code, String description) {
            this.code = code;
            this.description = description;
        }

        public int getErrorCode() {
            return code;
        }

        public String getDescription() {
            return description;
        }
    }

    private final ErrorType errorType;
    private final String description;

    MolocoAdError(ErrorType errorType, String description) {
        this.errorType = errorType;
        this.description = description;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public String getDescription() {
        return description;
    }
}
