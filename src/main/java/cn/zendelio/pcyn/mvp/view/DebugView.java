/*
 * Callbacks for the machine road list request: the list on success, a message on failure, then a
 * finish notice.
 */
package cn.zendelio.pcyn.mvp.view;

import java.util.List;

import cn.zendelio.pcyn.entity.BaseEntity;
import cn.zendelio.pcyn.entity.response.MGetMachineRoad;

public interface DebugView {
    void GetMachineRoadCallback(BaseEntity<List<MGetMachineRoad>> entity);

    void GetMachineRoadCallbackFail(String msg);

    void GetMachineRoadCallbackFinish();
}
