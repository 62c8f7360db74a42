/*
 * One null-or-empty test; text of only spaces counts as not empty.
 */
package se.c2.business.util;

/**
 * Small text helpers.
 */
public final class StringUtilities {

    private StringUtilities() {
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
