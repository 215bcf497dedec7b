package dialoglisteners;

import android.content.DialogInterface;

import callenia.dialogs.EditTextDialog;

/**
 * Sets the OK button of an EditTextDialog for its text once the buttons exist.
 */
public class DialogShowListener implements DialogInterface.OnShowListener {

    private final EditTextDialog dialog;

    public DialogShowListener(EditTextDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        dialog.updateOkButton(dialog.editText.getText());
    }
}
