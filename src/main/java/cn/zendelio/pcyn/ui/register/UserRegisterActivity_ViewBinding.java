/*
 * Connects UserRegisterActivity's annotated fields to views in its layout and forwards clicks and
 * focus changes to the activity's onclick and onFocusChange. The constructor looks up each view by
 * id, assigns the field and attaches the listeners. unbind reverses this: it nulls the fields,
 * detaches the listeners and refuses a second call.
 */
package cn.zendelio.pcyn.ui.register;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.zendelio.pcyn.R;

/**
 * Views that carry listeners are also kept here, so unbind can detach their listeners after the
 * activity's fields have been cleared.
 */
public class UserRegisterActivity_ViewBinding implements Unbinder {
  private UserRegisterActivity target;

  private View llUserRegisterBackView;

  private View etUserRegisterPwdView;

  private View etUserRegisterCpwdView;

  private View btnUserRegisterSendView;

  private View btnUserRegisterSubmitView;

  /**
   * Uses the window's decor view as the lookup root, so the activity's content layout must already
   * be set when this runs.
   */
  public UserRegisterActivity_ViewBinding(UserRegisterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public UserRegisterActivity_ViewBinding(final UserRegisterActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails if the id is absent; the description string names the field and
    // method, for use in that error message.
    view = Utils.findRequiredView(source, R.id.ll_user_register_back, "field 'll_user_register_back' and method 'onclick'");
    target.ll_user_register_back = Utils.castView(view, R.id.ll_user_register_back, "field 'll_user_register_back'", LinearLayout.class);
    llUserRegisterBackView = view;
    // ButterKnife's debouncing listener suppresses repeated clicks arriving in quick succession
    // before forwarding to onclick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onclick(p0);
      }
    });
    target.tv_user_register_timer = Utils.findRequiredViewAsType(source, R.id.tv_user_register_timer, "field 'tv_user_register_timer'", TextView.class);
    target.et_user_register_phone = Utils.findRequiredViewAsType(source, R.id.et_user_register_phone, "field 'et_user_register_phone'", EditText.class);
    target.et_user_register_code = Utils.findRequiredViewAsType(source, R.id.et_user_register_code, "field 'et_user_register_code'", EditText.class);
    // The password fields get both a click and a focus listener, matching the ids listed in the
    // activity's @OnClick and @OnFocusChange.
    view = Utils.findRequiredView(source, R.id.et_user_register_pwd, "field 'et_user_register_pwd', method 'onclick', and method 'onFocusChange'");
    target.et_user_register_pwd = Utils.castView(view, R.id.et_user_register_pwd, "field 'et_user_register_pwd'", EditText.class);
    etUserRegisterPwdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onclick(p0);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChange(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.et_user_register_cpwd, "field 'et_user_register_cpwd', method 'onclick', and method 'onFocusChange'");
    target.et_user_register_cpwd = Utils.castView(view, R.id.et_user_register_cpwd, "field 'et_user_register_cpwd'", EditText.class);
    etUserRegisterCpwdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onclick(p0);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChange(p0, p1);
      }
    });
    target.et_user_register_name = Utils.findRequiredViewAsType(source, R.id.et_user_register_name, "field 'et_user_register_name'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_user_register_send, "field 'btn_user_register_send' and method 'onclick'");
    target.btn_user_register_send = Utils.castView(view, R.id.btn_user_register_send, "field 'btn_user_register_send'", Button.class);
    btnUserRegisterSendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onclick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_user_register_submit, "field 'btn_user_register_submit' and method 'onclick'");
    target.btn_user_register_submit = Utils.castView(view, R.id.btn_user_register_submit, "field 'btn_user_register_submit'", Button.class);
    btnUserRegisterSubmitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onclick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    UserRegisterActivity target = this.target;
    // target is nulled first, so a second unbind finds null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ll_user_register_back = null;
    target.tv_user_register_timer = null;
    target.et_user_register_phone = null;
    target.et_user_register_code = null;
    target.et_user_register_pwd = null;
    target.et_user_register_cpwd = null;
    target.et_user_register_name = null;
    target.btn_user_register_send = null;
    target.btn_user_register_submit = null;

    // Listeners are removed so the detached views no longer hold references back to the activity.
    llUserRegisterBackView.setOnClickListener(null);
    llUserRegisterBackView = null;
    etUserRegisterPwdView.setOnClickListener(null);
    etUserRegisterPwdView.setOnFocusChangeListener(null);
    etUserRegisterPwdView = null;
    etUserRegisterCpwdView.setOnClickListener(null);
    etUserRegisterCpwdView.setOnFocusChangeListener(null);
    etUserRegisterCpwdView = null;
    btnUserRegisterSendView.setOnClickListener(null);
    btnUserRegisterSendView = null;
    btnUserRegisterSubmitView.setOnClickListener(null);
    btnUserRegisterSubmitView = null;
  }
}
