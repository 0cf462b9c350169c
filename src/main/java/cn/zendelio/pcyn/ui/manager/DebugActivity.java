/*
 * Debug screen for the vending machine's serial boards, opened on a 90-second countdown that
 * closes the screen when it runs out. It asks the presenter for the road list first. Both the
 * success and the failure callback then set up the machine and card-reader ports and the open-all
 * popup, so the serial buttons only work after that answer. Each action builds a hex command,
 * installs a reply handler on the machine port and sends the command. The handler decides what the
 * reply does: show a toast, update a text view, or move the open-all run to the next road.
 */
package cn.zendelio.pcyn.ui.manager;

import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import android_serialport_api.ChangeTool;
import android_serialport_api.Commands;
import android_serialport_api.SerialPortUtils;
import android_serialport_api.SerialResultUtil;
import android_serialport_api.ShipmentResult;

import butterknife.BindView;
import butterknife.OnClick;

import cn.zendelio.pcyn.BaseActivity;
import cn.zendelio.pcyn.R;
import cn.zendelio.pcyn.entity.BaseEntity;
import cn.zendelio.pcyn.entity.response.MGetMachineRoad;
import cn.zendelio.pcyn.mvp.presenter.DebugPresenter;
import cn.zendelio.pcyn.mvp.view.DebugView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;

import dev.xesam.android.toolbox.timer.CountDownTimer;

import java.util.ArrayList;
import java.util.List;

import utils.LogCat;
import utils.Variable;

/**
 * 调试页面
 */
public class DebugActivity extends BaseActivity<DebugPresenter> implements DebugView {

    /**
     * Counts down from 90 seconds in 1-second ticks. Each tick writes the whole seconds left into
     * the dialog_close_time format, so 45,300 ms shows as 45. When it reaches zero the activity
     * closes. The countdown is paused while the activity is in the background or the open-all
     * popup is showing.
     */
    private final CountDownTimer page_timer = new CountDownTimer(90 * 1000, 1000) {
        @Override
        protected void onTick(long millisUntilFinished) {
            super.onTick(millisUntilFinished);
            tv_debug_timer.setText(String.format(getResources().getString(R.string.dialog_close_time), millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            super.onFinish();
            finish();
        }
    };

    @BindView(R.id.tv_debug_timer)
    TextView tv_debug_timer;
    @BindView(R.id.ll_debug_back)
    LinearLayout ll_debug_back;
    @BindView(R.id.tv_debug_card_no)
    TextView tv_debug_card_no;

    @BindView(R.id.btn_open_control_door)
    Button btn_open_control_door;

    @BindView(R.id.btn_open_all_door)
    Button btn_open_all_door;
    @BindView(R.id.btn_open_all_door_view_new)
    Button btn_open_all_door_view_new;
    @BindView(R.id.btn_open_all_door_view_old)
    Button btn_open_all_door_view_old;

    @BindView(R.id.et_original_Add)
    EditText et_original_Add;
    @BindView(R.id.et_target_Add)
    EditText et_target_Add;
    @BindView(R.id.btn_changeAdd2_0)
    Button btn_changeAdd2_0;
    @BindView(R.id.btn_changeAdd2_1)
    Button btn_changeAdd2_1;

    /**
     * The machine port carries every command sent from this screen, and the card port only reports
     * card numbers. Both stay null until initSerialPorts runs and stay null if no instance is
     * returned.
     */
    private SerialPortUtils serialPortUtils, cardUtils;

    /**
     * Starts empty and is replaced by the server's road list. openAll walks it by position.
     */
    private List<MGetMachineRoad> roads = new ArrayList<>();
    /**
     * changeDialog is rebuilt on every address-change request. openAllPop is built once in
     * initOpenAllPop, and the four views below belong to its custom layout.
     */
    private MaterialDialog changeDialog, openAllPop;
    private ScrollView sl_shop_data;
    private TextView tv_shop_data;
    private ImageView closeTip;
    private ProgressBar pb_shop_loading;

    @Override
    protected void initViewAndEvent() {
        // The loading indicator stays up until GetMachineRoadCallbackFinish hides it. The timer
        // starts at once, independent of the request.
        showLoading("Đang lấy kệ hàng...");
        mvpPresenter.GetMachineRoad();
        page_timer.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While the open-all popup is showing, its show listener has paused the timer, so resuming
        // here would let the page close in the middle of a run. The dismiss listener resumes it
        // instead.
        if (page_timer != null && (openAllPop == null || !openAllPop.isShowing())) {
            page_timer.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (page_timer != null) {
            page_timer.pause();
        }
    }

    /**
     * Checks that both address fields hold text, then asks for confirmation. The command is built
     * and sent only when the positive button is pressed, so the fields are read at click time but
     * captured in the final locals. Model 20 and any other value select the two frame layouts
     * below.
     */
    public void changeAdd(final int model) {
        final String original_Add = et_original_Add.getText().toString();
        final String target_Add = et_target_Add.getText().toString();
        if ("".equals(original_Add)) {
            ToastUtils.showLong("Vui lòng nhập địa chỉ nguồn.");
            return;
        }
        if ("".equals(target_Add)) {
            ToastUtils.showLong("Vui lòng nhập địa chỉ đích.");
            return;
        }

        // The content string repeats the two addresses exactly as entered, so the user confirms
        // the same values that go into the frame.
        changeDialog = new MaterialDialog.Builder(this)
                .title("Thông báo").content("Có thay đổi địa chỉ bảng điều khiển：" + original_Add + " thành：" + target_Add)
                .positiveText("Xác nhận").negativeText("Hủy bỏ")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        String changeAdd;
                        // The entered addresses are inserted as text between fixed hex pieces,
                        // with no check of length or hex digits. Model 20 uses the shorter layout
                        // and every other model the longer one.
                        if (model == 20) {
                            changeAdd = "FF080" + original_Add + "C00" + target_Add;
                        } else {
                            changeAdd = "FF0A0" + original_Add + "C200010" + target_Add;
                        }

                        // The CRC is computed over the frame built so far, and the literal FE is
                        // appended after it. Only then are spaces removed and the whole frame
                        // uppercased, CRC and trailer included.
                        changeAdd += ChangeTool.getCrc(changeAdd) + "FE";
                        changeAdd = changeAdd.replace(" ", "");
                        changeAdd = changeAdd.toUpperCase();
                        // The reply is logged and handed to hex2ErrorMsg with the same model, so
                        // the reply is judged by the rules of the frame that was sent.
                        serialPortUtils.setOnMachineDataReceiveListener(new SerialPortUtils.OnMachineDataReceiveListener() {
                            @Override
                            public void onMachineDataReceive(String data) {
                                LogUtils.e(data);

                                hex2ErrorMsg(model, data);
                            }
                        }).sendSerialPort(changeAdd);
                    }
                }).build();
        changeDialog.show();
    }

    /**
     * Reads a reply as a hex string of two characters per byte. Success depends only on the
     * reply's length, and a failure reason comes from characters 8–9, the fifth byte. The two
     * models accept different lengths.
     */
    public void hex2ErrorMsg(int model, String str) {
        LogCat.e(str);
        if (model == 21) {
            // For model 21, lengths 18 or 20 count as success and a user toast asks to power-cycle
            // the cabinet. A 12-character reply is a coded failure. For example, a reply whose
            // characters 8–9 are A1 gives the CRC-error toast. Any other length gives the generic
            // failure message.
            if (str.length() == 18 || str.length() == 20) {
                ToastUtils.showLong("Ghi địa chỉ thành công, vui lòng rút và cắm lại nguồn tủ.");
                LogCat.e("Ghi địa chỉ thành công");
            } else {
                if (str.length() == 12) {
                    String substring = str.substring(8, 10);

                    switch (substring) {
                        case "A0":
                            ToastUtils.showLong("Mã byte không khớp với số byte đã gửi");
                            break;
                        case "A1":
                            ToastUtils.showLong("Lỗi CRC");
                            break;
                        case "A2":
                            ToastUtils.showLong("Kệ hàng vượt quá phạm vi");
                            break;
                        case "A3":
                            ToastUtils.showLong("Không có mã chức năng tương ứng");
                            break;
                        case "A4":
                            ToastUtils.showLong("Không có chế độ tương ứng");
                            break;
                        case "A5":
                            ToastUtils.showLong("Mã bắt đầu hoặc mã dừng sai");
                            break;
                        case "C0":
                            ToastUtils.showLong("Đọc nhiệt độ thất bại");
                            break;
                        case "C1":
                            ToastUtils.showLong("Nhiệt độ vượt quá phạm vi");
                            break;
                        case "C2":
                            ToastUtils.showLong("Bảo vệ quá dòng, quá tải");
                            break;
                        default:
                            ToastUtils.showLong("Ghi địa chỉ thất bại");
                            break;
                    }
                    LogCat.e("Ghi địa chỉ thất bại");
                } else {
                    LogCat.e("Ghi địa chỉ thất bại");
                    ToastUtils.showLong("Ghi địa chỉ thất bại");
                }
            }
        } else {
            // For model 20 a reply of 14 or 16 characters (7 or 8 bytes) counts as success; any
            // other length is read as a status code from characters 8 and 9, and a reply too
            // short to hold them is a plain failure.
            if (str.length() == 16 || str.length() == 14) {
                ToastUtils.showLong("Ghi địa chỉ thành công");
                LogCat.e("Ghi địa chỉ thành công");
            } else {
                String substring = str.length() < 10 ? "" : str.substring(8, 10);

                switch (substring) {
                    case "A0":
                        ToastUtils.showLong("Mã byte không khớp với số byte đã gửi");
                        break;
                    case "A1":
                        ToastUtils.showLong("Lỗi CRC");
                        break;
                    case "A2":
                        ToastUtils.showLong("Kệ hàng vượt quá phạm vi");
                        break;
                    case "A3":
                        ToastUtils.showLong("Không có mã chức năng tương ứng");
                        break;
                    case "A4":
                        ToastUtils.showLong("Không có chế độ tương ứng");
                        break;
                    case "A5":
                        ToastUtils.showLong("Mã bắt đầu hoặc mã dừng sai");
                        break;
                    case "C0":
                        ToastUtils.showLong("Đọc nhiệt độ thất bại");
                        break;
                    case "C1":
                        ToastUtils.showLong("Nhiệt độ vượt quá phạm vi");
                        break;
                    case "C2":
                        ToastUtils.showLong("Bảo vệ quá dòng, quá tải");
                        break;
                    default:
                        ToastUtils.showLong("Ghi địa chỉ thất bại");
                        break;
                }
                LogCat.e("Ghi địa chỉ thất bại");
            }
        }
    }

    @BindView(R.id.btn_spiral)
    Button btn_spiral;
    @BindView(R.id.btn_Lattice)
    Button btn_Lattice;

    @BindView(R.id.btn_device_info)
    Button btn_device_info;
    @BindView(R.id.tv_device_info)
    TextView tv_device_info;
    @BindView(R.id.et_device_info)
    EditText et_device_info;

    @BindView(R.id.et_device_test1)
    EditText et_device_test1;
    @BindView(R.id.et_device_test2)
    EditText et_device_test2;
    @BindView(R.id.et_device_test3)
    EditText et_device_test3;

    /**
     * Selects which test-frame layout testDevice builds.
     */
    private enum CabinetType {
        Spiral,
        Lattice,
    }

    /**
     * Shared handler for test frames: replies are only logged, and nothing on screen changes.
     */
    private final SerialPortUtils.OnMachineDataReceiveListener listener = data -> {
        LogCat.d(data);
    };

    /**
     * Requires all three fields to hold text and inserts them as typed. For example, address 1,
     * row 2 and column 3 give FF0C01A30B02030100 for Spiral and FF0A01A20B0203 for Lattice. The
     * CRC and FE are then appended. Unlike changeAdd, the frame is not uppercased and spaces are
     * not removed.
     */
    public void testDevice(CabinetType type) {
        String address = et_device_test1.getText().toString();
        String row = et_device_test2.getText().toString();
        String column = et_device_test3.getText().toString();
        if ("".equals(address)) {
            ToastUtils.showLong("Vui lòng nhập địa chỉ.");
            return;
        }
        if ("".equals(row)) {
            ToastUtils.showLong("Vui lòng nhập hàng.");
            return;
        }
        if ("".equals(column)) {
            ToastUtils.showLong("Vui lòng nhập cột.");
            return;
        }
        switch (type) {
            case Spiral:
                String spiralCmd = "FF0C0" + address + "A30B0" + row + "0" + column + "0100";
                spiralCmd += ChangeTool.getCrc(spiralCmd) + "FE";
                serialPortUtils.setOnMachineDataReceiveListener(listener).sendSerialPort(spiralCmd);
                break;
            case Lattice:
                String latticeCmd = "FF0A0" + address + "A20B0" + row + "0" + column;
                latticeCmd += ChangeTool.getCrc(latticeCmd) + "FE";
                serialPortUtils.setOnMachineDataReceiveListener(listener).sendSerialPort(latticeCmd);
                break;
        }
    }

    /**
     * Sends the board-info query for the typed address. The reply is converted with
     * ChangeTool.fromHexString and both forms are logged. The text view is set through
     * runOnUiThread because the reply handler may run off the UI thread.
     */
    public void showDriverBoardInfo() {
        String address = et_device_info.getText().toString();
        if ("".equals(address)) {
            ToastUtils.showLong("Vui lòng nhập địa chỉ.");
            return;
        }
        serialPortUtils.setOnMachineDataReceiveListener(data -> {
            String hexData = ChangeTool.fromHexString(data);
            runOnUiThread(() -> {
                tv_device_info.setText(hexData);
            });
            LogCat.d(data);
            LogCat.d(hexData);
        }).sendSerialPort(Commands.getDeviceBoardInfo(address));
    }

    @OnClick({R.id.btn_changeAdd2_0, R.id.btn_changeAdd2_1, R.id.btn_open_all_door,
            R.id.btn_open_control_door, R.id.btn_Lattice, R.id.btn_spiral, R.id.btn_device_info,
            R.id.btn_open_all_door_view_new, R.id.btn_open_all_door_view_old,
            R.id.ll_debug_back})
    public void onclick(View view) {
        // The port check exempts only the back button and the two screens that open doors
        // elsewhere. Every other id needs the machine port, including closeTip, which reaches this
        // method through initOpenAllPop.
        int id = view.getId();
        if (serialPortUtils == null && id != R.id.ll_debug_back && id != R.id.btn_open_all_door_view_new && id != R.id.btn_open_all_door_view_old) {
            ToastUtils.showLong("Khởi tạo c cổng nối tiếp thất bại, vui lòng kiểm tra.");
            return;
        }
        switch (id) {
            // closeTip sits in the popup layout, not the activity layout, so it is not in the
            // @OnClick list. initOpenAllPop wires it here by hand.
            case R.id.closeTip:
                openAllPop.dismiss();
                break;
            case R.id.ll_debug_back:
                finish();
                break;
            case R.id.btn_open_all_door_view_new:
                startActivity(new Intent(this, OpenDoorNewActivity.class));
                break;
            case R.id.btn_open_all_door_view_old:
                startActivity(new Intent(this, OpenDoorOldActivity.class));
                break;
            case R.id.btn_spiral:
                testDevice(CabinetType.Spiral);
                break;
            case R.id.btn_Lattice:
                testDevice(CabinetType.Lattice);
                break;
            case R.id.btn_device_info:
                showDriverBoardInfo();
                break;
            case R.id.btn_changeAdd2_0:
                changeAdd(20);
                break;
            case R.id.btn_changeAdd2_1:
                changeAdd(21);
                break;
            case R.id.btn_open_control_door:
                openControl();
                break;
            case R.id.btn_open_all_door:
                // Showing the popup fires its show listener, which pauses the timer and starts
                // openAll.
                openAllPop.show();
                break;
        }
    }

    /**
     * Position in roads of the road whose reply is awaited. openAll advances it, and the popup's
     * dismiss listener resets it.
     */
    private int roadIndex = 0;

    /**
     * Posts the scroll so that it runs after the appended text has been laid out and measured. The
     * offset is the content height minus the viewport height, clamped at zero. For example, 1200
     * and 800 give a scroll to 400, while content of 500 in an 800 viewport stays at 0.
     */
    public void scrollToBottom(final ScrollView scrollView, final View inner) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                int offset = inner.getMeasuredHeight() - scrollView.getMeasuredHeight();
                if (offset < 0) {
                    offset = 0;
                }
                scrollView.scrollTo(0, offset);
            }
        });
    }

    /**
     * Must run before any use of openAllPop or its child views. The onclick handler and openAll
     * both reach them without a null check.
     */
    public void initOpenAllPop() {
        View customView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_open_all, null);
        sl_shop_data = customView.findViewById(R.id.sl_shop_data);
        tv_shop_data = customView.findViewById(R.id.tv_shop_data);
        pb_shop_loading = customView.findViewById(R.id.pb_shop_loading);
        closeTip = customView.findViewById(R.id.closeTip);
        closeTip.setOnClickListener(this::onclick);
        openAllPop = new MaterialDialog.Builder(this).customView(customView, false).build();
        // Back and outside touches cannot close the popup, so closeTip is the only way for the
        // user to dismiss it.
        openAllPop.setCancelable(false);
        WindowManager.LayoutParams params = openAllPop.getWindow().getAttributes();
        // The height is divided before it is multiplied, so the integer result rounds down. For
        // example, a HEIGHT of 1920 gives 320 × 5 = 1600, and 1000 gives 166 × 5 = 830.
        params.width = Variable.WIDTH - 88;
        params.height = Variable.HEIGHT / 6 * 5;
        openAllPop.getWindow().setAttributes(params);

        openAllPop.setOnShowListener(dialogInterface -> {
            page_timer.pause();
            openAll();
        });
        // Dismissing detaches the reply handler and rewinds roadIndex to 0, so a late reply cannot
        // advance a finished run and the next show starts again at the first road.
        openAllPop.setOnDismissListener(dialogInterface -> {
            page_timer.resume();
            serialPortUtils.setOnMachineDataReceiveListener(null);
            roadIndex = 0;
        });
    }

    public void openAll() {
        // With no roads there is nothing to send, so the popup is closed again.
        if (roads.size() < 1) {
            openAllPop.dismiss();
            showTip("Chưa có kệ hàng", false);
            return;
        }
        // The progress bar stays visible until the reply for the last road arrives. If a reply
        // never comes, it stays visible until dismissal.
        pb_shop_loading.setVisibility(View.VISIBLE);
        openAllPop.show();
        // roadIndex indexes roads and is the only cursor of the open-all run. A command for the next
        // road is sent only from the reply handler, so exactly one command is outstanding at a
        // time and the run advances only when a reply arrives.
        String command = Commands.getCommand(roads.get(roadIndex).getRealCode());
        tv_shop_data.setText("");
        // The handler runs on the UI thread, so roadIndex, roads and the popup views are read and
        // changed on that thread only.
        serialPortUtils.setOnMachineDataReceiveListener(data -> runOnUiThread(() -> {
            ShipmentResult shipmentResult = SerialResultUtil.handleResult(data);
            if (shipmentResult.isSuccess()) {
                // Each reply adds one line naming the road it answered. A failure line also
                // carries the message from SerialResultUtil.
                tv_shop_data.append(String.format(StringUtils.getString(R.string.tv_open_success), roads.get(roadIndex).getRoadCode()));
            } else {
                tv_shop_data.append(String.format(StringUtils.getString(R.string.tv_open_fail), roads.get(roadIndex).getRoadCode(), shipmentResult.getResultMsg()));
            }
            scrollToBottom(sl_shop_data, tv_shop_data);

            // Example with three roads: road 0's command goes out first. Its reply moves roadIndex
            // to 1 and sends road 1, and the next reply does the same for road 2. The third reply
            // makes roadIndex 3, equal to the size, so only the progress bar is hidden.
            roadIndex++;
            if (roadIndex < roads.size()) {
                serialPortUtils.sendSerialPort(Commands.getCommand(roads.get(roadIndex).getRealCode()));
            } else {
                pb_shop_loading.setVisibility(View.GONE);
            }
        })).sendSerialPort(command);
    }

    //开控制板
    public void openControl() {
        // Sends the control-board command and shows a short toast for the parsed result. The
        // handler stays installed until another action replaces it.
        serialPortUtils.setOnMachineDataReceiveListener(data -> {
            ShipmentResult shipmentResult = SerialResultUtil.handleResult(data);
            if (shipmentResult.isSuccess()) {
                ToastUtils.showShort("Mở thành công");
            } else {
                ToastUtils.showShort("Mở thất bại");
            }
        }).sendSerialPort(Commands.getControlCmd());
    }

    @Override
    public void GetMachineRoadCallback(BaseEntity<List<MGetMachineRoad>> entity) {
        // The serial ports and the open-all popup are created once the road list request answers
        // or fails. roads is replaced afterwards (a reply with no data leaves it empty), and
        // openAll reads it only once the popup is shown.
        initSerialPorts();
        initOpenAllPop();
        // Null data keeps the previous list, which on first load is the empty one from the field
        // initializer.
        if (entity.getData() != null) {
            roads = entity.getData();
        }
    }

    @Override
    public void GetMachineRoadCallbackFail(String msg) {
        // The ports and the popup are still created, so the screen stays usable without a road
        // list. openAll then reports that there are no roads.
        initSerialPorts();
        initOpenAllPop();
        showTip(msg, false);
    }

    @Override
    public void GetMachineRoadCallbackFinish() {
        // Called after either callback, so the loading dialog from initViewAndEvent is always
        // hidden.
        hideLoading(null);
    }

    public void initSerialPorts() {
        serialPortUtils = SerialPortUtils.getMachineInstance();
        cardUtils = SerialPortUtils.getReadCardInstance();
        if (serialPortUtils != null) {
            // Clears any reply handler so that replies before the first button press are not
            // handled by an earlier handler.
            serialPortUtils.setOnMachineDataReceiveListener(null);
        } else {
            ToastUtils.showLong("Khởi tạo c cổng nối tiếp thất bại, vui lòng kiểm tra.");
        }
        if (cardUtils != null) {
            // Card numbers are written to the screen through runOnUiThread because the reader's
            // callback may arrive off the UI thread.
            cardUtils.setOnReadCardDataReceiveListener(data -> runOnUiThread(() -> tv_debug_card_no.setText("Số thẻ：" + data)));
        } else {
            ToastUtils.showLong("Khởi tạo cổng nối tiếp thất bại，请检查.");
        }
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_debug;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected DebugPresenter createPresenter() {
        return new DebugPresenter(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (page_timer != null) {
            page_timer.cancel();
        }
        if (changeDialog != null) {
            changeDialog.dismiss();
        }
        if (openAllPop != null) {
            // The dismiss listener is removed first so that dismissing here does not resume the
            // timer that was just cancelled.
            openAllPop.setOnDismissListener(null);
            openAllPop.dismiss();
        }
        if (serialPortUtils != null) {
            // Only the machine port is closed. The card port just loses its handler.
            serialPortUtils.closeMachinePort();
        }
        if (cardUtils != null) {
            cardUtils.setOnReadCardDataReceiveListener(null);
        }
    }
}
