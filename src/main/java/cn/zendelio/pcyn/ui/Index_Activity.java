/*
 * Drives the home screen of a card-reading kiosk: it verifies the device with the server, loads
 * and shows per-type inventory, and routes users to login or manager screens. Startup opens a
 * non-cancelable authorisation dialog, and showing that dialog starts the check. Dismissing it
 * after success requests inventory, and each inventory reply restarts a 30-minute refresh timer
 * and syncs the WebSocket service. Shared state lives in static `Constant` fields (machine GUID,
 * code, baud rate, disconnect count, session fields), which other screens read. A global handler,
 * registered after authorisation, lets outside code trigger an update check that downloads an APK
 * and installs it with a root command.
 */
package cn.zendelio.pcyn.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import android_serialport_api.BAUDRATE;
import android_serialport_api.SerialPortUtils;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnLongClick;

import cn.zendelio.pcyn.BaseActivity;
import cn.zendelio.pcyn.R;
import cn.zendelio.pcyn.entity.BaseEntity;
import cn.zendelio.pcyn.entity.UpdateEntity;
import cn.zendelio.pcyn.entity.request.QManagerCardLogin;
import cn.zendelio.pcyn.entity.response.MAuthMachine;
import cn.zendelio.pcyn.entity.response.MIdleRoadTypeAndTcp;
import cn.zendelio.pcyn.mvp.presenter.Index_Presenter;
import cn.zendelio.pcyn.mvp.view.Index_View;
import cn.zendelio.pcyn.ui.manager.ManagerActivity;
import cn.zendelio.pcyn.ui.view.SignalView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ServiceUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;

import dev.xesam.android.toolbox.timer.CountDownTimer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import utils.Constant;
import utils.DeleteLogThread;
import utils.LogCat;
import utils.SuCommand;
import utils.Variable;
import utils.WebSocketHelper.WebSocketService;

public class Index_Activity extends BaseActivity<Index_Presenter> implements Index_View {

    /**
     * Retry loop for authorisation: it runs 11 s with 1 s ticks, shows the remaining seconds on
     * the retry button, and calls machineAuth again when it finishes. showAuthPop restarts it on
     * every failed attempt, so attempts repeat about every 11 s while the dialog stays open.
     */
    private CountDownTimer authTimer = new CountDownTimer(11000L, 1000L) {
        @Override
        protected void onTick(long millisUntilFinished) {
            super.onTick(millisUntilFinished);
            if (btn_auth_try != null) {
                // The extra -1 means a tick with 10000 ms left shows 9, so the count shown ends
                // near 0 instead of 1.
                btn_auth_try.setText(String.format(getResources().getString(R.string.auth_time), (millisUntilFinished / 1000 - 1)));
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (btn_auth_try != null) {
                btn_auth_try.setText("Đang kiểm tra thiết bị...");
                machineAuth();
            }
        }
    };

    /**
     * 管理员读取卡片数据
     */
    private SerialPortUtils.OnReadCardDataReceiveListener managerLoginListener = cardID -> runOnUiThread(() -> {
        // The card reader invokes this off the UI thread, so the work is posted with
        // runOnUiThread. A null read is ignored. A card number starts a login request that carries
        // the machine GUID, and ManagerCardLoginCallbackFinish removes the loading overlay again.
        if (cardID != null) {
            //开始登录，展示遮罩层
            showLoading(null);
            QManagerCardLogin data = new QManagerCardLogin();
            data.setMachineGuid(Constant.MachineGuid);
            data.setCardNo(cardID);
            mvpPresenter.ManagerCardLogin(data);
        }
    });

    /**
     * 刷卡弹窗倒计时，超时关闭窗体
     */
    private CountDownTimer cardTimer = new CountDownTimer(31000L, 1000L) {
        // Gives the manager card dialog 31 s with a visible per-second countdown. When it runs out
        // the dialog is dismissed, and the dismiss listener then closes the serial port.
        @Override
        protected void onTick(long millisUntilFinished) {
            super.onTick(millisUntilFinished);
            if (timer_txt != null) {
                timer_txt.setText(String.format(getResources().getString(R.string.dialog_close_time), millisUntilFinished / 1000));
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            cardPop.dismiss();
        }
    };

    /**
     * Same 31 s auto-close as the card dialog, but for the password dialog. Unlike cardTimer it
     * does not null-check its label; initBackDoorPop sets that label before the dialog can be
     * shown.
     */
    private CountDownTimer backDoorTimer = new CountDownTimer(31000L, 1000L) {
        @Override
        protected void onTick(long millisUntilFinished) {
            super.onTick(millisUntilFinished);
            tv_back_door.setText(String.format(getResources().getString(R.string.dialog_close_time), millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            super.onFinish();
            backDoorPop.dismiss();
        }
    };

    /**
     * Updates the clock label once a second and restarts itself on finish, so the clock keeps
     * running until onDestroy cancels it.
     */
    private CountDownTimer AutoTimeTimer = new CountDownTimer(60000L, 1000L) {
        @Override
        protected void onTick(long millisUntilFinished) {
            super.onTick(millisUntilFinished);
            if (tv_now_time != null) {
                tv_now_time.setText(SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT).format(System.currentTimeMillis()));
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (AutoTimeTimer != null) {
                AutoTimeTimer.start();
            }
        }
    };

    @BindView(R.id.ll_index_inventory)
    LinearLayout ll_index_inventory;
    @BindView(R.id.iv_main_in)
    TextView iv_main_in;
    @BindView(R.id.iv_main_out)
    TextView iv_main_out;
    @BindView(R.id.ll_user_center)
    LinearLayout ll_user_center;
    @BindView(R.id.tv_machineCode)
    TextView tv_machineCode;
    @BindView(R.id.tv_phone)
    TextView tv_phone;
    @BindView(R.id.iv_index_logo)
    ImageView iv_index_logo;
    @BindView(R.id.signalView)
    SignalView signalView;
    @BindView(R.id.iv_to_manager)
    TextView iv_to_manager;
    @BindView(R.id.tv_now_time)
    TextView tv_now_time;
    @BindView(R.id.tv_index_title)
    TextView tv_index_title;

    /**
     * Shared tap counter for the hidden gestures on the logo, title and inventory panel. It is
     * reset by those handlers and by delayed timer tasks.
     */
    private int count = 0;
    private Button btn_back_door;
    private EditText et_back_door;
    TelephonyManager telephonyManager;
    private MyPhoneStateListener myPhoneStateListener;

    /**
     * Read once when the activity is built. It is sent as the authorisation key and shown in the
     * authorisation dialog.
     */
    private String deviceID = DeviceUtils.getAndroidID();

    private Button btn_auth_try;
    MaterialDialog authPop;
    private TextView tv_auth_machine;
    private TextView tv_auth_error;
    private TextView timer_txt;
    LinearLayout ll_back;
    private MaterialDialog cardPop;
    private MaterialDialog backDoorPop;
    private SerialPortUtils cardUtils;
    private TextView tv_back_door;
    private LinearLayout ll_back_door;
    private MaterialDialog updateDialog;


    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_index_;
    }


    /**
     * The dialogs must be built before showAuthPop runs, because it uses authPop and btn_auth_try.
     * Showing the auth dialog fires its show listener, which starts the first machineAuth call.
     */
    @Override
    protected void initViewAndEvent() {
        initAuthPop();
        initCardPop();
        initBackDoorPop();
        AutoTimeTimer.start();
        myPhoneStateListener = new MyPhoneStateListener();
        telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(myPhoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        showAuthPop("Đang kiểm tra thiết bị...");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected Index_Presenter createPresenter() {
        return new Index_Presenter(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing the card dialog also runs its listener, which stops the countdown and closes
        // the port. The explicit close below also covers the case where the dialog was already
        // gone.
        if (cardPop != null) {
            cardPop.dismiss();
        }
        closeSerialPort();
    }

    /**
     * 初始化串口
     */
    private void initSerialPort() {
        // Called from the card dialog's show listener, so the reader is only attached while that
        // dialog is visible. A null instance leaves the listener unset and only shows a tip.
        cardUtils = SerialPortUtils.getReadCardInstance();
        if (cardUtils == null) {
            showTip("Khởi tạo c cổng nối tiếp thất bại, vui lòng liên hệ quản trị viên", false);
        } else {
            cardUtils.setOnReadCardDataReceiveListener(managerLoginListener);
        }
    }

    /**
     * 关闭串口
     */
    private void closeSerialPort() {
        // cardUtils is not cleared here, so later calls close the same instance again.
        if (cardUtils != null) {
            cardUtils.closeReadCardPort();
        }
    }

    /**
     * 初始化库存分析
     *
     * @param inventoryList
     */
    private void initInventory(List<MIdleRoadTypeAndTcp.MIdleRoadTypeItem> inventoryList) {
        // Rebuilds the inventory strip from scratch each time it is called and expects a non-null
        // list. The view is looked up again if ButterKnife binding left the field null.
        if (ll_index_inventory == null) {
            ll_index_inventory = findViewById(R.id.ll_index_inventory);
        }
        ll_index_inventory.removeAllViews();
        // A width of 0 with weight 1 for every column, together with a weight sum equal to the
        // item count, splits the row equally. For example, 4 items give each column a quarter of
        // the width.
        LinearLayout.LayoutParams ll_param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        LinearLayout.LayoutParams tv_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // An empty list, which is also what the failure callback passes, shows a single centred
        // "no stock" column instead.
        if (inventoryList.size() == 0) {
            LinearLayout main = new LinearLayout(this);
            main.setLayoutParams(ll_param);
            main.setOrientation(LinearLayout.VERTICAL);
            main.setGravity(Gravity.CENTER);
            TextView noInventory = new TextView(this);
            noInventory.setText("Không có hàng trong kho");
            noInventory.setTextSize(SizeUtils.sp2px(30));
            noInventory.setTextColor(ColorUtils.string2Int("#000000"));
            main.addView(noInventory);
            ll_index_inventory.addView(main);
        } else {
            ll_index_inventory.setWeightSum(inventoryList.size());
            int i = 0;
            for (MIdleRoadTypeAndTcp.MIdleRoadTypeItem item : inventoryList) {
                LinearLayout main = new LinearLayout(this);
                main.setLayoutParams(ll_param);
                main.setOrientation(LinearLayout.VERTICAL);
                main.setGravity(Gravity.CENTER);
                TextView name = new TextView(this);
                name.setText(StringUtils.getString(R.string.tv_inventory_name));
                // Screens wider than 600 (Variable.WIDTH) get the larger font sizes: 30/50 instead
                // of 22/36.
                name.setTextSize(SizeUtils.sp2px(Variable.WIDTH > 600 ? 30 : 22));
                name.setTextColor(ColorUtils.string2Int("#000000"));
                TextView value = new TextView(this);
                value.setText(String.valueOf(item.getValue()));
                value.setTextSize(SizeUtils.sp2px(Variable.WIDTH > 600 ? 50 : 36));
                // A zero quantity is drawn in red so sold-out types stand out; any other value is
                // drawn in blue.
                if (item.getValue() == 0) {
                    value.setTextColor(ColorUtils.string2Int("#D33B3B"));
                } else {
                    value.setTextColor(ColorUtils.string2Int("#005CA1"));
                }
                value.setLayoutParams(tv_param);
                name.setLayoutParams(tv_param);
                // The first column gets no border drawable; every later column does, so borders
                // only appear between columns.
                if (i != 0) {
                    main.setBackground(getResources().getDrawable(R.drawable.shape_main_inventory_border));
                }
                main.addView(name);
                main.addView(value);
                ll_index_inventory.addView(main);
                i++;
            }
        }
    }

    /**
     * 机器授权校验
     * 1.首先检测当前网络是否可用，如果可用，则跳转机器授权
     * 2.机器授权，接收服务器返回信息
     * 3.检测请求异常次数，如果大于规定异常次数，则启动重启命令
     * 4.如果不大于异常次数，则进行展示，并且计数+1
     */
    private void machineAuth() {
        // With no network, each attempt bumps a static counter. onConnected resets it, and so does
        // a successful authorisation. At 36 failures the app kills its background processes and
        // asks for a root reboot; any exception there is only printed.
        if (!NetworkUtils.isConnected()) {
            Constant.DisConnectCount++;
            LogCat.e("DisConnectCount->" + Constant.DisConnectCount);
            if (Constant.DisConnectCount >= 36) {
                ActivityManager am;
                try {
                    am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                    am.killBackgroundProcesses(getPackageName());
                    new SuCommand().execRootCmdSilent("reboot");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The remaining time assumes about 10 s per attempt. For example, DisConnectCount
                // 30 gives (36 - 30) * 10 = 60 seconds.
                String msg = "Mạng chưa kết nối," + (36 - Constant.DisConnectCount) * 10 + "Sẽ khởi động lại sau giây!!";
                LogCat.e(msg);
                showAuthPop(msg);
            }
        } else {
            //校验
            mvpPresenter.AuthMachine(deviceID);
        }
    }

    /**
     * 打开socket监听，根据IsEnableTCP启动或停止WebSocket服务
     */
    private void StartListenerSocket() {
        //判断网络监听是否存在
        if (!NetworkUtils.isRegisteredNetworkStatusChangedListener(networkStatusChangedListener)) {
            // The registration check matters because this method runs after every inventory
            // refresh; without it the listener would be added again every 30 minutes.
            NetworkUtils.registerNetworkStatusChangedListener(networkStatusChangedListener);
        }
        LogCat.e("StartListenerSocket");
        LogCat.e("IsEnableTCP->" + Constant.IsEnableTCP);
        // Only logs whether the service is running; the start or stop below happens either way.
        if (!ServiceUtils.isServiceRunning(WebSocketService.class)) {
            LogCat.e("服务不在运行");
        } else {
            LogCat.e("服务正在运行");
        }
        // IsEnableTCP comes from the latest inventory reply, so the server can switch the
        // WebSocket service on or off at each refresh.
        if (Constant.IsEnableTCP) {
            ServiceUtils.startService(WebSocketService.class);
        } else {
            ServiceUtils.stopService(WebSocketService.class);
        }
    }

    /**
     * The handler is placed in a static field so other components, such as the listener service,
     * can post to it. It uses the looper of the calling thread, and a message with what == 1
     * starts an update check for the current version name. onDestroy clears the field.
     */
    private void RegisterHandler() {
        Constant.globalHandler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    mvpPresenter.CheckUpdate("CSMROPCYN", AppUtils.getAppVersionName());
                }
            }
        };
    }

    /**
     * Losing the network stops the inventory refresh, closes every other activity and reopens the
     * auth dialog. Its show listener then runs machineAuth, which starts counting disconnects.
     */
    private NetworkUtils.OnNetworkStatusChangedListener networkStatusChangedListener = new NetworkUtils.OnNetworkStatusChangedListener() {
        @Override
        public void onDisconnected() {
            LogCat.e("OnNetworkStatusChangedListener->网络已断开");
            LogCat.e("isConnected->" + NetworkUtils.isConnected());
            RefreshInventoryTimer.cancel();
            runOnUiThread(() -> {
                try {
                    // Runs on the UI thread because it touches activities and dialogs. Exceptions
                    // are only logged, so a failed cleanup still leaves the callback quiet.
                    ActivityUtils.finishOtherActivities(Index_Activity.class);
                    showAuthPop("Không có kết nối mạng!");
                } catch (Exception e) {
                    LogCat.e("onDisconnected->" + e.getMessage());
                }
            });
        }

        @Override
        public void onConnected(NetworkUtils.NetworkType networkType) {
            LogCat.e("OnNetworkStatusChangedListener->网络已连接");
            LogCat.e("isConnected->" + NetworkUtils.isConnected());
            // Only resets the reboot counter; the next retry from authTimer then performs the real
            // authorisation.
            Constant.DisConnectCount = 0;
        }
    };

    /**
     * A 30-minute one-shot with no tick work. On finish it asks for inventory, and
     * GetIdleRoadTypeCallback starts it again, so it repeats while replies succeed.
     */
    private CountDownTimer RefreshInventoryTimer = new CountDownTimer(1800000L, 1000L) {
        @Override
        public void onFinish() {
            super.onFinish();
            if (Constant.MachineGuid != null) {
                mvpPresenter.GetIdleRoadType(Constant.MachineGuid);
            }
        }
    };

    /**
     * ButterKnife binds the listed ids to this method. The dialog controls (ll_back,
     * ll_back_door_back, btn_back_door) are wired by hand in the init methods and share the same
     * switch.
     */
    @OnClick({R.id.tv_index_title, R.id.iv_index_logo, R.id.ll_index_inventory, R.id.ll_user_center, R.id.iv_main_in, R.id.iv_main_out, R.id.iv_to_manager})
    public void click(View v) {
        switch (v.getId()) {
            case R.id.btn_back_door:
                // The input is compared with a fixed string. Success opens ManagerActivity; in
                // every case the field is cleared and the dialog is closed.
                if ("BACKDOOR_PASSWORD".equals(et_back_door.getText().toString())) {
                    startActivity(new Intent(this, ManagerActivity.class));
                } else {
                    ToastUtils.showShort("Mật khẩu sai");
                }
                et_back_door.setText("");
                backDoorPop.dismiss();
                break;
            case R.id.ll_back_door_back:
                backDoorPop.dismiss();
                break;
            case R.id.ll_back:
                cardPop.dismiss();
                break;
            // A title tap opens the password dialog only when the logo count is exactly 3 (logo 3
            // times, then title). Any title tap resets the count.
            case R.id.tv_index_title:
                if (count == 3) {
                    LogCat.e("管理员弹窗显示->" + count);
                    backDoorPop.show();
                }
                count = 0;
                LogCat.e("重置->" + count);
                break;
            // Every logo tap below five schedules its own reset 10 s later, so the count clears 10
            // s after the earliest tap of a burst, not the last. The fifth tap opens the password
            // dialog.
            case R.id.iv_index_logo:
                //连续点击5次弹出管理员密码，10秒后计数清零
                count++;
                LogCat.e("累加->" + count);
                if (count == 5) {
                    backDoorPop.show();
                }
                if (count < 5) {
                    Timer timer = new Timer();
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            count = 0;
                        }
                    };
                    timer.schedule(task, 10000);
                }
                break;
            // A panel tap forces an inventory reload only when the count is exactly 5, then clears
            // the count.
            case R.id.ll_index_inventory:
                if (count == 5) {
                    LogCat.e("强制刷新库存->" + count);
                    mvpPresenter.GetIdleRoadType(Constant.MachineGuid);
                }
                count = 0;
                break;
            // fromActivity tells LoginActivity which entry launched it: 0 for in, 1 for out, 2 for
            // the user centre.
            case R.id.iv_main_in:
                Constant.fromActivity = 0;
                startActivity(new Intent(this, LoginActivity.class));
                break;
            case R.id.iv_main_out:
                Constant.fromActivity = 1;
                startActivity(new Intent(this, LoginActivity.class));
                break;
            case R.id.ll_user_center:
                Constant.fromActivity = 2;
                startActivity(new Intent(this, LoginActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * A long press is the only way to open the card dialog; showing it starts the countdown and
     * opens the reader.
     */
    @OnLongClick(R.id.iv_to_manager)
    public void onLongClick() {
        cardPop.show();
    }

    /**
     * A null payload keeps the dialog up and shows the server message. A payload whose isIsAuth is
     * false changes nothing here.
     */
    @Override
    public void AuthMachineCallback(BaseEntity<MAuthMachine> data) {
        if (data.getData() == null) {
            showAuthPop(data.getMsg());
        } else {
            if (data.getData().isIsAuth()) {
                //授权成功
                Constant.MachineCode = data.getData().getMachineCode();
                if (tv_machineCode == null) {
                    tv_machineCode = findViewById(R.id.tv_machineCode);
                }
                tv_machineCode.setText(String.format(getResources().getString(R.string.tv_machine_code), Constant.MachineCode));
                if (tv_phone == null) {
                    tv_phone = findViewById(R.id.tv_phone);
                }
                tv_phone.setText(String.format(getResources().getString(R.string.tv_phone), data.getData().getContacts(), data.getData().getTel()));
                // MachineGuid must be stored before authPop.dismiss(), because the dismiss
                // listener requests inventory with it. The board flag picks the baud rate: 19200
                // for the new driver board, 9600 otherwise. It is stored globally for other code.
                Constant.MachineGuid = data.getData().getMachineGuid();
                //获取当前机器波特率，如果为新版本则为19200。如果为老版本则为9600
                Constant.baud_rate = BAUDRATE.getBaudrate(data.getData().isNewDriverBoard() ? BAUDRATE.B19200 : BAUDRATE.B9600);
                LogCat.e("当前机器波特率->" + Constant.baud_rate);
                // Dismissing the dialog cancels authTimer and triggers the first inventory load
                // through its listener.
                authPop.dismiss();
                Constant.DisConnectCount = 0;
                //注册Handler供监听服务使用
                RegisterHandler();
            }
        }
    }

    @Override
    public void AuthMachineCallbackFail(String errorMsg) {
        LogCat.e(errorMsg);
        // The error is only logged; the user sees a fixed message, and the retry timer restarts.
        showAuthPop("Mạng đã ngắt kết nối, vui lòng liên hệ quản trị viên");
    }

    /**
     * A reply with no payload changes nothing, so the refresh timer is not restarted in that case.
     */
    @Override
    public void GetIdleRoadTypeCallback(BaseEntity<MIdleRoadTypeAndTcp> data) {
        if (data.getData() != null) {
            // Clearing the flag stops onResume from reloading; the failure callback sets it again.
            Constant.isRefreshInventory = false;
            initInventory(data.getData().getRIdleRoadTypeList());
            Constant.IsEnableTCP = data.getData().isEnableTcp();
            // Log cleanup runs on its own thread after each successful refresh.
            new DeleteLogThread().start();
            StartListenerSocket();
            RefreshInventoryTimer.start();
        }
    }

    /**
     * Marks the inventory as stale so the next onResume retries, and shows the empty-stock
     * placeholder.
     */
    @Override
    public void GetIdleRoadTypeCallbackFail(String errorMsg) {
        Constant.isRefreshInventory = true;
        initInventory(new ArrayList<>());
    }

    @Override
    public void ManagerCardLoginCallback(BaseEntity<Boolean> data, QManagerCardLogin q) {
        // Only a true result opens the manager screen; the card number is kept for it, and
        // onResume clears it on return.
        if (data.getData()) {
            Constant.CardNO = q.getCardNo();
            startActivity(new Intent(this, ManagerActivity.class));
        }
    }

    @Override
    public void ManagerCardLoginCallbackFail(String errorMsg) {
        showTip(errorMsg, false);
    }

    /**
     * Called after either outcome of the card login, so the overlay from managerLoginListener is
     * always removed.
     */
    @Override
    public void ManagerCardLoginCallbackFinish() {
        hideLoading(null);
    }

    /**
     * An empty message keeps the previous error text. Showing is skipped if the dialog is already
     * up, so its show listener (machineAuth) fires only on a fresh show, while the countdown
     * restarts every time.
     */
    public void showAuthPop(String msg) {
        if (tv_auth_machine != null) {
            tv_auth_machine.setText(String.format(getResources().getString(R.string.auth_machine_num), deviceID));
        }
        if (!"".equals(msg)) {
            if (tv_auth_error != null) {
                tv_auth_error.setText(msg);
            }
        }
        btn_auth_try.setClickable(false);
        if (!authPop.isShowing()) {
            authPop.show();
        }
        authTimer.start();
    }

    /**
     * 机器授权校验弹窗
     */
    public void initAuthPop() {
        // The dialog is built once and reused; the views kept here are updated by showAuthPop and
        // authTimer.
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View textEntryView = inflater.inflate(R.layout.pop_auth, null);
        btn_auth_try = textEntryView.findViewById(R.id.btn_try);
        tv_auth_machine = textEntryView.findViewById(R.id.tv_machine);
        ProgressBar pb = textEntryView.findViewById(R.id.pb_loadingdata);
        // A long press on the spinner opens the password dialog, so manager access stays reachable
        // before authorisation. Returning false leaves the event unconsumed.
        pb.setOnLongClickListener(v -> {
            backDoorPop.show();
            return false;
        });
        tv_auth_error = textEntryView.findViewById(R.id.tv_error);
        authPop = new MaterialDialog.Builder(this)
                .customView(textEntryView, false)
                .build();
        // Not cancelable, so only a successful authorisation (or onDestroy) closes it.
        authPop.setCancelable(false);
        // Every dismiss loads inventory, using whatever MachineGuid is set at that moment.
        authPop.setOnDismissListener(dialogInterface -> {
            authTimer.cancel();
            mvpPresenter.GetIdleRoadType(Constant.MachineGuid);
        });
        // Each fresh show runs an immediate check, on top of the retry when authTimer finishes.
        authPop.setOnShowListener(dialogInterface -> machineAuth());
    }

    /**
     * 管理员刷卡弹窗
     */
    public void initCardPop() {
        // The card dialog owns the reader's lifetime: the show listener opens the port and starts
        // the countdown, and the dismiss listener stops both.
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View textEntryView = inflater.inflate(R.layout.pop_card, null);
        ll_back = textEntryView.findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this::click);
        timer_txt = textEntryView.findViewById(R.id.tv_card_timer);
        cardPop = new MaterialDialog.Builder(this)
                .customView(textEntryView, false)
                .build();
        cardPop.setCancelable(false);
        WindowManager.LayoutParams lp = cardPop.getWindow().getAttributes();
        lp.width = Variable.WIDTH - 100;
        // Integer division runs first. For example, a height of 1280 gives 1280 / 6 = 213, times 3
        // = 639 px.
        lp.height = Variable.HEIGHT / 6 * 3;
        cardPop.getWindow().setAttributes(lp);
        cardPop.setOnDismissListener(dialogInterface -> {
            cardTimer.cancel();
            closeSerialPort();
        });
        cardPop.setOnShowListener(dialogInterface -> {
            cardTimer.start();
            initSerialPort();
        });
    }

    /**
     * 获取管理员密码
     */
    public void initBackDoorPop() {
        // Same layout and sizing as the card dialog. Its confirm and back controls both route to
        // click.
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View textEntryView = inflater.inflate(R.layout.pop_back_door, null);
        ll_back_door = textEntryView.findViewById(R.id.ll_back_door_back);
        ll_back_door.setOnClickListener(this::click);
        tv_back_door = textEntryView.findViewById(R.id.tv_back_door_timer);
        et_back_door = textEntryView.findViewById(R.id.et_back_door);
        btn_back_door = textEntryView.findViewById(R.id.btn_back_door);
        btn_back_door.setOnClickListener(this::click);
        backDoorPop = new MaterialDialog.Builder(this)
                .customView(textEntryView, false)
                .build();
        backDoorPop.setCancelable(false);
        WindowManager.LayoutParams lp = backDoorPop.getWindow().getAttributes();
        lp.width = Variable.WIDTH - 100;
        lp.height = Variable.HEIGHT / 6 * 3;
        backDoorPop.getWindow().setAttributes(lp);
        backDoorPop.setOnDismissListener(dialogInterface -> backDoorTimer.cancel());
        // The countdown lasts only while the dialog is visible, so each show gives a fresh 31 s.
        backDoorPop.setOnShowListener(dialogInterface -> backDoorTimer.start());
    }

    /**
     * The payload sits under getD(), and a null payload is ignored. getLast false means the server
     * has a newer build: a blocking progress dialog opens and the download starts.
     */
    @Override
    public void CheckUpdateCallback(BaseEntity<UpdateEntity> data) {
        if (data.getD().getData() != null) {
            if (!data.getD().getData().getLast()) {
                updateDialog = new MaterialDialog.Builder(this)
                        .title("提示")
                        .cancelable(false)
                        .progress(false, 100)
                        .build();
                updateDialog.show();
                updateDialog.setContent("Chương trình đang nâng cấp...v" + data.getD().getData().getVer());
                // The WebSocket service is stopped before downloading.
                ServiceUtils.stopService(WebSocketService.class);
                // The file is named after the package and the server version, for example
                // <package>_<ver>.apk.
                String file_name = AppUtils.getAppPackageName() + "_" + data.getD().getData().getVer() + ".apk";
                mvpPresenter.DownloadApk(getApplicationContext(), data.getD().getData().getFileOSS(), file_name);
            } else {
                // Only when no update is found, the API host is switched to a fixed address and a
                // toast is shown.
                Constant.HOST = "http://api.vendor.example/api/";
                ToastUtils.showLong("Không có bản cập nhật.");
            }
        }
    }

    /**
     * Assumes CheckUpdateCallback created updateDialog; progress is scaled to the dialog's maximum
     * of 100.
     */
    @Override
    public void DownloadProgress(int percent) {
        updateDialog.setProgress(percent);
    }

    /**
     * A failed download shows the message and closes the progress dialog.
     */
    @Override
    public void DownloadProgressFail(String msg) {
        showTip(msg, false);
        updateDialog.dismiss();
    }

    @Override
    public void InstallApk(File file) {
        if (file != null) {
            // The root install blocks, so it runs on a worker thread. A nonzero exit code returns
            // to the UI thread to report failure and close the dialog. On success nothing else
            // happens here.
            new Thread(() -> {
                LogCat.e(file.getAbsolutePath());
                int i = new SuCommand().execRootCmdSilent("pm install -r " + file.getAbsolutePath());
                if (i != 0) runOnUiThread(() -> {
                    showTip("Nâng cấp thất bại", false);
                    updateDialog.dismiss();
                });
            }).start();
        } else {
            showTip("Tệp nâng cấp bất thường", false);
            updateDialog.dismiss();
        }
    }

    /**
     * Listens for signal changes, registered in initViewAndEvent and unregistered in onDestroy,
     * and mirrors the current network type and strength in the signal view.
     */
    public class MyPhoneStateListener extends PhoneStateListener {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            int gsmSignalStrength = signalStrength.getGsmSignalStrength();
            // The GSM strength is divided by 5 to get a bar level. For example, a strength of 23
            // gives 4.
            int value = gsmSignalStrength / 5;
            if (signalView == null) {
                signalView = findViewById(R.id.signalView);
            }
            switch (NetworkUtils.getNetworkType()) {
                //无网络
                case NETWORK_NO:
                case NETWORK_UNKNOWN:
                // Ethernet is drawn like no network: an "×" label with zero bars.
                case NETWORK_ETHERNET:
                    signalView.setSignalTypeText("×");
                    signalView.setSignalValue(0);
                    break;
                //WIFI
                case NETWORK_WIFI:
                    // Wi-Fi also uses the value derived from the GSM strength.
                    signalView.setSignalTypeText("WIFI");
                    signalView.setSignalValue(value);
                    break;
                case NETWORK_2G:
                    signalView.setSignalTypeText("2G");
                    signalView.setSignalValue(value);
                    break;
                case NETWORK_3G:
                    signalView.setSignalTypeText("3G");
                    signalView.setSignalValue(value);
                    break;
                case NETWORK_4G:
                    signalView.setSignalTypeText("4G");
                    signalView.setSignalValue(value);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Cancels every timer so none calls back into the destroyed activity.
     */
    @Override
    protected void onDestroy() {
        if (authTimer != null) {
            authTimer.cancel();
        }
        if (cardTimer != null) {
            cardTimer.cancel();
        }
        if (RefreshInventoryTimer != null) {
            RefreshInventoryTimer.cancel();
        }
        if (AutoTimeTimer != null) {
            AutoTimeTimer.cancel();
        }

        if (backDoorTimer != null) {
            backDoorTimer.cancel();
        }

        // The dismiss listeners are removed first, so closing the dialogs here does not start an
        // inventory request or close the port.
        if (authPop != null) {
            authPop.setOnDismissListener(null);
            authPop.dismiss();
        }
        if (cardPop != null) {
            cardPop.setOnDismissListener(null);
            cardPop.dismiss();
        }
        if (backDoorPop != null) {
            backDoorPop.setOnDismissListener(null);
            backDoorPop.dismiss();
        }
        // Unregisters the network listener and stops phone-state updates.
        NetworkUtils.unregisterNetworkStatusChangedListener(networkStatusChangedListener);
        if (telephonyManager != null) {
            telephonyManager.listen(myPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        // Clearing the global handler stops outside posts from reaching this activity after it is
        // gone.
        Constant.globalHandler = null;
        super.onDestroy();
    }

    /**
     * Inventory reloads on resume only after a failed load and once authorisation has set the
     * GUID.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //页面重新展示时，按需刷新库存
        if (Constant.MachineGuid != null && Constant.isRefreshInventory) {
            mvpPresenter.GetIdleRoadType(Constant.MachineGuid);
        }
        // Returning home ends any login session, so the user, login type and card fields are
        // cleared here.
        Constant.UserNo = null;
        Constant.LoginType = null;
        Constant.CardNO = null;
    }
}
