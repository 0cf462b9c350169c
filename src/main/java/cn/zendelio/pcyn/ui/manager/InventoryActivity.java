/*
 * Shows the machine's roads in a grid and opens a door on tap. initViewAndEvent gets the serial
 * port and asks the presenter for the road list. The success callback turns each road into an
 * OpenDoorEntity and builds the grid, whose taps send the command for that door's real code over
 * the port. The finish callback hides the loading notice, and onDestroy closes the port.
 */
package cn.zendelio.pcyn.ui.manager;

import android.widget.GridView;

import android_serialport_api.Commands;
import android_serialport_api.SerialPortUtils;

import cn.zendelio.pcyn.BaseActivity;
import cn.zendelio.pcyn.R;
import cn.zendelio.pcyn.adapter.GridAdapter;
import cn.zendelio.pcyn.entity.BaseEntity;
import cn.zendelio.pcyn.entity.inner.OpenDoorEntity;
import cn.zendelio.pcyn.entity.response.MGetMachineRoad;
import cn.zendelio.pcyn.mvp.presenter.DebugPresenter;
import cn.zendelio.pcyn.mvp.view.DebugView;

import java.util.ArrayList;
import java.util.List;

/**
 * Organise inventory: the machine's roads from the server in a grid; a tap opens that road's door.
 */
public class InventoryActivity extends BaseActivity<DebugPresenter> implements DebugView {
    /**
     * Null when the machine port could not be obtained; in that case taps only show a tip.
     */
    private SerialPortUtils serialPortUtils;


    @Override
    protected void initViewAndEvent() {
        findViewById(R.id.ll_inventory_back).setOnClickListener(v -> finish());
        startPageTimer(findViewById(R.id.tv_inventory_timer));
        serialPortUtils = SerialPortUtils.getMachineInstance();
        if (serialPortUtils != null) {
            // Removes any machine data listener set on the port earlier.
            serialPortUtils.setOnMachineDataReceiveListener(null);
        }
        // The notice stays up until GetMachineRoadCallbackFinish hides it.
        showLoading("Đang lấy kệ hàng...");
        mvpPresenter.GetMachineRoad();
    }

    @Override
    public void GetMachineRoadCallback(BaseEntity<List<MGetMachineRoad>> entity) {
        List<OpenDoorEntity> doors = new ArrayList<>();
        // Null data leaves doors empty, so the grid shows no cells instead of failing.
        if (entity.getData() != null) {
            for (MGetMachineRoad road : entity.getData()) {
                OpenDoorEntity door = new OpenDoorEntity();
                door.setRoadCode(road.getRoadCode());
                door.setRealCode(road.getRealCode());
                doors.add(door);
            }
        }
        GridView grid = findViewById(R.id.gv_inventory);
        grid.setAdapter(new GridAdapter(this, doors, door -> {
            if (serialPortUtils == null) {
                showTip("Khởi tạo cổng nối tiếp thất bại", false);
            } else {
                // The command is built from the real code rather than the road code.
                serialPortUtils.sendSerialPort(Commands.getCommand(door.getRealCode()));
            }
        }));
    }

    @Override
    public void GetMachineRoadCallbackFail(String msg) {
        showTip(msg, false);
    }

    @Override
    public void GetMachineRoadCallbackFinish() {
        hideLoading(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (serialPortUtils != null) {
            // Closes the port obtained in initViewAndEvent when the page goes away.
            serialPortUtils.closeMachinePort();
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected DebugPresenter createPresenter() {
        return new DebugPresenter(this);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_inventory;
    }
}
