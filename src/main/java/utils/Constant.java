/*
 * Holds app-wide values in public static fields that any class may read or change.
 */
package utils;

import android.os.Handler;

import android_serialport_api.BAUDRATE;

public class Constant {
    /**
     * Server address; its first value comes from the setting pcyn.host (a system property), the vendor's by default.
     */
    public static String HOST = System.getProperty("pcyn.host", "http://api.vendor.example/api/");
    public static String MachineGuid;
    public static String MachineCode;
    public static String CardNO;
    public static String UserNo;
    public static String LoginType;
    public static int DisConnectCount = 0;
    /**
     * Defaults to the rate that BAUDRATE gives for B9600.
     */
    public static int baud_rate = BAUDRATE.getBaudrate(BAUDRATE.B9600);
    /** 0 in, 1 out, 2 user centre */
    public static int fromActivity = 0;
    public static boolean IsEnableTCP = false;
    public static boolean isRefreshInventory = false;
    /**
     * Stays null until it is set elsewhere; WebSocketService skips messages while it is null.
     */
    public static Handler globalHandler;
}
