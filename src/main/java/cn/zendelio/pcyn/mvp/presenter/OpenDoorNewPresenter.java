/*
 * A presenter with no calls of its own; it only supplies the Api and the main-thread handler.
 */
package cn.zendelio.pcyn.mvp.presenter;

import cn.zendelio.pcyn.mvp.view.OpenDoorNewView;

public class OpenDoorNewPresenter extends BasePresenter<OpenDoorNewView> {

    public OpenDoorNewPresenter(OpenDoorNewView view) {
        super(view);
    }
}
