/*
 * Callbacks for the registration screen's three requests (creating a user, binding a card and
 * sending an SMS code), each with a success, a failure and a finish method.
 */
package cn.zendelio.pcyn.mvp.view;

import cn.zendelio.pcyn.entity.BaseEntity;
import cn.zendelio.pcyn.entity.response.MCreateUser;

public interface UserRegisterView {
    void CreateUserCallback(BaseEntity<MCreateUser> entity);

    void CreateUserCallbackFail(String msg);

    void CreateUserCallbackFinish();

    /**
     * Both card callbacks also receive the card number that was sent, so the screen can match the
     * answer to the card.
     */
    void UserBingCardCallback(BaseEntity<Boolean> entity, String cardNO);

    void UserBingCardCallbackFail(String msg, String cardNO);

    void UserBingCardCallbackFinish();

    void GetPhoneSMSCallback(BaseEntity<Boolean> entity);

    void GetPhoneSMSCallbackFail(String msg);

    void GetPhoneSMSCallbackFinish();
}
