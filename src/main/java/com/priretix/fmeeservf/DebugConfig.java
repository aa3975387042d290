/*
 * Holds one mutable global flag that shortens transition log lines.
 */
package com.priretix.fmeeservf;

public class DebugConfig {
    /** When set, transitions are logged without their details. */
    public static boolean minimalLogging = false;
}
