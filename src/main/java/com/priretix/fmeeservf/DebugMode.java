/*
 * Reports a private debug flag that starts false.
 */
package com.priretix.fmeeservf;

public class DebugMode {

    private static boolean enabled = false;

    public static boolean isEnabled() {
        return enabled;
    }
}
