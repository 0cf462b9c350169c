/*
 * Sets up the login page. The heading comes from MODES, indexed by Constant.fromActivity. The back
 * row closes the page, the register button opens UserRegisterActivity, and a page timer runs on
 * tv_login_timer. The page has no presenter and loads no data.
 */
package cn.zendelio.pcyn.ui;

import android.content.Intent;
import android.widget.TextView;

import cn.zendelio.pcyn.BaseActivity;
import cn.zendelio.pcyn.R;
import cn.zendelio.pcyn.ui.register.UserRegisterActivity;

import utils.Constant;

/**
 * Login page opened by the start screen's in / out / user centre buttons; shows the chosen mode and
 * leads to user registration.
 */
public class LoginActivity extends BaseActivity<Object> {
    /**
     * The order must match Constant.fromActivity: 0, 1 and 2 pick the first, second and third
     * text.
     */
    private static final String[] MODES = {"Gửi hàng", "Lấy hàng", "Trung tâm người dùng"};

    @Override
    protected void initViewAndEvent() {
        TextView mode = findViewById(R.id.tv_login_mode);
        // A fromActivity outside 0 to 2 makes this lookup throw ArrayIndexOutOfBoundsException.
        mode.setText(MODES[Constant.fromActivity]);
        findViewById(R.id.ll_login_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_login_register).setOnClickListener(v -> startActivity(new Intent(this, UserRegisterActivity.class)));
        startPageTimer(findViewById(R.id.tv_login_timer));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected Object createPresenter() {
        // No server calls are made on this page, so no presenter is built.
        return null;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_login;
    }
}
