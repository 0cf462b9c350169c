/*
 * Runs a manager screen that closes itself after a 90-second countdown and offers inventory,
 * debug, app update, app exit and an emergency door opening flow. The emergency flow has two
 * server steps. emergencyDoor checks the phone and the serial port, PreEmergencyOpenCallback
 * builds the QDoEmergencyOpen request, and DoEmergencyOpenCallback sends the returned code to the
 * machine and reports the board's reply. The update flow runs CheckUpdate, a confirm dialog,
 * DownloadApk with progress callbacks, then InstallApk through a root shell. Every dialog pauses
 * page_timer while it is shown so the screen does not close underneath it.
 */
package cn.zendelio.pcyn.ui.manager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import android_serialport_api.Commands;
import android_serialport_api.SerialPortUtils;
import android_serialport_api.SerialResultUtil;

import butterknife.BindView;
import butterknife.OnClick;

import cn.zendelio.pcyn.BaseActivity;
import cn.zendelio.pcyn.R;
import cn.zendelio.pcyn.entity.BaseEntity;
import cn.zendelio.pcyn.entity.UpdateEntity;
import cn.zendelio.pcyn.entity.request.QDoEmergencyOpen;
import cn.zendelio.pcyn.entity.response.MDoEmergencyOpen;
import cn.zendelio.pcyn.entity.response.MPreEmergencyOpen;
import cn.zendelio.pcyn.mvp.presenter.ManagerPresenter;
import cn.zendelio.pcyn.mvp.view.ManagerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ServiceUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;

import dev.xesam.android.toolbox.timer.CountDownTimer;

import java.io.File;

import utils.Constant;
import utils.LogCat;
import utils.SuCommand;
import utils.Variable;
import utils.WebSocketHelper.WebSocketService;

public class ManagerActivity extends BaseActivity<ManagerPresenter> implements ManagerView {
    /**
     * Set in initPort. While it is null, emergencyDoor refuses to start the flow. onDestroy closes
     * the port.
     */
    private SerialPortUtils serialPort;

    @BindView(R.id.tv_manager_title)
    TextView tv_manager_title;//标题栏名称
    @BindView(R.id.ll_manager_back)
    LinearLayout ll_manager_back;//返回
    @BindView(R.id.tv_manager_timer)
    TextView tv_manager_timer;//关闭时间

    @BindView(R.id.btn_manager_organize_inventory)
    Button btn_manager_organize_inventory;

    /**
     * Counts 90 s in 1 s ticks and shows the whole seconds left, e.g. 45,300 ms left shows 45.
     * When it finishes it closes the activity. Dialogs and onPause pause it; onResume and dialog
     * dismissal resume it.
     */
    private CountDownTimer page_timer = new CountDownTimer(90 * 1000, 1000) {
        @Override
        protected void onTick(long millisUntilFinished) {
            super.onTick(millisUntilFinished);
            tv_manager_timer.setText(String.format(getResources().getString(R.string.dialog_close_time), millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            super.onFinish();
            finish();
        }
    };
    /**
     * Starts when the emergency dialog is shown and is cancelled when it is dismissed. Finishing
     * dismisses the dialog, and that dialog's dismiss listener resumes page_timer.
     * tv_emergency_door_timer is assigned in initEmergencyDoorPop, which runs before the dialog
     * can ever be shown.
     */
    private CountDownTimer emer_timer = new CountDownTimer(61 * 1000, 1000) {
        @Override
        protected void onTick(long millisUntilFinished) {
            super.onTick(millisUntilFinished);
            tv_emergency_door_timer.setText(String.format(getResources().getString(R.string.dialog_close_time), millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            super.onFinish();
            emergencyDoorPop.dismiss();
        }
    };

    @BindView(R.id.btn_manager_emergency_door)
    Button btn_manager_emergency_door;//紧急开门

    @BindView(R.id.btn_manager_update)
    Button btn_manager_update;//检查更新

    @BindView(R.id.btn_manager_debug)
    Button btn_manager_debug;//调试页面

    @BindView(R.id.btn_manager_exit_sys)
    Button btn_manager_exit_sys;//退出应用

    @BindView(R.id.updateProgress)
    ProgressBar updateProgress;//更新进度


    @Override
    protected void initData() {

    }

    @Override
    protected void initViewAndEvent() {
        // initEmergencyDoorPop must run here, before any click can reach the emergency cases in
        // onclick, because emergencyDoorPop is null until it does.
        page_timer.start();//启动管理界面的计时
        initPort();//初始化串口
        initEmergencyDoorPop();

        // The title resource is a format string filled with the app's version name.
        tv_manager_title.setText(String.format(StringUtils.getString(R.string.tv_manager_title), AppUtils.getAppVersionName()));
    }

    /**
     * Also receives clicks from the two dialog views that initEmergencyDoorPop wires by hand,
     * since those views live in the inflated dialog layout and not in the activity layout.
     * tv_manager_title and tv_backDoor are bound here but have no case, so their clicks pass
     * through the switch without action.
     */
    @OnClick({R.id.btn_manager_organize_inventory, R.id.tv_manager_title, R.id.ll_manager_back, R.id.btn_manager_emergency_door, R.id.btn_manager_update, R.id.btn_manager_debug, R.id.btn_manager_exit_sys, R.id.tv_backDoor})
    public void onclick(View view) {
        switch (view.getId()) {

            case R.id.ll_manager_back:
                finish();
                break;

            case R.id.btn_manager_update:
                // Sends a fixed app identifier and the current version name; the answer arrives in
                // CheckUpdateCallback.
                mvpPresenter.CheckUpdate("CSMROPCYN",AppUtils.getAppVersionName());
                break;

            case R.id.btn_manager_emergency_door:
                emergencyDoorPop.show();
                break;

            case R.id.btn_manager_organize_inventory:
                startActivity(new Intent(this, InventoryActivity.class));
                break;

            case R.id.btn_manager_debug:
                startActivity(new Intent(this, DebugActivity.class));
                break;
            case R.id.btn_manager_exit_sys:

                // On confirm it restores navigation, stops WebSocketService and exits the app. Any
                // exception along the way is only logged.
                MaterialDialog exit = new MaterialDialog.Builder(this)
                        .title("Thông báo")
                        .content("Có thoát ứng dụng không?")
                        .positiveText("Xác nhận")
                        .negativeText("Hủy bỏ")
                        .onPositive((dialog, which) -> {
                            try {
                                showNavigation();
                                ServiceUtils.stopService(WebSocketService.class);
                                AppUtils.exitApp();
                            } catch (Exception e) {
                                LogCat.e(e.getMessage());
                            }
                        })
                        .build();
                exit.setOnShowListener(dialog -> page_timer.pause());
                exit.setOnDismissListener(dialog -> page_timer.start());
                exit.show();
                break;

            case R.id.btn_emergency_door_submit://紧急开门
                emergencyDoor();
                break;

            case R.id.ll_emergency_door_back://紧急开门取消，返回管理界面
                emergencyDoorPop.dismiss();
                break;
        }
    }


    @Override
    public void CheckUpdateCallback(BaseEntity<UpdateEntity> entity) {
        // Null data gives the "no version number" toast. getLast() true means no newer build
        // exists: the dialog is never shown, Constant.HOST is reset and a "no update" toast
        // appears.
        if (entity.getD().getData()!=null){
            MaterialDialog updateDialog = new MaterialDialog.Builder(this)
                    .title("Thông báo")
                    .content("Phát hiện phiên bản mới, có cập nhật không?v"+entity.getD().getData().getVer()+" \n"+entity.getD().getData().getUpdateContent())
                    .positiveText("Xác nhận")
                    .negativeText("Hủy bỏ")
                    .onPositive((dialog, which) -> {//当选择“是”时
                        showLoading("Đang tải gói cài đặt...");
                        updateProgress.setVisibility(View.VISIBLE);
                        // Builds the file name as package name + "_" + version + ".apk"; version
                        // 2.1 gives "<package>_2.1.apk".
                        String apkName=AppUtils.getAppPackageName()+"_"+entity.getD().getData().getVer()+".apk";
                        mvpPresenter.DownloadApk(getApplicationContext(),entity.getD().getData().getFileOSS(),apkName);
                    })
                    .onNegative((dialog, which) -> Constant.HOST="http://service-host.example/api/")
                    .build();

            updateDialog.setOnShowListener(dialog -> page_timer.pause());

            // Dismissal also follows a positive choice, so the countdown keeps running while the
            // download proceeds.
            updateDialog.setOnDismissListener(dialog -> page_timer.resume());

            if (!entity.getD().getData().getLast()) {
                updateDialog.show();
            } else {
                Constant.HOST="http://service-host.example/api/";
                ToastUtils.showLong("Không có bản cập nhật.");
            }
        }else {
            ToastUtils.showLong("Không có số phiên bản");
        }

    }

    @Override
    public void DownloadProgress(int progress) {
        // Wrapped in runOnUiThread so it can be called from any thread. At 100 only the bar is
        // hidden; the loading overlay stays up until InstallApk.
        runOnUiThread(()->{
            if (progress==100){
                updateProgress.setVisibility(View.GONE);
            }
            updateProgress.setProgress(progress);
        });
    }

    @Override
    public void DownloadProgressFail(String msg) {
        // Clears both the progress bar and the loading overlay, so the screen is usable again
        // after a failed download.
        runOnUiThread(()->{
            updateProgress.setVisibility(View.GONE);
            showTip(msg,false);
            hideLoading(null);
        });
    }

    @Override
    public void InstallApk(File apkFile) {
        // A null file only shows a tip. The blocking root command runs on its own thread so the UI
        // thread never waits on it; `pm install -r` replaces the installed package.
        if (apkFile!=null){
            showLoading("Đang cập nhật gói cài đặt...");
            new Thread(()->{
                LogCat.e(apkFile.getAbsolutePath());
                int result = new SuCommand().execRootCmdSilent("pm install -r " + apkFile.getAbsolutePath());
                // Only a non-zero exit code is reported and clears the overlay; on success nothing
                // here hides the loading overlay.
                if (result != 0) runOnUiThread(()->{
                    showTip("Cập nhật thất bại",false);
                    hideLoading(null);
                });
            }).start();

        }else {
            showTip("Tệp cập nhật bất thường",false);
        }
    }

    /**
     * This and the dialog views below are assigned in initEmergencyDoorPop.
     */
    private MaterialDialog emergencyDoorPop;
    private LinearLayout ll_emergency_door_back;
    private TextView tv_emergency_door_timer;

    /**
     * Stores the phone in a field because PreEmergencyOpenCallback later copies it into the
     * request. An empty phone gives a centered toast. A missing serial port stops the flow before
     * any server call, since the door could not be driven anyway.
     */
    public void emergencyDoor() {
        phone = et_emergency_door_phone.getText().toString();

        if (TextUtils.isEmpty(phone)) {
            ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER,0,0);
            ToastUtils.showShort("Vui lòng nhập số điện thoại");
            return;
        }
        if (serialPort == null) {
            showTip("Khởi tạo c cổng nối tiếp thất bại, vui lòng liên hệ quản trị viên",false);
            return;
        }

        mvpPresenter.PreEmergencyOpen(phone);
    }

    /**
     * Holds the phone between emergencyDoor and PreEmergencyOpenCallback; a second submit
     * overwrites it.
     */
    private String phone;


    /**
     * Inflates the dialog layout with no parent and wires its back and submit views to onclick.
     * The dialog is not cancelable, so only the back view, a successful open or emer_timer can
     * close it.
     */
    public void initEmergencyDoorPop() {
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View pop_emergency_door = mLayoutInflater.inflate(R.layout.pop_emergency_door, null);

        ll_emergency_door_back = pop_emergency_door.findViewById(R.id.ll_emergency_door_back);
        ll_emergency_door_back.setOnClickListener(this::onclick);
        btn_emergency_door_submit = pop_emergency_door.findViewById(R.id.btn_emergency_door_submit);
        btn_emergency_door_submit.setOnClickListener(this::onclick);
        tv_emergency_door_timer = pop_emergency_door.findViewById(R.id.tv_emergency_door_timer);
        et_emergency_door_phone = pop_emergency_door.findViewById(R.id.et_emergency_door_phone);

        emergencyDoorPop = new MaterialDialog.Builder(this)
                .customView(pop_emergency_door, false)
                .build();
        emergencyDoorPop.setCancelable(false);

        WindowManager.LayoutParams lp = emergencyDoorPop.getWindow().getAttributes();
        // The width is the screen width minus 88 px. For the height, the integer division runs
        // first: HEIGHT 1920 gives 1920 / 5 = 384, times 3 = 1152.
        lp.width = Variable.WIDTH - 88; // 宽度
        lp.height = Variable.HEIGHT / 5 * 3; // 高度
        emergencyDoorPop.getWindow().setAttributes(lp);

        emergencyDoorPop.setOnShowListener(dialog -> {
            page_timer.pause();
            emer_timer.start();
        });

        // The visibility check is needed because toggleSoftInput flips the keyboard state, so
        // calling it while the keyboard is hidden would open it.
        emergencyDoorPop.setOnDismissListener(dialog -> {
            page_timer.resume();
            emer_timer.cancel();
            if (KeyboardUtils.isSoftInputVisible(ManagerActivity.this))
                KeyboardUtils.toggleSoftInput();//紧急开门弹窗隐藏是强制关闭软键盘
        });

    }

    private EditText et_emergency_door_phone;

    private Button btn_emergency_door_submit;

    @Override
    public void PreEmergencyOpenCallback(BaseEntity<MPreEmergencyOpen> entity) {
        // Continues only on success; a false result shows no message. The request joins the
        // server's CellID and PickGUID with Constant's card number and machine GUID and the stored
        // phone.
        if (entity.getData().isIsSuccess()) {
            QDoEmergencyOpen emergencyOpen = new QDoEmergencyOpen();
            emergencyOpen.setCellID(entity.getData().getCellID());
            emergencyOpen.setCardNo(Constant.CardNO);
            emergencyOpen.setMachineGuid(Constant.MachineGuid);
            emergencyOpen.setPickGUID(entity.getData().getPickGUID());
            emergencyOpen.setPhoneNo(phone);
            mvpPresenter.DoEmergencyOpen(emergencyOpen);

        }
    }

    @Override
    public void PreEmergencyOpenCallbackFail(String msg) {
        showTip(msg,false);
    }

    @Override
    public void DoEmergencyOpenCallback(BaseEntity<MDoEmergencyOpen> entity) {
        // Null data or a failure shows the server's message. On success the listener is registered
        // before the command is sent, so the board's reply cannot arrive before there is a handler
        // for it.
        if (entity.getData() != null && entity.getData().isIsSuccess()) {

            serialPort.setOnMachineDataReceiveListener(result -> {
                // The reply arrives off the UI thread, so it is posted back before touching views.
                runOnUiThread(() -> {//线程操作
                    if (SerialResultUtil.handleResult(result).isSuccess()) {
                        // Clears the phone field so the next opening starts empty. The tip's
                        // callback dismisses the dialog, which resumes page_timer.
                        et_emergency_door_phone.setText("");
                        showTip("Mở c cửa thành công",true,()-> emergencyDoorPop.dismiss());
                    } else {
                        showTip("Mở cửa thất bại, vui lòng liên hệ quản trị viên",false);
                    }
                });
            }).sendSerialPort(Commands.getCommand(entity.getData().getRealCode()));

        } else {
            showTip(entity.getMsg(),false);
        }
    }

    @Override
    public void DoEmergencyOpenCallbackFail(String msg) {
        showTip(msg,false);
    }

    public void initPort() {
        // Uses the shared machine instance; a null result leaves serialPort null, and
        // emergencyDoor checks for that.
        serialPort = SerialPortUtils.getMachineInstance();
        if (serialPort==null){
            showTip("Khởi tạo c cổng nối tiếp thất bại, vui lòng liên hệ quản trị viên",false);
        }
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
        if (page_timer != null)
            page_timer.cancel();
        // The port is closed only if initPort obtained one.
        if (serialPort!=null)
            serialPort.closeMachinePort();
    }

    @Override
    protected ManagerPresenter createPresenter() {
        return new ManagerPresenter(this);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_manager;
    }

}
