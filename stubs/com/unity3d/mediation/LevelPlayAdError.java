// Stand-in for Unity LevelPlay: a load or show error.
package com.unity3d.mediation;

public class LevelPlayAdError {
    public static final int NO_FILL = 509;
    public static final int NOT_INITIALIZED = 626;

    private final int code;
    private final String message;

    public LevelPlayAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }

    public String toString() {
        return code + " " + message;
    }
}
