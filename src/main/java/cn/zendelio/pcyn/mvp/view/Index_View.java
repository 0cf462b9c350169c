/*
 * Callbacks for the start screen's requests, on top of the update callbacks: machine
 * authorisation, idle road type lookup and manager card login. Each request has a success method
 * and a failure method, and the login also has a finish method.
 */
package cn.zendelio.pcyn.mvp.view;

import cn.zendelio.pcyn.entity.BaseEntity;
import cn.zendelio.pcyn.entity.request.QManagerCardLogin;
import cn.zendelio.pcyn.entity.response.MAuthMachine;
import cn.zendelio.pcyn.entity.response.MIdleRoadTypeAndTcp;

public interface Index_View extends UpdateView {
    void AuthMachineCallback(BaseEntity<MAuthMachine> data);

    void AuthMachineCallbackFail(String errorMsg);

    void GetIdleRoadTypeCallback(BaseEntity<MIdleRoadTypeAndTcp> data);

    void GetIdleRoadTypeCallbackFail(String errorMsg);

    /**
     * The login request q is handed back beside the result, so the screen still has what it sent.
     */
    void ManagerCardLoginCallback(BaseEntity<Boolean> data, QManagerCardLogin q);

    void ManagerCardLoginCallbackFail(String errorMsg);

    void ManagerCardLoginCallbackFinish();
}
