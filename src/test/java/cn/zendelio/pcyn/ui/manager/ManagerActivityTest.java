/*
 * Drives the manager menu: its title and 90-second auto close, the app update check and download,
 * the emergency door opened by phone number, the inventory grid, and the debug and exit entries.
 * ok and started are shared with DebugActivityTest: ok presses the positive button of the newest
 * MaterialDialog, and started asserts which page was started and returns its intent.
 */
package cn.zendelio.pcyn.ui.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.view.View;

import android_serialport_api.Commands;
import android_serialport_api.SerialPort;
import android_serialport_api.SerialPortUtils;

import cn.zendelio.pcyn.AppTest;
import cn.zendelio.pcyn.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import utils.Constant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ManagerActivityTest extends AppTest {

    static void ok() {
        // The cast throws ClassCastException if the latest dialog is not a MaterialDialog, so call
        // this only while one is showing.
        click(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));
    }

    static Intent started(Activity a, Class<?> page) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(page.getName(), i.getComponent().getClassName());
        return i;
    }

    private static ManagerActivity open() {
        return Robolectric.buildActivity(ManagerActivity.class).setup().get();
    }

    @Test
    public void titleAutoCloseBack() {
        ManagerActivity a = open();
        assertEquals("Quản lý v1.0", ((TextView) a.findViewById(R.id.tv_manager_title)).getText().toString());
        // Still open after 89 seconds and closed two seconds later, which bounds the timeout
        // between 89 and 91 seconds.
        idle(89);
        assertFalse(a.isFinishing());
        idle(2);
        assertTrue(a.isFinishing());
        a = open();
        click(a.findViewById(R.id.ll_manager_back));
        assertTrue(a.isFinishing());
    }

    @Test
    public void update() {
        ManagerActivity a = open();
        View update = a.findViewById(R.id.btn_manager_update);
        JsonObject app = server.data().getAsJsonObject("app");
        // A wrong AppCode gives no version, the right code with Ver 1.0 means the app is current,
        // and Ver 1.0.1 offers the update with its release notes.
        app.addProperty("AppCode", "X");
        click(update);
        waitFor(() -> toast().equals("Không có số phiên bản"));
        app.addProperty("AppCode", "CSMROPCYN");
        app.addProperty("Ver", "1.0");
        click(update);
        waitFor(() -> toast().equals("Không có bản cập nhật."));
        app.addProperty("Ver", "1.0.1");
        click(update);
        waitFor(() -> dialogText().contains("v1.0.1 \nSửa lỗi mở cửa khẩn cấp"));
        ok();
        waitFor(() -> dialogText().contains("Cập nhật thất bại"));
        // After the failed install the bar stays at 100 but is hidden.
        ProgressBar bar = a.findViewById(R.id.updateProgress);
        assertEquals(100, bar.getProgress());
        assertEquals(View.GONE, bar.getVisibility());
        ok();
        // Removing the APK from the server data makes the download answer 404.
        server.data().getAsJsonObject("files").remove(app.get("File").getAsString());
        click(update);
        waitFor(() -> dialogText().contains("v1.0.1"));
        ok();
        waitFor(() -> dialogText().contains("Tải gói cài đặt thất bại: HTTP 404"));
        ok();
        // Each failure dialog was dismissed by its button, so none is left open.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown.isShowing());
        }
        click(update);
        waitFor(() -> dialogText().contains("v1.0.1"));
        // Declining the offer leaves the menu to its own timer, which closes it after 91 seconds.
        click(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE));
        idle(91);
        assertTrue(a.isFinishing());
    }

    private static void emergency(String phone) {
        click(open().findViewById(R.id.btn_manager_emergency_door));
        Dialog pop = ShadowDialog.getLatestDialog();
        ((EditText) pop.findViewById(R.id.et_emergency_door_phone)).setText(phone);
        click(pop.findViewById(R.id.btn_emergency_door_submit));
    }

    @Test
    public void emergencyDoor() throws Exception {
        click(open().findViewById(R.id.btn_manager_emergency_door));
        Dialog pop = ShadowDialog.getLatestDialog();
        EditText phone = pop.findViewById(R.id.et_emergency_door_phone);
        View submit = pop.findViewById(R.id.btn_emergency_door_submit);
        click(submit);
        assertEquals("Vui lòng nhập số điện thoại", toast());
        // The three phone numbers lead to three server outcomes: no pickup order, an order for
        // another machine, and a valid order whose compartment is opened.
        String[][] cases = {{"0900000000", "Không có đơn lấy hàng cho số điện thoại này"},
                {"0922222222", "Đơn lấy hàng không thuộc máy này"}, {"0911111111", "Mở c cửa thành công"}};
        for (String[] c : cases) {
            phone.setText(c[0]);
            click(submit);
            waitFor(() -> dialogText().contains(c[1]));
        }
        assertEquals(Commands.getCommand("0,2"), SerialPort.lastFrame());
        ok();
        assertFalse(pop.isShowing());
        // The second server first reports the pickup as found and then returns NO_DATA, so the
        // follow-up request fails with the server's message.
        answers("{\"Data\":{\"IsSuccess\":true,\"CellID\":\"A02\",\"PickGUID\":\"P-0001\"}}", NO_DATA);
        emergency("0911111111");
        waitFor(() -> dialogText().contains("Máy chủ gặp sự cố"));
        // HOST points back at the main server so that only the port failure remains.
        Constant.HOST = server.url();
        SerialPort.setAvailable("/dev/ttyS1", false);
        waitFor(() -> SerialPortUtils.getMachineInstance() == null);
        emergency("0911111111");
        waitFor(() -> dialogText().contains("Khởi tạo c cổng nối tiếp thất bại"));
    }

    @Test
    public void inventory() {
        ManagerActivity a = open();
        click(a.findViewById(R.id.btn_manager_organize_inventory));
        // The inventory page is built from the intent the menu fired; its grid appears once the
        // compartment list arrives, with four cells and B01 third, and tapping that cell opens its
        // door.
        Activity inv = Robolectric.buildActivity(InventoryActivity.class, started(a, InventoryActivity.class)).setup().get();
        GridView grid = inv.findViewById(R.id.gv_inventory);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(4, grid.getAdapter().getCount());
        TextView cell = (TextView) grid.getAdapter().getView(2, null, grid);
        assertEquals("B01", cell.getText().toString());
        click(cell);
        assertEquals(Commands.getCommand("1,1"), SerialPort.lastFrame());
    }

    @Test
    public void debugAndExit() {
        ManagerActivity a = open();
        click(a.findViewById(R.id.btn_manager_debug));
        started(a, DebugActivity.class);
        click(a.findViewById(R.id.btn_manager_exit_sys));
        // Exit only asks for confirmation here; the test does not confirm it.
        assertTrue(dialogText().contains("Có thoát ứng dụng không?"));
    }
}
