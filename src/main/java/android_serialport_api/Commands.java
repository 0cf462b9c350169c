/*
 * Builds the hex command strings for the lock board by wrapping an address, a function and a body
 * in the frame and its CRC.
 */
package android_serialport_api;

/**
 * Lock-board frames: FF, length of the whole frame, address, function, body, CRC of all before it, FE.
 */
public class Commands {

    /** realCode "board,door" (decimal): a lock board is one row of locks, so row 01, column = door, at address = board. */
    public static String getCommand(String realCode) {
        String[] parts = realCode.split(",");
        // Both numbers must be 0–255 so that each fills exactly two hex digits. A missing comma or
        // a value that is not a number throws.
        return lattice(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()));
    }

    /** The control board's own door: address 00, door 00. */
    public static String getControlCmd() {
        return lattice(0, 0);
    }

    /** Function B0; the typed address goes in as DebugActivity's test commands put it ("0" + address). */
    public static String getDeviceBoardInfo(String address) {
        // With a one-character address, "1" gives 01B0 and a frame length of 07.
        return frame("0" + address + "B0");
    }

    private static String lattice(int board, int door) {
        return frame(String.format("%02XA20B01%02X", board, door));
    }

    private static String frame(String addressFunctionBody) {
        // The +5 counts FF, the length byte, two CRC bytes and FE. For example, getCommand("3,5")
        // gives the body 03A20B0105 (5 bytes), so the length is 0A and the frame is FF0A03A20B0105
        // + CRC + FE, ten bytes in all.
        String head = String.format("FF%02X", addressFunctionBody.length() / 2 + 5) + addressFunctionBody;
        return head + ChangeTool.getCrc(head) + "FE";
    }
}
