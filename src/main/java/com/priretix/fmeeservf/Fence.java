/*
 * A plain data holder for one fence: its id, radius and exit time.
 */
package com.priretix.fmeeservf;

/**
 * A geofence of the app. An exitTime of 0 means it has not been exited yet.
 */
public class Fence {
    public int fenceId;
    public double radius;
    public long exitTime;
}
