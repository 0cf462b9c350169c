/*
 * Pins the serial protocol helpers to fixed hex frames and checks how
 * SerialResultUtil.handleResult turns a reply into success or a message. DebugActivityTest reuses
 * the ERR table, so both readers of status bytes are held to the same codes and texts.
 */
package android_serialport_api;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SerialRulesTest {
    /** Status byte -> message, as SerialResultUtil and DebugActivity.hex2ErrorMsg both show it. */
    public static final String[][] ERR = {{"A0", "Mã byte không khớp với số byte đã gửi"}, {"A1", "Lỗi CRC"},
            {"A2", "Kệ hàng vượt quá phạm vi"}, {"A3", "Không có mã chức năng tương ứng"}, {"A4", "Không có chế độ tương ứng"},
            {"A5", "Mã bắt đầu hoặc mã dừng sai"}, {"C0", "Đọc nhiệt độ thất bại"}, {"C1", "Nhiệt độ vượt quá phạm vi"},
            {"C2", "Bảo vệ quá dòng, quá tải"}};

    @Test
    public void frames() {
        assertEquals("374B", ChangeTool.getCrc("313233343536373839"));
        assertEquals("FF0A01A20B01033A8EFE", Commands.getCommand("1, 3"));
        assertEquals("FF0A00A20B0100474FFE", Commands.getControlCmd());
        assertEquals("FF0701B081D5FE", Commands.getDeviceBoardInfo("1"));
        assertEquals("LOCK", ChangeTool.fromHexString("4C4F434B"));
    }

    @Test
    public void results() {
        assertTrue(SerialResultUtil.handleResult("FF0601A200FE").isSuccess());
        // Each listed status code sits in an otherwise well-formed reply, so the reply must fail
        // and carry exactly the message from its table row.
        for (String[] e : ERR) {
            ShipmentResult r = SerialResultUtil.handleResult("FF0601A2" + e[0] + "FE");
            assertFalse(r.isSuccess());
            assertEquals(e[1], r.getResultMsg());
        }
        // Null, an empty string, a truncated frame, a reply that differs from the good one in its
        // first, second or last byte, an unlisted status and plain text must all come back as a
        // failed result, not an exception.
        for (String bad : new String[]{null, "", "FF0601A200", "FE0601A200FE", "FF0601A200FF", "FF0701A200FE", "FF0601A2B9FE", "4C4F434B"}) {
            assertFalse(bad, SerialResultUtil.handleResult(bad).isSuccess());
        }
    }
}
