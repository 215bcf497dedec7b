package dialoglisteners;

import android.text.Editable;
import android.text.TextWatcher;

import callenia.dialogs.EditTextDialog;

/**
 * Sets the OK button of an EditTextDialog on every edit. Kind 0 is the only one used.
 */
public class InputTextWatcher implements TextWatcher {

    private final EditTextDialog dialog;

    public InputTextWatcher(int kind, EditTextDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        dialog.updateOkButton(editable);
    }
}
