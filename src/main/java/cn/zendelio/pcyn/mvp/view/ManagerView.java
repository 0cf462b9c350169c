/*
 * Callbacks for the two emergency open steps, a prepare call and a do call, each reporting its
 * result or a failure message, on top of the update callbacks.
 */
package cn.zendelio.pcyn.mvp.view;

import cn.zendelio.pcyn.entity.BaseEntity;
import cn.zendelio.pcyn.entity.response.MDoEmergencyOpen;
import cn.zendelio.pcyn.entity.response.MPreEmergencyOpen;

public interface ManagerView extends UpdateView {
    void PreEmergencyOpenCallback(BaseEntity<MPreEmergencyOpen> entity);

    void PreEmergencyOpenCallbackFail(String msg);

    void DoEmergencyOpenCallback(BaseEntity<MDoEmergencyOpen> entity);

    void DoEmergencyOpenCallbackFail(String msg);
}
