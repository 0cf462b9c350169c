/*
 * Maps each supported serial speed to its bits-per-second value, which is read through
 * getBaudrate.
 */
package android_serialport_api;

public enum BAUDRATE {
    B9600(9600), B19200(19200);

    private final int value;

    BAUDRATE(int value) {
        this.value = value;
    }

    public static int getBaudrate(BAUDRATE baudrate) {
        return baudrate.value;
    }
}
