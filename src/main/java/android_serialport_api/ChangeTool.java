/*
 * Converts between hex text and bytes, and computes the frame checksum that Commands appends to
 * every command.
 */
package android_serialport_api;

import java.nio.charset.StandardCharsets;

/**
 * Hex text <-> bytes, and the frame CRC: CRC-16/MODBUS, written low byte first.
 */
public class ChangeTool {

    public static byte[] hexToBytes(String hex) {
        // Each byte takes two characters, so a trailing odd character is dropped by the halving.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (Character.digit(hex.charAt(2 * i), 16) << 4 | Character.digit(hex.charAt(2 * i + 1), 16));
        }
        return bytes;
    }

    public static String bytesToHex(byte[] bytes, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // The & 0xFF stops negative bytes from sign-extending, so byte 0x80 prints as 80 and
            // not as FFFFFF80.
            sb.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return sb.toString();
    }

    public static String getCrc(String hex) {
        int crc = 0xFFFF;
        for (byte b : hexToBytes(hex)) {
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        // The low byte comes first, so a register of 0x1234 is written as 3412.
        return String.format("%02X%02X", crc & 0xFF, crc >>> 8);
    }

    public static String fromHexString(String hex) {
        // Reads the bytes the hex spells as UTF-8 text.
        return new String(hexToBytes(hex), StandardCharsets.UTF_8);
    }
}
