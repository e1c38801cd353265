// Stand-in for Google Play's in-app update library (see AppUpdateManager).
package com.google.android.play.core.appupdate;

/**
 * Carries only availability and version code; Play's class also reports install status and allowed
 * update types.
 */
public class AppUpdateInfo {
    private final int availability;
    private final int availableVersionCode;

    AppUpdateInfo(int availability, int availableVersionCode) {
        this.availability = availability;
        this.availableVersionCode = availableVersionCode;
    }

    public int updateAvailability() {
        return availability;
    }

    public int availableVersionCode() {
        return availableVersionCode;
    }
}
