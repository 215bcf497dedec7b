package dialoglisteners;

import android.content.DialogInterface;

import callenia.dialogs.EditTextDialog;

/**
 * The buttons of an EditTextDialog: 0 cancels, 1 hands the text, trimmed as updateOkButton
 * measures it, to the dialog's inputHolder. Either button closes the dialog by itself.
 */
public class ButtonClickListener implements DialogInterface.OnClickListener {

    private final EditTextDialog dialog;

    private final int action;

    public ButtonClickListener(EditTextDialog dialog, int action) {
        this.dialog = dialog;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (action == 1) {
            dialog.inputHolder.onInput(dialog.editText.getText().toString().trim());
        }
    }
}
