/*
 * Drives a registration screen where the user enters a phone number, requests an SMS code, types
 * the password twice on a custom on-screen keyboard and submits the form. If the presenter reports
 * success, a dialog offers to bind a card read from a serial-port reader. Four countdown timers
 * share the screen. The 90 s page timer closes the activity and is restarted by every touch. The
 * SMS timer locks the send button. The success and card timers auto-dismiss their dialogs. The
 * page timer is paused while the SMS countdown, the keyboard or the success dialog is up.
 * Presenter results return through the *Callback methods, and keyboard events arrive through the
 * On*Listener methods.
 */
package cn.zendelio.pcyn.ui.register;

import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import android_serialport_api.SerialPortUtils;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import cn.zendelio.pcyn.BaseActivity;
import cn.zendelio.pcyn.R;
import cn.zendelio.pcyn.entity.BaseEntity;
import cn.zendelio.pcyn.entity.request.QCreateUser;
import cn.zendelio.pcyn.entity.request.QUserBingCard;
import cn.zendelio.pcyn.entity.response.MCreateUser;
import cn.zendelio.pcyn.mvp.presenter.UserRegisterPresenter;
import cn.zendelio.pcyn.mvp.view.UserRegisterView;
import cn.zendelio.pcyn.ui.view.KeyboardView;
import cn.zendelio.pcyn.ui.view.interfaceEvent.IKeyboardViewInterface;

import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.ToastUtils;

import dev.xesam.android.toolbox.timer.CountDownTimer;

import java.lang.reflect.Method;

import utils.Constant;
import utils.LogCat;
import utils.Variable;

public class UserRegisterActivity extends BaseActivity<UserRegisterPresenter> implements UserRegisterView, IKeyboardViewInterface {
    @BindView(R.id.ll_user_register_back)
    LinearLayout ll_user_register_back;
    @BindView(R.id.tv_user_register_timer)
    TextView tv_user_register_timer;
    @BindView(R.id.et_user_register_phone)
    EditText et_user_register_phone;
    @BindView(R.id.et_user_register_code)
    EditText et_user_register_code;
    @BindView(R.id.et_user_register_pwd)
    EditText et_user_register_pwd;
    @BindView(R.id.et_user_register_cpwd)
    EditText et_user_register_cpwd;
    @BindView(R.id.et_user_register_name)
    EditText et_user_register_name;
    @BindView(R.id.btn_user_register_send)
    Button btn_user_register_send;
    @BindView(R.id.btn_user_register_submit)
    Button btn_user_register_submit;
    private TextView tv_register_success_timer;
    Button btn_register_bind_card;
    Button btn_register_back_index;
    LinearLayout ll_bind_card_back;
    private TextView tv_bind_card_timer;
    /**
     * Both dialogs are built once, in initViewAndEvent, and reused on every show; onDestroy
     * dismisses them.
     */
    private MaterialDialog successPop;
    private MaterialDialog cardPop;
    private LayoutInflater inflater;
    /**
     * Assigned each time the card dialog is shown; it stays null if that dialog never opened,
     * which closeSerialPort checks.
     */
    private SerialPortUtils serialPortUtils;
    private KeyboardView keyboardPop;
    /**
     * Counts down from 61 s in 1 s ticks; integer division of the remaining milliseconds gives
     * whole seconds, e.g. 45600 ms shows 45.
     */
    private CountDownTimer smsTimer = new CountDownTimer(61000, 1000) {
        @Override
        protected void onTick(long millisUntilFinished) {
            super.onTick(millisUntilFinished);
            btn_user_register_send.setText(String.format(getResources().getString(R.string.dialog_close_time), millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Re-enables the send button and resumes the page timer, which GetPhoneSMSCallback
            // paused when the code was sent.
            btn_user_register_send.setClickable(true);
            btn_user_register_send.setBackground(getResources().getDrawable(R.drawable.selector_btn_fillet));
            btn_user_register_send.setText("Gửi");
            btn_user_register_send.setClickable(true);
            pageTimer.resume();
        }
    };
    /**
     * Inactivity limit of 90 s; when it runs out the whole screen is finished.
     */
    private CountDownTimer pageTimer = new CountDownTimer(90000, 1000) {
        @Override
        protected void onTick(long millisUntilFinished) {
            super.onTick(millisUntilFinished);
            tv_user_register_timer.setText(String.format(getResources().getString(R.string.dialog_close_time), millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            super.onFinish();
            finish();
        }
    };
    /**
     * Auto-dismisses the success dialog after 31 s; that dismissal runs the dialog's dismiss
     * listener, which finishes the activity.
     */
    private CountDownTimer successTimer = new CountDownTimer(31000, 1000) {
        @Override
        protected void onTick(long millisUntilFinished) {
            super.onTick(millisUntilFinished);
            tv_register_success_timer.setText(String.format(getResources().getString(R.string.dialog_close_time), millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            super.onFinish();
            successPop.dismiss();
        }
    };
    /**
     * Auto-dismisses the card dialog after 31 s; its dismiss listener then resumes successTimer
     * and closes the serial port.
     */
    private CountDownTimer cardTimer = new CountDownTimer(31000, 1000) {
        @Override
        protected void onTick(long millisUntilFinished) {
            super.onTick(millisUntilFinished);
            tv_bind_card_timer.setText(String.format(getResources().getString(R.string.dialog_close_time), millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            super.onFinish();
            cardPop.dismiss();
        }
    };



    @Override
    protected UserRegisterPresenter createPresenter() {
        return new UserRegisterPresenter(this);
    }

    @Override
    protected void initViewAndEvent() {
        pageTimer.start();
        // Both dialog builders inflate their layouts with this inflater, so it has to be assigned
        // before initSuccessPop and initCardPop run.
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        keyboardPop = new KeyboardView(this);
        initSuccessPop();
        initCardPop();
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_user_registered;
    }

    @Override
    protected void initData() {

    }



    /**
     * Checks the fields in a fixed order: phone, code, password, confirmation, then that both
     * passwords match. The first failure shows a toast and returns without calling the presenter.
     * The name is not checked, so an empty name is still sent.
     */
    public void submit(){
        QCreateUser qCreateUser = new QCreateUser();
        if(TextUtils.isEmpty(et_user_register_phone.getText().toString())) {
            ToastUtils.showShort("Vui lòng nhập số điện thoại");
            return;
        }
        if(TextUtils.isEmpty(et_user_register_code.getText().toString())) {
            ToastUtils.showShort("Nhập mã xác nhận");
            return;
        }
        if(TextUtils.isEmpty(et_user_register_pwd.getText().toString())) {
            ToastUtils.showShort("Nhập mật khẩu");
            return;
        }
        if(TextUtils.isEmpty(et_user_register_cpwd.getText().toString())) {
            ToastUtils.showShort("Vui lòng xác nhận mật khẩu");
            return;
        }
        if(!et_user_register_pwd.getText().toString().equals(et_user_register_cpwd.getText().toString())) {
            ToastUtils.showShort("Hai mật khẩu không khớp");
            return;
        }
        // Only the phone number is trimmed; the code, passwords and name go out exactly as typed.
        qCreateUser.setPhoneNo(et_user_register_phone.getText().toString().trim());
        qCreateUser.setSMS(et_user_register_code.getText().toString());
        qCreateUser.setPassword(et_user_register_pwd.getText().toString());
        qCreateUser.setConfirmPassword(et_user_register_cpwd.getText().toString());
        qCreateUser.setEmpName(et_user_register_name.getText().toString());
        // The loading indicator shown here is hidden again in CreateUserCallbackFinish.
        showLoading(null);
        mvpPresenter.CreateUser(qCreateUser);
    }

    /**
     * Needs only a non-empty phone number; the trimmed number and the literal "1" are handed to
     * the presenter, and the result arrives in GetPhoneSMSCallback.
     */
    public void GetPhoneSMS(){
        if(TextUtils.isEmpty(et_user_register_phone.getText().toString())) {
            ToastUtils.showShort("Vui lòng nhập số điện thoại");
            return;
        }
        showLoading(null);
        mvpPresenter.GetPhoneSMS(et_user_register_phone.getText().toString().trim(), "1");
    }

    public void bindCard(){
        cardPop.show();
    }



    /**
     * The annotation wires only the five activity-layout views. The dialog buttons (back to index,
     * bind card, card back) reach this same method through setOnClickListener in initSuccessPop
     * and initCardPop, which is why their ids also appear in the switch.
     */
    @OnClick({R.id.btn_user_register_send, R.id.btn_user_register_submit, R.id.ll_user_register_back,
            R.id.et_user_register_pwd, R.id.et_user_register_cpwd})
    public void onclick(View view) {
        switch (view.getId()) {
            // The success dialog's back-to-index button and the page's back button both simply
            // finish the activity.
            case R.id.btn_register_back_index:
            case R.id.ll_user_register_back: {
                finish();
                break;
            }
            case R.id.btn_register_bind_card: {
                bindCard();
                break;
            }
            case R.id.ll_bind_card_back: {
                cardPop.dismiss();
                break;
            }
            case R.id.btn_user_register_send: {
                GetPhoneSMS();
                break;
            }
            case R.id.btn_user_register_submit: {
                submit();
                break;
            }
            // Tapping a password field that already has focus fires no focus change, so the click
            // path has to open the keyboard as well.
            case R.id.et_user_register_pwd:
            case R.id.et_user_register_cpwd:
                keyboardPop.changeInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                keyboardPop.show();
                break;

        }
    }

    @OnFocusChange({R.id.et_user_register_pwd,R.id.et_user_register_cpwd})
    public void onFocusChange(View v, boolean hasFocus){
        if (hasFocus) {
            // Keep the system soft keyboard hidden; the custom keyboard is shown instead
            try {
                Method setShowSoftInputOnFocus = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(v, false);
            } catch (Exception e) {
            }
            keyboardPop.changeInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            keyboardPop.show();
        }
    }


    /**
     * The keyboard paused the page timer when it opened (OnShowListener), so closing it resumes
     * the countdown.
     */
    @Override
    public void OnDismissListener() {
        pageTimer.resume();
    }

    /**
     * Seeds the keyboard with the current text of whichever password field has focus, so editing
     * continues from what is already there; with neither focused it starts empty.
     */
    @Override
    public void OnShowListener(String text) {
        if (et_user_register_pwd.hasFocus())
            keyboardPop.setDefaultText(et_user_register_pwd.getText().toString());
        else if (et_user_register_cpwd.hasFocus())
            keyboardPop.setDefaultText(et_user_register_cpwd.getText().toString());
        else
            keyboardPop.setDefaultText("");
        pageTimer.pause();
    }

    @Override
    public void OnSureClick(String data) {
        // Writes the confirmed text into the focused field and puts the caret at its end, e.g.
        // "abc" leaves the caret at index 3.
        if (et_user_register_pwd.hasFocus()) {
            et_user_register_pwd.setText(data);
            et_user_register_pwd.setSelection(data.length());
        }
        if (et_user_register_cpwd.hasFocus()) {
            et_user_register_cpwd.setText(data);
            et_user_register_cpwd.setSelection(data.length());
        }
        keyboardPop.dismiss();
    }

    @Override
    public void CreateUserCallback(BaseEntity<MCreateUser> entity) {
        if(entity.getData() != null){
            // The success dialog appears only when data is present and its success flag is set.
            // The returned user number is stored in Constant.UserNo, where initSerialPort later
            // reads it for card binding. Every other outcome shows the server message.
            if(entity.getData().isIsSuccess()){
                Constant.UserNo = entity.getData().getUserNo();
                successPop.show();
            }else{
                showTip(entity.getMsg(),false);
            }
        }else{
            showTip(entity.getMsg(),false);
        }

    }

    @Override
    public void CreateUserCallbackFail(String msg) {
        showTip(msg,false);
    }

    @Override
    public void CreateUserCallbackFinish() {
        hideLoading(null);
    }

    @Override
    public void UserBingCardCallback(BaseEntity<Boolean> entity, String cardNO) {
        // Only an explicit TRUE counts as bound; null or false shows the error text with the card
        // number. On success the reader is closed so later card reads send no further bind
        // requests. On failure the port is left open.
        if(Boolean.TRUE.equals(entity.getData())){
            closeSerialPort();
            showTip(String.format(getResources().getString(R.string.tv_bind_card_bind_state_success),cardNO),true,true,this);
        }else {
            showTip(String.format(getResources().getString(R.string.tv_bind_card_bind_state_error),cardNO),false);
        }
    }

    @Override
    public void UserBingCardCallbackFail(String msg, String cardNO) {
        showTip(msg+"\n"+ cardNO + "Liên kết thất bại",false);
    }

    @Override
    public void UserBingCardCallbackFinish() {
        hideLoading(null);
    }

    @Override
    public void GetPhoneSMSCallback(BaseEntity<Boolean> entity) {
        // Only an explicit TRUE means the code was sent. The send button is then locked until
        // smsTimer finishes, and the page timer is paused for that time.
        if(Boolean.TRUE.equals(entity.getData())){
            btn_user_register_send.setClickable(false);
            btn_user_register_send.setBackground(getResources().getDrawable(R.drawable.shape_btn_disable));
            smsTimer.start();
            pageTimer.pause();
        }else{
            showTip(entity.getMsg(),false);
        }
    }

    @Override
    public void GetPhoneSMSCallbackFail(String msg) {
        // A null message falls back to a generic failure text.
        if(msg != null){
            showTip(msg,false);
        }else{
            showTip("Gửi mã xác nhận thất bại",false);
        }
    }

    @Override
    public void GetPhoneSMSCallbackFinish() {
        hideLoading(null);
    }

    /**
     * Builds the non-cancelable success dialog at a fixed size. Showing it pauses the page timer
     * and starts successTimer. Every dismissal, including the 31 s timeout, finishes the activity.
     */
    public void initSuccessPop() {
        runOnUiThread(() -> {
            View successView = inflater.inflate(R.layout.pop_register_success, null);
            tv_register_success_timer = successView.findViewById(R.id.tv_register_success_timer);
            btn_register_bind_card = successView.findViewById(R.id.btn_register_bind_card);
            btn_register_bind_card.setOnClickListener(this::onclick);
            btn_register_back_index = successView.findViewById(R.id.btn_register_back_index);
            btn_register_back_index.setOnClickListener(this::onclick);
            successPop = new MaterialDialog
                    .Builder(this)
                    .customView(successView, false)
                    .build();
            successPop.setCancelable(false);
            WindowManager.LayoutParams params = successPop.getWindow().getAttributes();
            params.width = Variable.WIDTH - 88;
            // Division happens before multiplication, e.g. HEIGHT 1920 gives 1920 / 5 = 384, then
            // 384 * 3 = 1152.
            params.height = Variable.HEIGHT / 5 * 3;
            successPop.getWindow().setAttributes(params);
            successPop.setOnShowListener(dialog -> {
                pageTimer.pause();
                successTimer.start();
            });
            successPop.setOnDismissListener(dialog -> {
                finish();
            });
        });

    }

    /**
     * The card dialog opens on top of the success dialog. Showing it pauses successTimer, starts
     * cardTimer and opens the reader. Dismissing it undoes all three, so the success dialog's
     * countdown continues from where it stopped.
     */
    public void initCardPop() {
        runOnUiThread(() -> {
            View cardView = inflater.inflate(R.layout.pop_bind_card, null);
            ll_bind_card_back = cardView.findViewById(R.id.ll_bind_card_back);
            ll_bind_card_back.setOnClickListener(this::onclick);
            tv_bind_card_timer = cardView.findViewById(R.id.tv_bind_card_timer);

            cardPop = new MaterialDialog
                    .Builder(this)
                    .customView(cardView, false)
                    .build();
            cardPop.setCancelable(false);
            WindowManager.LayoutParams params = cardPop.getWindow().getAttributes();
            params.width = Variable.WIDTH - 88;
            params.height = Variable.HEIGHT / 5 * 3;
            cardPop.getWindow().setAttributes(params);
            cardPop.setOnShowListener(dialog -> {
                successTimer.pause();
                cardTimer.start();
                initSerialPort();
            });
            cardPop.setOnDismissListener(dialog -> {
                successTimer.resume();
                cardTimer.cancel();
                closeSerialPort();
            });
        });
    }

    /**
     * When no reader instance is available, a tip is shown and no listener is registered. Each
     * read is moved onto the UI thread before touching views or the presenter. A null read shows
     * an error; otherwise the card number is sent with Constant.UserNo, set by CreateUserCallback,
     * to the presenter.
     */
    public void initSerialPort() {
        serialPortUtils = SerialPortUtils.getReadCardInstance();
        if (serialPortUtils == null) {
            showTip("Khởi tạo c cổng nối tiếp thất bại, vui lòng liên hệ quản trị viên",false);
            return;
        }
        serialPortUtils.setOnReadCardDataReceiveListener(data -> runOnUiThread(()->{
            if(data == null){
                LogCat.e("cardNo->null");
                showTip("Cổng nối tiếp bất thường, vui lòng liên hệ quản trị viên",false);
            }else{
                QUserBingCard qUserBingCard = new QUserBingCard();
                qUserBingCard.setCardNo(data);
                qUserBingCard.setUserNo(Constant.UserNo);
                mvpPresenter.UserBingCard(qUserBingCard);
            }

        }));
    }

    /**
     * Does nothing when initSerialPort never obtained a reader.
     */
    public void closeSerialPort() {
        if (serialPortUtils != null)
            serialPortUtils.closeReadCardPort();
    }




    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch restarts the page inactivity timer
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Cancel then start resets the countdown to the full 90 s instead of continuing the
            // old one.
            pageTimer.cancel();
            pageTimer.start();
        }
        // The event is always passed on, so views still receive every touch.
        return super.dispatchTouchEvent(ev);
    }
    @Override
    protected void onDestroy() {
        // Dismisses both dialogs and cancels all four timers, so no tick keeps writing to this
        // activity's views after it is destroyed.
        super.onDestroy();
        if (successPop != null) {
            successPop.dismiss();
        }
        if (cardPop != null) {
            cardPop.dismiss();
        }
        if (successTimer != null) {
            successTimer.cancel();
        }
        if (cardTimer != null) {
            cardTimer.cancel();
        }
        if (pageTimer != null) {
            pageTimer.cancel();
        }
        if (smsTimer != null) {
            smsTimer.cancel();
        }
    }
}
