/*
 * Exercises the home screen against the server and the serial port. It covers the start-up
 * authorisation dialog and its countdowns, the stock panel, remote updates pushed over the socket,
 * manager card login, the hidden password entry, the login modes, and the clock and signal view.
 * Tests edit the server's JSON data in place and then let looper time pass, so the activity's own
 * timers refetch and reach a later state without a restart.
 */
package cn.zendelio.pcyn.ui;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import android_serialport_api.SerialPort;

import cn.zendelio.pcyn.AppTest;
import cn.zendelio.pcyn.R;
import cn.zendelio.pcyn.ui.manager.ManagerActivity;
import cn.zendelio.pcyn.ui.register.UserRegisterActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.io.File;

import java.util.Collections;

import utils.Constant;
import utils.WebSocketHelper.WebSocketService;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class IndexActivityTest extends AppTest {
    private static final String MGR = ManagerActivity.class.getName();
    private final Application app = RuntimeEnvironment.getApplication();
    private Index_Activity a;

    private Index_Activity start() {
        // setup() takes the activity through create, start and resume, so the authorisation dialog
        // is already showing when this returns.
        return a = Robolectric.buildActivity(Index_Activity.class).setup().get();
    }

    private void ready() {
        start();
        // The panel gains children only after authorisation and the stock reply have both arrived,
        // so a non-empty panel marks a fully ready screen.
        waitFor(() -> a.ll_index_inventory.getChildCount() > 0);
    }

    private String auth() {
        return text(a.authPop.getView());
    }

    private static String next(Activity x) {
        Intent i = shadowOf(x).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    private void device(String id) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    private ConnectivityManager cm() {
        return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Test
    public void knownMachine() {
        start();
        assertTrue(auth().contains("Mã thiết bị: " + DEVICE));
        waitFor(() -> !a.authPop.isShowing());
        assertEquals("Mã máy: PCYN-0001", a.tv_machineCode.getText().toString());
        assertEquals("Liên hệ: Nguyễn Văn An Điện thoại: 0901234567", a.tv_phone.getText().toString());
        assertEquals(19200, Constant.baud_rate);
    }

    @Test
    public void noNetworkThenUnknownThenRetry() {
        String id = "ffff000011112222";
        device(id);
        // DisConnectCount is static, so it is reset to make the expected countdown text hold no
        // matter which test ran before.
        Constant.DisConnectCount = 0;
        // The current network info is kept so it can be restored once the offline case has been
        // seen.
        NetworkInfo net = cm().getActiveNetworkInfo();
        shadowOf(cm()).setActiveNetworkInfo(null);
        start();
        assertTrue(auth().contains("Mạng chưa kết nối,350Sẽ khởi động lại"));
        // Eleven seconds of looper time take the shown count from 350 to 340.
        idle(11);
        assertTrue(auth().contains("Mạng chưa kết nối,340Sẽ"));
        shadowOf(cm()).setActiveNetworkInfo(net);
        idle(11);
        waitFor(() -> auth().contains("Thiết bị chưa được cấp phép: " + id));
        assertTrue(auth().contains("Thử lại sau 10 giây"));
        // Copying the known machine's record under the new ID registers the device, so the next
        // retry, ten seconds on, succeeds and the dialog closes.
        JsonObject ms = server.data().getAsJsonObject("machines");
        ms.add(id, ms.get(DEVICE));
        idle(11);
        waitFor(() -> !a.authPop.isShowing());
    }

    @Test
    public void failedCallAndBackDoorOnAuthDialog() throws Exception {
        // With no server the request fails at connection level; a long press on the dialog's
        // progress bar is then the only way through to the manager screen.
        server.shutdown();
        start();
        waitFor(() -> auth().contains("Mạng đã ngắt kết nối, vui lòng liên hệ quản trị viên"));
        a.authPop.findViewById(R.id.pb_loadingdata).performLongClick();
        assertEquals(MGR, backDoor("BACKDOOR_PASSWORD"));
    }

    private String backDoor(String pwd) {
        // idle(0) runs pending posts so the password dialog is already shown when it is read.
        idle(0);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.et_back_door)).setText(pwd);
        click(d.findViewById(R.id.btn_back_door));
        // The dialog closes on both a right and a wrong password; the caller tells them apart by
        // whether an activity was started.
        assertFalse(d.isShowing());
        return next(a);
    }

    @Test
    public void stockPanel() throws Exception {
        // A log file dated at time zero is planted so the test can see the activity remove old
        // logs.
        File old = new File(new File(app.getFilesDir(), "log"), "old.txt");
        old.getParentFile().mkdirs();
        old.createNewFile();
        old.setLastModified(0);
        ready();
        // Three compartments with counts 4, 0 and 2; the zero count must get a different colour
        // from the nonzero one.
        assertEquals("Tồn kho\n4\nTồn kho\n0\nTồn kho\n2\n", text(a.ll_index_inventory));
        assertEquals(0xFF005CA1, value(0).getCurrentTextColor());
        assertEquals(0xFFD33B3B, value(1).getCurrentTextColor());
        // The known device starts WebSocketService; the device in emptyStockOldBoardNoTcp starts
        // none.
        assertEquals(WebSocketService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        waitFor(() -> !old.exists());
    }

    private TextView value(int i) {
        // Each panel child holds its label at index 0 and its count at index 1.
        return (TextView) ((ViewGroup) a.ll_index_inventory.getChildAt(i)).getChildAt(1);
    }

    @Test
    public void emptyStockOldBoardNoTcp() {
        // The server data gives this device no stock, a 9600 baud rate and no socket service.
        device("b1b2c3d4e5f60729");
        ready();
        assertEquals("Không có hàng trong kho\n", text(a.ll_index_inventory));
        assertEquals(9600, Constant.baud_rate);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void stockFailureRefreshesOnResume() {
        JsonObject idle = server.data().getAsJsonObject("machines").getAsJsonObject(DEVICE).getAsJsonObject("Idle");
        // A non-numeric count makes the stock request fail and the panel shows the empty text;
        // writing a number back and cycling pause and resume must reload all three compartments.
        idle.addProperty("Ô vừa", "x");
        ActivityController<Index_Activity> c = Robolectric.buildActivity(Index_Activity.class).setup();
        a = c.get();
        waitFor(() -> text(a.ll_index_inventory).equals("Không có hàng trong kho\n"));
        idle.addProperty("Ô vừa", 0);
        c.pause().resume();
        waitFor(() -> a.ll_index_inventory.getChildCount() == 3);
    }

    @Test
    public void remoteUpdate() {
        ready();
        Robolectric.buildService(WebSocketService.class).create();
        // sendMessage is retried until it returns more than zero, so the push is not lost before
        // the service has connected.
        waitFor(() -> server.sendMessage("1") > 0);
        // The first push downloads v1.0.1 to 100 percent and then shows the upgrade failure; with
        // the file removed the download fails, and with Ver lowered to 1.0 only a no-update toast
        // appears.
        waitFor(() -> dialogText().contains("Nâng cấp thất bại"));
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof MaterialDialog
                && ((MaterialDialog) d).getCurrentProgress() == 100 && text(d.getWindow().getDecorView()).contains("nâng cấp...v1.0.1")));
        server.data().getAsJsonObject("files").remove("cn.zendelio.pcyn_1.0.1.apk");
        server.sendMessage("1");
        waitFor(() -> dialogText().contains("Tải gói cài đặt thất bại"));
        server.data().getAsJsonObject("app").addProperty("Ver", "1.0");
        server.sendMessage("1");
        waitFor(() -> toast().equals("Không có bản cập nhật."));
    }

    @Test
    public void managerCard() {
        ready();
        // A long press opens the card dialog with a 31-second countdown; an unknown card is
        // refused, while a manager card opens ManagerActivity and is stored in CardNO.
        a.iv_to_manager.performLongClick();
        idle(0);
        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(dialogText().contains("31 giây"));
        SerialPort.presentCard("0099887766");
        waitFor(() -> dialogText().contains("Thẻ không có quyền quản lý máy này"));
        SerialPort.presentCard("0012345678");
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(MGR, next(a));
        assertEquals("0012345678", Constant.CardNO);
        idle(31);
        assertFalse(card.isShowing());
    }

    @Test
    public void backDoor() {
        ready();
        // Three logo taps followed by the title, and later five logo taps alone, both bring up the
        // password dialog; the wrong password starts nothing and shows a toast.
        for (int i = 0; i < 3; i++) {
            click(a.iv_index_logo);
        }
        click(a.tv_index_title);
        assertNull(backDoor("sai"));
        assertEquals("Mật khẩu sai", toast());
        for (int i = 0; i < 5; i++) {
            click(a.iv_index_logo);
        }
        assertEquals(MGR, backDoor("BACKDOOR_PASSWORD"));
        server.data().getAsJsonObject("machines").getAsJsonObject(DEVICE).getAsJsonObject("Idle").addProperty("Ô nhỏ", 7);
        // Tapping the panel refetches stock and picks up the count of 7 just written.
        click(a.ll_index_inventory);
        waitFor(() -> text(a.ll_index_inventory).startsWith("Tồn kho\n7"));
    }

    @Test
    public void loginModes() {
        ready();
        View[] b = {a.iv_main_in, a.iv_main_out, a.ll_user_center};
        String[] m = {"Gửi hàng", "Lấy hàng", "Trung tâm người dùng"};
        LoginActivity l = null;
        for (int i = 0; i < 3; i++) {
            click(b[i]);
            // fromActivity records which of the three entries was pressed, 0 to 2, and
            // LoginActivity shows the matching mode title.
            assertEquals(i, Constant.fromActivity);
            Intent in = shadowOf(a).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), in.getComponent().getClassName());
            l = Robolectric.buildActivity(LoginActivity.class, in).setup().get();
            assertEquals(m[i], ((TextView) l.findViewById(R.id.tv_login_mode)).getText().toString());
        }
        click(l.findViewById(R.id.btn_login_register));
        assertEquals(UserRegisterActivity.class.getName(), next(l));
    }

    @Test
    public void clockAndSignal() {
        ready();
        idle(61);
        // The text is cleared after a minute, so the next one-second tick must write it again as a
        // time.
        a.tv_now_time.setText("");
        idle(1);
        assertTrue(a.tv_now_time.getText().toString().matches("\\d+:\\d\\d.*"));
        shadowOf(cm()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("WIFI 4", signal(-73));
        shadowOf(cm()).setActiveNetworkInfo(null);
        assertEquals("× 0", signal(-73));
    }

    private String signal(int rssi) {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.singletonList(
                CellSignalStrengthGsmBuilder.newBuilder().setRssi(rssi).build())).build());
        // The view is drawn into a 90 by 10 bitmap, and five pixels on the bottom row, ten apart
        // from x=45, are sampled; each one in the lit colour counts as one bar.
        Bitmap b = Bitmap.createBitmap(90, 10, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        a.signalView.layout(0, 0, 90, 10);
        a.signalView.draw(c);
        int lit = 0;
        for (int i = 0; i < 5; i++) {
            lit += b.getPixel(45 + 10 * i, 9) == 0xFF2E7D32 ? 1 : 0;
        }
        // The result is the first drawn text plus the bar count, so rssi -73 on Wi-Fi gives "WIFI
        // 4" and no network gives "× 0".
        return shadowOf(c).getDrawnTextEvent(0).text + " " + lit;
    }
}
