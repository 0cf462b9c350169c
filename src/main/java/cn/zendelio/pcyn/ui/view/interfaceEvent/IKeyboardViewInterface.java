/*
 * Receives the keypad's text when it opens or when sure is tapped, and a notice when it closes.
 */
package cn.zendelio.pcyn.ui.view.interfaceEvent;

/**
 * Callbacks of the on-screen keypad (KeyboardView) to its activity.
 */
public interface IKeyboardViewInterface {
    void OnDismissListener();

    void OnShowListener(String text);

    void OnSureClick(String text);
}
