/*
 * Start-page presenter for machine authorisation, the idle-road lookup and manager card login,
 * plus the inherited update check.
 */
package cn.zendelio.pcyn.mvp.presenter;

import cn.zendelio.pcyn.entity.request.QManagerCardLogin;
import cn.zendelio.pcyn.mvp.view.Index_View;

public class Index_Presenter extends UpdatePresenter<Index_View> {

    public Index_Presenter(Index_View view) {
        super(view);
    }

    public void AuthMachine(String deviceId) {
        // Has no finish step, so the page hears only the success or the failure callback.
        enqueue(api.AuthMachine(body("DeviceID", deviceId)),
                view::AuthMachineCallback, view::AuthMachineCallbackFail, null);
    }

    public void GetIdleRoadType(String machineGuid) {
        enqueue(api.GetIdleRoadType(body("MachineGuid", machineGuid)),
                view::GetIdleRoadTypeCallback, view::GetIdleRoadTypeCallbackFail, null);
    }

    /** A refused card (Data not true) is a failure with the server's message. */
    public void ManagerCardLogin(QManagerCardLogin q) {
        enqueue(api.ManagerCardLogin(q), data -> {
            // A null Data also counts as a refusal. ManagerCardLoginCallbackFinish runs after
            // either outcome.
            if (Boolean.TRUE.equals(data.getData())) {
                view.ManagerCardLoginCallback(data, q);
            } else {
                view.ManagerCardLoginCallbackFail(data.getMsg());
            }
        }, view::ManagerCardLoginCallbackFail, view::ManagerCardLoginCallbackFinish);
    }
}
