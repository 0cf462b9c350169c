/*
 * Shows a grid of 15 door entries; tapping one sends that door's open command over the machine
 * serial port. The screen closes itself after 90 seconds. The door list and grid are built only
 * when a serial port instance is available.
 */
package cn.zendelio.pcyn.ui.manager;

import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import android_serialport_api.Commands;
import android_serialport_api.SerialPortUtils;

import butterknife.BindView;
import butterknife.OnClick;

import cn.zendelio.pcyn.BaseActivity;
import cn.zendelio.pcyn.R;
import cn.zendelio.pcyn.adapter.GridAdapter;
import cn.zendelio.pcyn.entity.inner.OpenDoorEntity;
import cn.zendelio.pcyn.mvp.presenter.OpenDoorNewPresenter;
import cn.zendelio.pcyn.mvp.view.OpenDoorNewView;

import dev.xesam.android.toolbox.timer.CountDownTimer;

import java.util.ArrayList;
import java.util.List;

public class OpenDoorNewActivity extends BaseActivity<OpenDoorNewPresenter> implements OpenDoorNewView {

    @BindView(R.id.gv_data1)
    GridView gridView;
    //柜门数据
    protected List<OpenDoorEntity> doorList;

    private SerialPortUtils serialPortUtils;
    /**
     * Counts 90 s in 1 s ticks, shows the whole seconds left, and closes the activity when it
     * finishes.
     */
    private CountDownTimer page_timer = new CountDownTimer(90 * 1000, 1000) {
        @Override
        protected void onTick(long millisUntilFinished) {
            super.onTick(millisUntilFinished);
            tv_open_door_timer.setText(String.format(getResources().getString(R.string.dialog_close_time), millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            super.onFinish();
            finish();
        }
    };
    @BindView(R.id.tv_open_door_timer)
    TextView tv_open_door_timer;//关闭时间

    @BindView(R.id.ll_open_door_back)
    LinearLayout ll_open_door_back;//返回

    @Override
    protected void initData() {

    }

    @Override
    protected void initViewAndEvent() {
        page_timer.start();
        serialPortUtils = SerialPortUtils.getMachineInstance();
        // With no serial port it shows a tip and returns, so the grid never gets an adapter and
        // nothing can be tapped.
        if (serialPortUtils == null) {
            showTip("Khởi tạo cổng nối tiếp thất bại", false,true,this);
            return;
        }

        doorList = new ArrayList<>();
        // Builds real codes "0,1" to "0,7" and then "1,1" to "1,8". The road code is the number
        // within its group, so "0,3" and "1,3" share road code 3 but send different commands.
        for (int i = 1; i <= 7; i++) {
            OpenDoorEntity door = new OpenDoorEntity();
            door.setRealCode("0,"+i);
            door.setRoadCode(""+i);
            doorList.add(door);
        }
        for (int i = 1; i <= 8; i++) {
            OpenDoorEntity door = new OpenDoorEntity();
            door.setRealCode("1,"+i);
            door.setRoadCode(""+i);
            doorList.add(door);
        }

        // Each tap sends the command at once. No reply listener is registered, so the result of an
        // opening is not checked here.
        gridView.setAdapter(new GridAdapter(this, doorList, entity -> {
            serialPortUtils.sendSerialPort(Commands.getCommand(entity.getRealCode()));
        }));

    }

    @OnClick({R.id.ll_open_door_back})
    public void onclick() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Only the timer is cancelled; this screen does not close the serial port.
        super.onDestroy();
        if (page_timer != null)
            page_timer.cancel();
    }

    @Override
    protected OpenDoorNewPresenter createPresenter() {
        return new OpenDoorNewPresenter(this);
    }


    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_open_door_new;
    }

}
