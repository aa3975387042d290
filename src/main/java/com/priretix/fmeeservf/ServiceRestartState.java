/*
 * One static field that the starting components write and FMEEServ reads for its start log.
 */
package com.priretix.fmeeservf;

/**
 * Why FMEEServ was last started by one of the components; FMEEServ logs it when it starts.
 */
public class ServiceRestartState {
    public static String reason;
}
