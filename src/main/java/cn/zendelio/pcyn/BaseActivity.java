/*
 * Base for the app's pages. onCreate sets the layout, binds the views and creates the presenter,
 * then lets the subclass set up views and load data in that order, so initViewAndEvent and
 * initData can use both the bound views and mvpPresenter. It also supplies a reused loading
 * dialog, tip dialogs with an optional close action, and an optional 90-second page timer that
 * follows the page's pause and resume and is cancelled in onDestroy.
 */
package cn.zendelio.pcyn;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;

import dev.xesam.android.toolbox.timer.CountDownTimer;

/**
 * Base of every page: content view, ButterKnife binding, presenter, then initViewAndEvent and initData.
 */
public abstract class BaseActivity<P> extends Activity {
    /**
     * Set by createPresenter after binding and null until then, so field initialisers in
     * subclasses cannot use it.
     */
    protected P mvpPresenter;
    private Unbinder unbinder;
    private MaterialDialog loadingDialog;
    private CountDownTimer pageTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewLayoutID());
        unbinder = ButterKnife.bind(this);
        mvpPresenter = createPresenter();
        initViewAndEvent();
        initData();
    }

    protected abstract int getContentViewLayoutID();

    protected abstract void initViewAndEvent();

    protected abstract void initData();

    protected abstract P createPresenter();

    public void showLoading(String msg) {
        // Built once and reused, with each call changing only its text. The user cannot cancel it,
        // so it stays up until hideLoading or onDestroy dismisses it.
        if (loadingDialog == null) {
            loadingDialog = new MaterialDialog.Builder(this)
                    .progress(true, 0)
                    .cancelable(false)
                    .build();
        }
        loadingDialog.setContent(msg == null ? "Đang tải..." : msg);
        loadingDialog.show();
    }

    public void hideLoading(String msg) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void showTip(String msg, boolean success) {
        showTip(msg, success, null);
    }

    public void showTip(String msg, boolean success, boolean finish, Activity activity) {
        // Passes activity::finish as the close action when finish is true, and no action
        // otherwise.
        showTip(msg, success, finish ? activity::finish : null);
    }

    /**
     * A tip dialog; onClose runs when the tip closes.
     */
    public void showTip(String msg, boolean success, Runnable onClose) {
        MaterialDialog tip = new MaterialDialog.Builder(this)
                .title(success ? "Thành công" : "Thất bại")
                .titleColor(success ? 0xFF2E7D32 : 0xFFD33B3B)
                .content(msg == null ? "" : msg)
                .positiveText("Xác nhận")
                .build();
        if (onClose != null) {
            // Runs on any dismissal, so a tip closed without pressing Xác nhận still triggers the
            // action.
            tip.setOnDismissListener(dialog -> onClose.run());
        }
        tip.show();
    }

    /**
     * Starts a 90 s page timer that shows the seconds left in label and closes the page; it is
     * paused and resumed with the page.
     */
    protected void startPageTimer(TextView label) {
        pageTimer = new CountDownTimer(90 * 1000, 1000) {
            @Override
            protected void onTick(long millisUntilFinished) {
                // Shows whole seconds left, rounded down, so 45,500 ms shows 45.
                label.setText(String.format(getString(R.string.dialog_close_time), millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // The page closes itself when the 90 s run out.
                finish();
            }
        };
        pageTimer.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pageTimer != null) {
            pageTimer.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (pageTimer != null) {
            pageTimer.pause();
        }
    }

    /**
     * Shows the system navigation bar again (the kiosk pages hide it).
     */
    public void showNavigation() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    @Override
    protected void onDestroy() {
        if (pageTimer != null) {
            // The timer is cancelled before the page goes, so onFinish cannot call finish on a
            // destroyed page. The dialog is dismissed so that no window outlives the activity, and
            // the views are unbound last, before super.
            pageTimer.cancel();
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }
}
