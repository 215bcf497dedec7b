/*
 * Asks the user for feedback: the positive button hands off to Feedback.email, and the negative
 * button only closes the dialog.
 */
package pro.jalreria.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import pro.jalreria.Feedback;
import pro.jalreria.R;

public class FeedbackDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(getContext())
                .setTitle(R.string.feedback)
                .setMessage(R.string.feedback_text)
                .setPositiveButton(R.string.feedback_email, (dialog, which) -> {
                    // Runs only when the email button is tapped, and passes the dialog's context
                    // straight to Feedback.email; cancel has a null listener and only dismisses.
                    Feedback.email(getContext());
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
