/*
 * Debug-page presenter. It asks for this machine's door list using Constant.MachineGuid as it is
 * at call time, and calls GetMachineRoadCallbackFinish whether the request succeeds or fails.
 */
package cn.zendelio.pcyn.mvp.presenter;

import cn.zendelio.pcyn.mvp.view.DebugView;
import utils.Constant;

public class DebugPresenter extends BasePresenter<DebugView> {

    public DebugPresenter(DebugView view) {
        super(view);
    }

    public void GetMachineRoad() {
        enqueue(api.GetMachineRoad(body("MachineGuid", Constant.MachineGuid)),
                view::GetMachineRoadCallback, view::GetMachineRoadCallbackFail, view::GetMachineRoadCallbackFinish);
    }
}
