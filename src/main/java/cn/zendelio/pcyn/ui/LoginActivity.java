package cn.zendelio.pcyn.ui;

import android.content.Intent;
import android.widget.TextView;

import cn.zendelio.pcyn.BaseActivity;
import cn.zendelio.pcyn.R;
import cn.zendelio.pcyn.ui.register.UserRegisterActivity;

import dev.xesam.android.toolbox.timer.CountDownTimer;

import utils.Constant;

/**
 * Login page opened by the start screen's in / out / user centre buttons; shows the chosen mode and
 * leads to user registration.
 */
public class LoginActivity extends BaseActivity<Object> {
    private static final String[] MODES = {"Gửi hàng", "Lấy hàng", "Trung tâm người dùng"};
    private CountDownTimer page_timer;

    @Override
    protected void initViewAndEvent() {
        TextView mode = findViewById(R.id.tv_login_mode);
        mode.setText(MODES[Constant.fromActivity]);
        findViewById(R.id.ll_login_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_login_register).setOnClickListener(v -> startActivity(new Intent(this, UserRegisterActivity.class)));
        page_timer = pageTimer(findViewById(R.id.tv_login_timer));
        page_timer.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        page_timer.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        page_timer.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        page_timer.cancel();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected Object createPresenter() {
        return null;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_login;
    }
}
