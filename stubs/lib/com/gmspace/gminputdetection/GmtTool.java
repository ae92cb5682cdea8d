// Stand-in for the GM input-detection device SDK (com.gmspace.gminputdetection): a plain version written
// from the SDK's calls; it only records whether it monitors.
package com.gmspace.gminputdetection;

public class GmtTool {

    private static boolean monitoring;

    public static void startMonitor() {
        monitoring = true;
    }

    public static void stopMonitor() {
        monitoring = false;
    }

    public static boolean isMonitoring() {
        return monitoring;
    }
}
