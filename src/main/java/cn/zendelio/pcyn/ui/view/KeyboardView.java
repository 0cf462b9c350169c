/*
 * Wraps the keypad layout in a MaterialDialog. The digit buttons append to the display field,
 * delete removes its last character, sure hands the text to the activity, and close dismisses the
 * dialog. Showing and dismissing the dialog are reported to the same activity.
 */
package cn.zendelio.pcyn.ui.view;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import cn.zendelio.pcyn.R;
import cn.zendelio.pcyn.ui.view.interfaceEvent.IKeyboardViewInterface;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * On-screen keypad dialog (digits, delete, confirm, close) reporting to its activity.
 */
public class KeyboardView {
    /**
     * Digit i's button sits at index i, so the loop below appends String.valueOf(i) for it.
     */
    private static final int[] KEYS = {R.id.btn_key_0, R.id.btn_key_1, R.id.btn_key_2, R.id.btn_key_3, R.id.btn_key_4,
            R.id.btn_key_5, R.id.btn_key_6, R.id.btn_key_7, R.id.btn_key_8, R.id.btn_key_9};
    private final MaterialDialog dialog;
    private final EditText display;

    /**
     * The activity must be both an Activity, for inflating the layout and building the dialog, and
     * an IKeyboardViewInterface, for the callbacks.
     */
    public <A extends Activity & IKeyboardViewInterface> KeyboardView(A activity) {
        View view = activity.getLayoutInflater().inflate(R.layout.pop_keyboard, null);
        display = view.findViewById(R.id.et_keyboard);
        for (int i = 0; i < KEYS.length; i++) {
            // A fresh local on each pass gives each lambda its own digit to capture.
            String digit = String.valueOf(i);
            view.findViewById(KEYS[i]).setOnClickListener(v -> display.append(digit));
        }
        view.findViewById(R.id.btn_key_delete).setOnClickListener(v -> {
            int length = display.length();
            // Does nothing when the field is empty.
            if (length > 0) {
                display.getText().delete(length - 1, length);
            }
        });
        view.findViewById(R.id.btn_key_sure).setOnClickListener(v -> activity.OnSureClick(display.getText().toString()));
        // Close only dismisses; the dismiss listener then tells the activity.
        view.findViewById(R.id.btn_key_close).setOnClickListener(v -> dismiss());
        dialog = new MaterialDialog.Builder(activity).customView(view, false).build();
        // The activity receives the text present when the dialog appears, such as one set through
        // setDefaultText.
        dialog.setOnShowListener(d -> activity.OnShowListener(display.getText().toString()));
        dialog.setOnDismissListener(d -> activity.OnDismissListener());
    }

    public void changeInputType(int type) {
        display.setInputType(type);
    }

    public void setDefaultText(String text) {
        display.setText(text);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
