/*
 * Treats a null Boolean as false instead of throwing on unboxing.
 */
package org.ixritra.sdk.utils;

/**
 * Null-safe value checks.
 */
public class Checks {
    public static boolean isTrue(Boolean value) {
        return value != null && value;
    }
}
