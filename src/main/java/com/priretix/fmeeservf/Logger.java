/*
 * Static wrappers that send info and error lines to Android's log, always under the FMEEServ tag.
 */
package com.priretix.fmeeservf;

import android.util.Log;

/**
 * Writes the app's messages to Android's log under one tag.
 */
public class Logger {

    private static final String logTag = "FMEEServ";

    public static void info(String text) {
        Log.i(logTag, text);
    }

    public static void error(String text) {
        Log.e(logTag, text);
    }
}
