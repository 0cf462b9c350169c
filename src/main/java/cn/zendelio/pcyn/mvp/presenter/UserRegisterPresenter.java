/*
 * Turns the registration screen's three requests (sending an SMS code, creating a user and binding
 * a card) into api calls. Each call is handed one handler for success, one for failure and one for
 * finish, and all three report back to the UserRegisterView.
 */
package cn.zendelio.pcyn.mvp.presenter;

import cn.zendelio.pcyn.entity.request.QCreateUser;
import cn.zendelio.pcyn.entity.request.QUserBingCard;
import cn.zendelio.pcyn.mvp.view.UserRegisterView;

public class UserRegisterPresenter extends BasePresenter<UserRegisterView> {

    public UserRegisterPresenter(UserRegisterView view) {
        super(view);
    }

    /** type "1": a code for registering. */
    public void GetPhoneSMS(String phone, String type) {
        // The body is built by body from the PhoneNo and Type names, each followed by its value.
        enqueue(api.GetPhoneSMS(body("PhoneNo", phone, "Type", type)),
                view::GetPhoneSMSCallback, view::GetPhoneSMSCallbackFail, view::GetPhoneSMSCallbackFinish);
    }

    public void CreateUser(QCreateUser q) {
        enqueue(api.CreateUser(q), view::CreateUserCallback, view::CreateUserCallbackFail, view::CreateUserCallbackFinish);
    }

    public void UserBingCard(QUserBingCard q) {
        // Both the success and failure handlers read the card number from q, so the view learns
        // which card each answer belongs to.
        enqueue(api.UserBingCard(q), entity -> view.UserBingCardCallback(entity, q.getCardNo()),
                msg -> view.UserBingCardCallbackFail(msg, q.getCardNo()), view::UserBingCardCallbackFinish);
    }
}
