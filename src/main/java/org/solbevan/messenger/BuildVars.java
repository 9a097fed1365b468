/*
 * Build-wide switches; LOGS_ENABLED gates only the debug output of FileLog.d.
 */
package org.solbevan.messenger;

public class BuildVars {
    public static boolean LOGS_ENABLED = true;
    public static int BUILD_VERSION = 1;
    public static int BUILD_VERSION_CODE = 1;
}
