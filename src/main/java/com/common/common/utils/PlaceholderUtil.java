/*
 * Declares an empty final utility class that has no members.
 */
package com.common.common.utils;

public final class PlaceholderUtil {
}
