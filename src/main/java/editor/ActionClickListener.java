package editor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import callenia.dialogs.EditTextDialog;

import container.AppContainer;

import model.RifeRecord;

import pro.jalreria.R;
import pro.jalreria.ui.EditorListActivity;

/**
 * The list screen's buttons: 0 adds a record, asking for its type and then for its title; 1
 * deletes the marked records.
 */
public class ActionClickListener implements View.OnClickListener, DialogInterface.OnClickListener {

    private final EditorListActivity activity;

    private final int action;

    public ActionClickListener(EditorListActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        if (action == 0) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.record_type)
                    .setItems(new CharSequence[]{
                            activity.getString(R.string.record_type_single),
                            activity.getString(R.string.record_type_double)
                    }, this)
                    .show();
        } else {
            for (Object record : activity.deletedItems) {
                AppContainer.get(activity).database.delete((RifeRecord) record);
            }
            activity.deletedItems.clear();
        }
    }

    /**
     * The type is chosen: 0 one list, 1 primary and secondary lists. The title dialog comes next,
     * and its OK creates the record.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.editorType = which;

        final Bundle arguments = new Bundle();
        arguments.putString("hint", activity.getString(R.string.record_title));
        final EditTextDialog titleDialog = new EditTextDialog();
        titleDialog.setArguments(arguments);
        titleDialog.show(activity.getSupportFragmentManager(), activity.binders.tag);
        activity.binders.bind(titleDialog);
    }
}
