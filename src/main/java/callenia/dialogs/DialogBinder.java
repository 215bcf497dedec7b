/*
 * Reattaches callbacks to dialog fragments that the FragmentManager has already recreated, found
 * by tag. Subclasses supply the tag and the bind logic. bindAll must be called once the fragments
 * have been restored, for example from onResume.
 */
package callenia.dialogs;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public abstract class DialogBinder<T extends DialogFragment> {

    /**
     * Fixed to EditTextDialog whatever T is, so bindAll only hands over fragments of that class.
     */
    public final Class dialogClass = EditTextDialog.class;

    public final String tag;

    public DialogBinder(String tag) {
        this.tag = tag;
    }

    public abstract void bind(DialogFragment dialog);

    /**
     * Binders with no fragment under their tag, or with a fragment of another class, are skipped
     * silently.
     */
    public static void bindAll(FragmentManager manager, DialogBinder... binders) {
        for (DialogBinder binder : binders) {
            final Fragment fragment = manager.findFragmentByTag(binder.tag);
            final DialogFragment dialog;

            if (fragment != null && binder.dialogClass.isInstance(fragment)) {
                // noinspection unchecked
                dialog = (DialogFragment) fragment;
            } else {
                dialog = null;
            }

            if (dialog != null) {
                // noinspection unchecked
                binder.bind(dialog);
            }
        }
    }
}
