/*
 * Treats null, empty and whitespace-only strings alike as blank.
 */
package com.alvoto.helpers;

public final class StringHelper {
    public static boolean isNullOrBlank(String str) {
        return str == null || str.trim().length() == 0;
    }
}
