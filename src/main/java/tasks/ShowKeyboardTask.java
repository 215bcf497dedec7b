package tasks;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import callenia.dialogs.EditTextDialog;

/**
 * Shows the soft keyboard for the dialog's editText. Task 1 is the only one used.
 */
public class ShowKeyboardTask implements Runnable {

    private final EditTextDialog dialog;

    public ShowKeyboardTask(int task, EditTextDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        final InputMethodManager manager = (InputMethodManager) dialog.editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(dialog.editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
