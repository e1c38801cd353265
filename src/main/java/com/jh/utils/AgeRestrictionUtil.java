package com.jh.utils;

/**
 * The user's age for the ad networks' child-directed setting. The app asks no age, so none is
 * known and no user is age restricted.
 */
public class AgeRestrictionUtil {

    public static boolean canReturnAge() {
        return false;
    }

    public static boolean isAgeRestrictedUser() {
        return false;
    }
}
