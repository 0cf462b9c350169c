/*
 * Drives UserRegisterActivity under Robolectric against the test server and card reader set up by
 * AppTest. It covers requesting an SMS code, checking the form and registering, binding a swiped
 * card, and the on-screen keypad with its inactivity timer. open() builds a new activity before
 * each test, and some tests call it again after changing how the server answers. register() runs
 * the whole successful sign-up and returns only once Constant.UserNo is set, so steps that need a
 * user, such as binding, come after it.
 */
package cn.zendelio.pcyn.ui.register;

import android.app.Dialog;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import android_serialport_api.SerialPort;
import cn.zendelio.pcyn.AppTest;
import cn.zendelio.pcyn.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import utils.Constant;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class UserRegisterActivityTest extends AppTest {
    /**
     * The activity under test; open() replaces it, so a test that reopens must read fields through
     * this after the call.
     */
    UserRegisterActivity a;

    @Before
    public void open() {
        a = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
    }

    /**
     * Waits until the latest dialog's text contains the fragment, so it passes on part of a
     * message such as "31 giây".
     */
    void tip(String text) {
        waitFor(() -> dialogText().contains(text));
    }

    void register(String phone) {
        a.et_user_register_phone.setText(phone);
        click(a.btn_user_register_send);
        // The server has issued a code only once the countdown has made the button unclickable, so
        // smsCode(phone) is read after this wait and not before.
        waitFor(() -> !a.btn_user_register_send.isClickable());
        a.et_user_register_code.setText(server.smsCode(phone));
        a.et_user_register_pwd.setText("1234");
        a.et_user_register_cpwd.setText("1234");
        click(a.btn_user_register_submit);
        // Success is detected through the static user number, not through the UI.
        waitFor(() -> Constant.UserNo != null);
    }

    @Test
    public void smsCode() throws Exception {
        Button b = a.btn_user_register_send;
        click(b);
        // An empty phone number is refused with a toast before any request is sent.
        assertEquals("Vui lòng nhập số điện thoại", toast());
        a.et_user_register_phone.setText("0987654321");
        click(b);
        tip("Số điện thoại đã được đăng ký");
        // A refused number starts no countdown, so the button stays usable.
        assertTrue(b.isClickable());
        a.et_user_register_phone.setText("0900000001");
        click(b);
        waitFor(() -> !b.isClickable());
        assertNotNull(server.smsCode("0900000001"));
        assertEquals(R.drawable.shape_btn_disable, shadowOf(b.getBackground()).getCreatedFromResId());
        // The countdown starts at 61: after 60 seconds it reads "1 giây" and is still locked, and
        // one more second restores the label, the click and the normal background.
        assertEquals("61 giây", b.getText().toString());
        idle(60);
        assertEquals("1 giây", b.getText().toString());
        assertFalse(b.isClickable());
        idle(1);
        assertEquals("Gửi", b.getText().toString());
        assertTrue(b.isClickable());
        assertEquals(R.drawable.selector_btn_fillet, shadowOf(b.getBackground()).getCreatedFromResId());
        server.shutdown();
        click(b);
        tip("Lỗi kết nối máy chủ");
        // A new activity is built for the last case, so the send starts with no countdown left
        // over from earlier.
        answers(NO_DATA);
        open();
        a.et_user_register_phone.setText("0900000001");
        click(a.btn_user_register_send);
        tip("Máy chủ gặp sự cố");
    }

    @Test
    public void createUser() {
        EditText[] f = {a.et_user_register_phone, a.et_user_register_code, a.et_user_register_pwd, a.et_user_register_cpwd};
        String[] v = {"0900000002", "000000", "1234", "4321"};
        String[] t = {"Vui lòng nhập số điện thoại", "Nhập mã xác nhận", "Nhập mật khẩu", "Vui lòng xác nhận mật khẩu"};
        // Each pass submits with only the fields before i filled and expects t[i]. For example, at
        // i = 3 phone, code and password are set, so the confirm-password prompt appears, which
        // shows the order of the checks.
        for (int i = 0; i < 4; i++) {
            click(a.btn_user_register_submit);
            assertEquals(t[i], toast());
            f[i].setText(v[i]);
        }
        click(a.btn_user_register_submit);
        // Mismatched passwords are caught locally, before any request.
        assertEquals("Hai mật khẩu không khớp", toast());
        a.et_user_register_cpwd.setText("1234");
        click(a.btn_user_register_submit);
        // No code was requested for this phone, so the server refuses 000000 and no user number is
        // set.
        tip("Mã xác nhận không đúng");
        assertNull(Constant.UserNo);
        register("0900000002");
        assertEquals("U1002", Constant.UserNo);
        // After registering, a 31-second countdown runs and the activity finishes only when it
        // ends: it is still open after 30 seconds and finishing after 31.
        tip("31 giây");
        idle(30);
        assertFalse(a.isFinishing());
        idle(1);
        assertTrue(a.isFinishing());
    }

    @Test
    public void bindCard() throws Exception {
        register("0900000003");
        click(a.btn_register_bind_card);
        tip("Vui lòng quẹt thẻ để liên kết");
        // presentCard sends the number as a text line to each open reader port, which the activity
        // reads while the swipe prompt is up.
        SerialPort.presentCard("0099887766");
        tip("Liên kết thẻ 0099887766 thất bại");
        SerialPort.presentCard("0055555555");
        tip("Liên kết thẻ 0055555555 thành công");
        // The server's data now maps the bound card to the newly registered user.
        assertEquals(Constant.UserNo, server.data().getAsJsonObject("bindings").get("0055555555").getAsString());
        assertFalse(a.isFinishing());
        click(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));
        assertTrue(a.isFinishing());
        answers(NO_DATA);
        open();
        a.bindCard();
        // Lets the activity open the reader and show its prompt before the card arrives.
        idle(0);
        SerialPort.presentCard("0055555556");
        tip("Liên kết thẻ 0055555556 thất bại");
    }

    @Test
    public void keypad() {
        TextView timer = a.tv_user_register_timer;
        EditText pwd = a.et_user_register_pwd, cpwd = a.et_user_register_cpwd;
        pwd.setText("12");
        pwd.requestFocus();
        idle(0);
        Dialog k = ShadowDialog.getLatestDialog();
        assertEquals("12", ((TextView) k.findViewById(R.id.et_keyboard)).getText().toString());
        // While the keypad dialog is open, the timer stays at 90 seconds, as the check after 50
        // seconds shows.
        click(k.findViewById(R.id.btn_key_3));
        idle(50);
        assertEquals("90 giây", timer.getText().toString());
        click(k.findViewById(R.id.btn_key_sure));
        assertFalse(k.isShowing());
        assertEquals("123", pwd.getText().toString());
        click(pwd);
        assertTrue(k.isShowing());
        assertEquals("123", ((TextView) k.findViewById(R.id.et_keyboard)).getText().toString());
        click(k.findViewById(R.id.btn_key_close));
        cpwd.requestFocus();
        idle(0);
        // Each field has its own text: the keypad opened for the confirm field starts empty, and
        // confirming writes only to that field.
        assertEquals("", ((TextView) k.findViewById(R.id.et_keyboard)).getText().toString());
        click(k.findViewById(R.id.btn_key_7));
        click(k.findViewById(R.id.btn_key_sure));
        assertEquals("7", cpwd.getText().toString());
        assertEquals("123", pwd.getText().toString());
        idle(10);
        assertEquals("80 giây", timer.getText().toString());
        // A touch restarts the timer at 90: it reads 80, the touch comes, and 5 seconds later it
        // reads 85. Then 84 more seconds leave 1, and the last second finishes the activity.
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle(5);
        assertEquals("85 giây", timer.getText().toString());
        idle(84);
        assertFalse(a.isFinishing());
        idle(1);
        assertTrue(a.isFinishing());
    }
}
