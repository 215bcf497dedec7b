/*
 * Shows the disclaimer layout in a dialog whose checkbox reads and writes the show-disclaimer
 * setting directly, so a toggle is saved at once, not when OK is pressed.
 */
package pro.jalreria.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import pro.jalreria.R;
import pro.jalreria.settings.Settings;

public class DisclaimerDialog extends DialogFragment {
    private Settings settings() { return Settings.get(getContext()); }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_disclaimer, null, false);
        CheckBox checkBox = view.findViewById(R.id.checkbox);
        // The box takes the stored value before the listener is attached, so this first setChecked
        // does not write the setting back.
        checkBox.setChecked(settings().isShowDisclaimer());
        checkBox.setOnCheckedChangeListener((v, checked) ->
                settings().setShowDisclaimer(checked));
        return new AlertDialog.Builder(getContext())
                .setTitle(R.string.disclaimer)
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
