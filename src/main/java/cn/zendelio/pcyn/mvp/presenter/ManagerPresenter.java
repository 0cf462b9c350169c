/*
 * Manager-page presenter for the two-step emergency open, plus the inherited update check.
 */
package cn.zendelio.pcyn.mvp.presenter;

import cn.zendelio.pcyn.entity.request.QDoEmergencyOpen;
import cn.zendelio.pcyn.mvp.view.ManagerView;

public class ManagerPresenter extends UpdatePresenter<ManagerView> {

    public ManagerPresenter(ManagerView view) {
        super(view);
    }

    /** A phone with no pick-up (IsSuccess false) is a failure with the server's message. */
    public void PreEmergencyOpen(String phone) {
        enqueue(api.PreEmergencyOpen(body("PhoneNo", phone)), entity -> {
            // A null Data is treated like IsSuccess false, so the page only receives an entity
            // whose CellID and PickGUID it can read.
            if (entity.getData() != null && entity.getData().isIsSuccess()) {
                view.PreEmergencyOpenCallback(entity);
            } else {
                view.PreEmergencyOpenCallbackFail(entity.getMsg());
            }
        }, view::PreEmergencyOpenCallbackFail, null);
    }

    public void DoEmergencyOpen(QDoEmergencyOpen q) {
        // The reply is forwarded unchecked, so the page must test IsSuccess itself.
        enqueue(api.DoEmergencyOpen(q), view::DoEmergencyOpenCallback, view::DoEmergencyOpenCallbackFail, null);
    }
}
