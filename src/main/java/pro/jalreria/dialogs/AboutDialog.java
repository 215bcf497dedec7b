/*
 * Shows an about box whose text is parsed as HTML, with one OK button that only dismisses it.
 */
package pro.jalreria.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import pro.jalreria.R;

public class AboutDialog extends DialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Square brackets in the about_text string are turned into angle brackets before
        // Html.fromHtml parses it, so [b] is rendered as <b>.
        return new AlertDialog.Builder(getContext())
                .setTitle(R.string.about)
                .setMessage(Html.fromHtml(getString(R.string.about_text).replace('[', '<').replace(']', '>')))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
