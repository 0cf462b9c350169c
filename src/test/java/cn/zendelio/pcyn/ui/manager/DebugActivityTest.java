/*
 * Drives the manager debug screen: card reading, opening every compartment, rewriting board
 * addresses, reading the board's replies, single door tests, board info, the control door and the
 * two door-grid pages. Serial effects are checked with SerialPort.lastFrame against Commands or
 * fixed hex frames, and outcomes through the toast or dialog text, using ok and started from
 * ManagerActivityTest.
 */
package cn.zendelio.pcyn.ui.manager;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import android_serialport_api.Commands;
import android_serialport_api.SerialPort;
import android_serialport_api.SerialPortUtils;
import android_serialport_api.SerialRulesTest;

import cn.zendelio.pcyn.AppTest;
import cn.zendelio.pcyn.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import utils.Constant;

import static cn.zendelio.pcyn.ui.manager.ManagerActivityTest.ok;
import static cn.zendelio.pcyn.ui.manager.ManagerActivityTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DebugActivityTest extends AppTest {

    private static DebugActivity open() {
        DebugActivity a = Robolectric.buildActivity(DebugActivity.class).setup().get();
        // The screen opens with a dialog that closes once its start-up work is done; tests act
        // only after that.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return a;
    }

    private static void put(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static void sees(String msg, Runnable act) {
        // reset clears the earlier toast, so an older identical message cannot satisfy the wait.
        ShadowToast.reset();
        act.run();
        waitFor(() -> toast().equals(msg));
    }

    @Test
    public void loadCardBack() throws Exception {
        DebugActivity a = open();
        SerialPort.presentCard("0012345678");
        TextView card = a.findViewById(R.id.tv_debug_card_no);
        waitFor(() -> card.getText().toString().equals("Số thẻ：0012345678"));
        click(a.findViewById(R.id.ll_debug_back));
        assertTrue(a.isFinishing());
        // With the server down the second screen gets a connection error and no compartment list,
        // so open-all reports that there are no shelves.
        server.shutdown();
        DebugActivity b = Robolectric.buildActivity(DebugActivity.class).setup().get();
        waitFor(() -> dialogText().contains("Lỗi kết nối máy chủ"));
        ok();
        click(b.findViewById(R.id.btn_open_all_door));
        waitFor(() -> dialogText().contains("Chưa có kệ hàng"));
    }

    @Test
    public void openAll() throws Exception {
        // An extra compartment C01 is added that the board answers with the out-of-range status,
        // so the result list ends with one failure after four successes.
        server.data().getAsJsonObject("machines").getAsJsonObject(DEVICE).getAsJsonObject("Roads").addProperty("C01", "0,20");
        DebugActivity a = open();
        click(a.findViewById(R.id.btn_open_all_door));
        Dialog pop = ShadowDialog.getLatestDialog();
        TextView lines = pop.findViewById(R.id.tv_shop_data);
        waitFor(() -> lines.getText().toString().equals("Kệ A01: mở thành công\nKệ A02: mở thành công\nKệ B01: mở thành công\n"
                + "Kệ B02: mở thành công\nKệ C01: mở thất bại (Kệ hàng vượt quá phạm vi)\n"));
        // While the result dialog is open the page stays up; once it is closed, 91 seconds later
        // the page finishes on its own.
        idle(100);
        assertFalse(a.isFinishing());
        click(pop.findViewById(R.id.closeTip));
        idle(91);
        assertTrue(a.isFinishing());
        // An unknown machine GUID and a reply with null Data both leave the list empty.
        Constant.MachineGuid = "guid-0002";
        click(open().findViewById(R.id.btn_open_all_door));
        waitFor(() -> dialogText().contains("Chưa có kệ hàng"));
        answers(NO_DATA);
        click(open().findViewById(R.id.btn_open_all_door));
        waitFor(() -> dialogText().contains("Chưa có kệ hàng"));
    }

    @Test
    public void changeAddress() {
        DebugActivity a = open();
        View m20 = a.findViewById(R.id.btn_changeAdd2_0);
        // Empty fields are reported in order, the source address first and then the target.
        sees("Vui lòng nhập địa chỉ nguồn.", () -> click(m20));
        put(a, R.id.et_original_Add, "1");
        sees("Vui lòng nhập địa chỉ đích.", () -> click(m20));
        put(a, R.id.et_target_Add, "2");
        click(m20);
        // Confirming the prompt sends the address frame, and the board's reply yields the success
        // toast; mode 21 adds a request to power-cycle the cabinet.
        assertTrue(dialogText().contains("1 thành：2"));
        sees("Ghi địa chỉ thành công", ManagerActivityTest::ok);
        assertEquals("FF0801C002B275FE", SerialPort.lastFrame());
        click(a.findViewById(R.id.btn_changeAdd2_1));
        sees("Ghi địa chỉ thành công, vui lòng rút và cắm lại nguồn tủ.", ManagerActivityTest::ok);
        assertEquals("FF0A01C2000102948CFE", SerialPort.lastFrame());
        // With source 12 the reply carries a status code, and its own message is shown rather than
        // the generic failure.
        put(a, R.id.et_original_Add, "12");
        click(m20);
        sees("Mã bắt đầu hoặc mã dừng sai", ManagerActivityTest::ok);
    }

    @Test
    public void replyReading() {
        DebugActivity a = open();
        String ok20 = "Ghi địa chỉ thành công", ok21 = ok20 + ", vui lòng rút và cắm lại nguồn tủ.", fail = "Ghi địa chỉ thất bại";
        // Each case is mode, reply and expected toast: a full success reply and one cut short must
        // both succeed, while a status reply or a bare stub must fail.
        String[][] cases = {{"20", "FF0801C002B275FE", ok20}, {"20", "FF0801C002B2FE", ok20}, {"20", "FF0601C0B9FE", fail}, {"20", "FF06", fail},
                {"21", "FF0A01C2000102948CFE", ok21}, {"21", "FF0A01C2000102948C", ok21}, {"21", "FF0601C2B9FE", fail}, {"21", "FF06FE", fail}};
        for (String[] c : cases) {
            sees(c[2], () -> a.hex2ErrorMsg(Integer.parseInt(c[0]), c[1]));
        }
        // Each known status code gives its table message in both modes 20 and 21, the same as
        // SerialResultUtil.
        for (String[] e : SerialRulesTest.ERR) {
            for (int m = 20; m < 22; m++) {
                // The loop variable changes, so the lambda needs this final copy.
                int model = m;
                sees(e[1], () -> a.hex2ErrorMsg(model, "FF0601C2" + e[0] + "FE"));
            }
        }
    }

    @Test
    public void deviceTest() {
        DebugActivity a = open();
        View spiral = a.findViewById(R.id.btn_spiral);
        int[] ids = {R.id.et_device_test1, R.id.et_device_test2, R.id.et_device_test3};
        String[] need = {"địa chỉ", "hàng", "cột"}, val = {"1", "1", "3"};
        // Each missing field (address, row, column) is reported in turn before it is filled; with
        // 1, 1 and 3 the spiral frame is sent, and the lattice button sends the frame of
        // Commands.getCommand("1, 3").
        for (int i = 0; i < 3; i++) {
            sees("Vui lòng nhập " + need[i] + ".", () -> click(spiral));
            put(a, ids[i], val[i]);
        }
        click(spiral);
        assertEquals("FF0C01A30B0103010012AFFE", SerialPort.lastFrame());
        click(a.findViewById(R.id.btn_Lattice));
        assertEquals("FF0A01A20B01033A8EFE", SerialPort.lastFrame());
    }

    @Test
    public void boardInfo() {
        DebugActivity a = open();
        View info = a.findViewById(R.id.btn_device_info);
        sees("Vui lòng nhập địa chỉ.", () -> click(info));
        put(a, R.id.et_device_info, "1");
        click(info);
        TextView shown = a.findViewById(R.id.tv_device_info);
        waitFor(() -> shown.getText().toString().equals("LOCK BOARD V1.0 ADDR 01"));
    }

    @Test
    public void controlDoor() {
        sees("Mở thành công", () -> click(open().findViewById(R.id.btn_open_control_door)));
        assertEquals(Commands.getControlCmd(), SerialPort.lastFrame());
        // Unplugging the path makes the machine port instance become null, so a fresh screen
        // reports the port failure instead of sending.
        SerialPort.setAvailable("/dev/ttyS1", false);
        waitFor(() -> SerialPortUtils.getMachineInstance() == null);
        DebugActivity a = open();
        sees("Khởi tạo c cổng nối tiếp thất bại, vui lòng kiểm tra.", () -> click(a.findViewById(R.id.btn_open_control_door)));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void doorPages() {
        DebugActivity a = open();
        int[] btn = {R.id.btn_open_all_door_view_new, R.id.btn_open_all_door_view_old};
        Class[] page = {OpenDoorNewActivity.class, OpenDoorOldActivity.class};
        String[] door = {"1,2", "0,9"};
        for (int i = 0; i < 2; i++) {
            click(a.findViewById(btn[i]));
            // Each page is built from the intent the debug screen fired; cell 8 of its 15 opens
            // the listed door, and the page closes itself after 91 seconds.
            Activity p = (Activity) Robolectric.buildActivity(page[i], started(a, page[i])).setup().get();
            GridView grid = p.findViewById(R.id.gv_data1);
            assertEquals(15, grid.getAdapter().getCount());
            click(grid.getAdapter().getView(8, null, grid));
            assertEquals(Commands.getCommand(door[i]), SerialPort.lastFrame());
            idle(91);
            assertTrue(p.isFinishing());
        }
        SerialPort.setAvailable("/dev/ttyS1", false);
        waitFor(() -> SerialPortUtils.getMachineInstance() == null);
        // Without a port the door page shows the failure dialog and finishes once it is confirmed.
        Activity p = Robolectric.buildActivity(OpenDoorNewActivity.class).setup().get();
        assertTrue(dialogText().contains("Khởi tạo cổng nối tiếp thất bại"));
        ok();
        assertTrue(p.isFinishing());
    }
}
