/*
 * Builds an alert dialog with an optional centred info line, a text field and a red length-warning
 * line, all set up from the fragment arguments. Typed text survives recreation through the saved
 * state and takes priority over the "text" argument. updateOkButton enables the OK button and
 * shows or hides the warning from the current text, the "max-length" limit and the "allow-empty"
 * flag. It reads maxLength, allowEmpty and maxLengthView, which onCreateDialog sets, so it can
 * only run after the dialog exists.
 */
package callenia.dialogs;

import tasks.ShowKeyboardTask;

import holders.InputHolder;

import dialoglisteners.ButtonClickListener;
import dialoglisteners.DialogShowListener;
import dialoglisteners.InputTextWatcher;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class EditTextDialog extends DialogFragment {

    /**
     * 0 or less means no limit; updateOkButton only applies the limit when it is positive.
     */
    public int maxLength;

    public boolean allowEmpty;

    public TextView maxLengthView;

    public EditText editText;

    public InputHolder inputHolder;

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("text", editText.getText().toString());
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle arguments = getArguments();

        final String info;
        final String text;

        if (savedInstanceState != null) {
            text = savedInstanceState.getString("text");
        } else {
            text = arguments.getString("text", "");
        }

        maxLength = arguments.getInt("max-length", 0);
        allowEmpty = arguments.getBoolean("allow-empty", false);

        // Without an "input-type" argument, the default is plain text with sentence capitalisation
        // and autocorrect.
        final int type = arguments.getInt("input-type", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
        final String hint = arguments.getString("hint", null);

        final LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);

        info = arguments.getString("info", null);

        // The info text is shown only when it has a non-whitespace character
        boolean infoBlank = true;
        if (info != null) {
            for (int i = 0; i < info.length(); i++) {
                if (!Character.isWhitespace(info.charAt(i))) {
                    infoBlank = false;
                    break;
                }
            }
        }

        // A null info string is treated as blank, so neither null nor whitespace-only info adds a
        // view.
        if (!infoBlank) {
            final TextView infoView = new TextView(getContext());
            infoView.setText(info);
            infoView.setGravity(Gravity.CENTER);

            final int hp = getResources().getDimensionPixelOffset(R.dimen.activity_material_horizontal_padding);
            final int vp = getResources().getDimensionPixelOffset(R.dimen.activity_material_vertical_padding);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(hp, vp, hp, 0);

            layout.addView(infoView, params);
        }

        editText = new EditText(getContext());
        editText.setText(text);
        editText.setHint(hint);
        editText.setInputType(type);
        editText.addTextChangedListener(
                new InputTextWatcher(0, this)
        );

        editText.requestFocus();
        // Posted so the keyboard task runs only after the field has been attached and laid out.
        editText.post(new ShowKeyboardTask(1, this));

        final int hp = getResources().getDimensionPixelOffset(R.dimen.activity_material_horizontal_padding);
        final int vp = getResources().getDimensionPixelOffset(R.dimen.activity_material_vertical_padding);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(hp, vp, hp, 0);

        layout.addView(editText, params);

        // Its text comes from "max-length-hint"; updateOkButton controls whether it is visible.
        maxLengthView = new TextView(getContext());
        maxLengthView.setText(arguments.getString("max-length-hint"));
        maxLengthView.setTextColor(Color.RED);
        maxLengthView.setGravity(Gravity.END);

        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(hp, 0, hp, 0);

        layout.addView(maxLengthView, params);

        final Dialog dialog = new AlertDialog.Builder(getContext())
                .setNegativeButton(android.R.string.cancel, new ButtonClickListener(this, 0))
                .setPositiveButton(android.R.string.ok, new ButtonClickListener(this, 1))
                .setView(layout)
                .create();
        // Asks the window to show the soft keyboard as soon as the dialog appears.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.setOnShowListener(new DialogShowListener(this));

        return dialog;
    }

    /**
     * Null text or whitespace-only text lets OK be enabled only when allowEmpty is set, and never
     * counts against the limit. Other text is measured after trimming. E.g. with maxLength 5, "
     * abcdef " trims to length 6, which is more than 5, so OK is disabled and the warning is
     * shown. "abcde" gives length 5, which keeps OK enabled.
     */
    public final void updateOkButton(Editable editable) {
        boolean result;
        boolean limitReached;

        if (editable == null) {
            result = allowEmpty;
            limitReached = false;
        } else {
            int length = 0;

            boolean notBlank = false;
            final String value = editable.toString();
            for (int i = 0; i < value.length(); i++) {
                if (!Character.isWhitespace(value.charAt(i))) {
                    notBlank = true;
                    break;
                }
            }

            if (notBlank) {
                result = true;
                // length starts at 0, so this is simply the trimmed length.
                length = Math.max(length, editable.toString().trim().length());
            } else {
                result = allowEmpty;
            }

            limitReached = maxLength > 0 && length > maxLength;

            if (limitReached) {
                result = false;
            }
        }

        // getDialog is cast to AlertDialog because onCreateDialog always returns one built by
        // AlertDialog.Builder.
        maxLengthView.setVisibility(limitReached ? View.VISIBLE : View.GONE);
        ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(result);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            // On recreation, a "dismiss" flag in the arguments closes the restored dialog. The
            // state-loss variant is used so the dismissal is not rejected after the state has been
            // saved.
            if (getArguments().getBoolean("dismiss", false)) {
                dismissAllowingStateLoss();
            }
        }
    }
}
