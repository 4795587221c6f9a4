/*
 * Shared mutable settings and request codes; SessionUtils.setSession overwrites IDUSER with the
 * logged-in point's id.
 */
package com.dorvetor.inhouse.Utils;

public class CONSTANTS {
    public static String APIURL = System.getProperty("inhouse.api.closeddays", "https://queue-api.example/json/apiantreuwa.php");
    public static String IDPOINT = "0";

    public static final int REQUEST_ACCESS_COARSE_LOCATION = 0x16;
    public static final int REQUEST_CODE_BLUETOOTH_ENABLE = 0;

    /**
     * Service UUID that BluetoothConnectionManager passes when it creates its RFCOMM socket.
     */
    public static String DEFAULT_UUID = "00001101-0000-1000-8000-00805F9B34FB";
    public static String CHARSET_US = "US-ASCII";
    public static String IDUSER = "1";
}
