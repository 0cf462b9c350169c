/*
 * Turns a lock-board reply in hex into a success flag and a Vietnamese message for the page.
 */
package android_serialport_api;

/**
 * Reads the board's 6-byte status reply FF 06 address function status FE: status 00 is success.
 */
public class SerialResultUtil {

    public static ShipmentResult handleResult(String hex) {
        // The reply must be exactly 12 hex characters, in upper case as bytesToHex writes them.
        // Any other length, including one burst that holds two replies, is rejected with the raw
        // text.
        if (hex == null || hex.length() != 12 || !hex.startsWith("FF06") || !hex.endsWith("FE")) {
            return new ShipmentResult(false, "Phản hồi không hợp lệ: " + hex);
        }
        // Characters 8–9 are the fifth byte, so FF0603A200FE has status 00 and succeeds.
        String status = hex.substring(8, 10);
        switch (status) {
            case "00":
                return new ShipmentResult(true, "Thành công");
            case "A0":
                return new ShipmentResult(false, "Mã byte không khớp với số byte đã gửi");
            case "A1":
                return new ShipmentResult(false, "Lỗi CRC");
            case "A2":
                return new ShipmentResult(false, "Kệ hàng vượt quá phạm vi");
            case "A3":
                return new ShipmentResult(false, "Không có mã chức năng tương ứng");
            case "A4":
                return new ShipmentResult(false, "Không có chế độ tương ứng");
            case "A5":
                return new ShipmentResult(false, "Mã bắt đầu hoặc mã dừng sai");
            case "C0":
                return new ShipmentResult(false, "Đọc nhiệt độ thất bại");
            case "C1":
                return new ShipmentResult(false, "Nhiệt độ vượt quá phạm vi");
            case "C2":
                return new ShipmentResult(false, "Bảo vệ quá dòng, quá tải");
            default:
                return new ShipmentResult(false, "Mã trạng thái không xác định: " + status);
        }
    }
}
