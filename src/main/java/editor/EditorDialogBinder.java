package editor;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import callenia.dialogs.DialogBinder;
import callenia.dialogs.EditTextDialog;

import container.AppContainer;

import holders.InputHolder;

import model.RifeRecord;

import pro.jalreria.ui.EditorListActivity;

/**
 * Binds the list screen's title dialog to this holder, whose input creates a record of the chosen
 * editorType with that title. On other screens no dialog carries the tag, so nothing is bound.
 */
public class EditorDialogBinder extends DialogBinder<EditTextDialog> implements InputHolder {

    private final AppCompatActivity activity;

    public EditorDialogBinder(AppCompatActivity activity) {
        super("dialog:title");
        this.activity = activity;
    }

    @Override
    public void bind(DialogFragment dialog) {
        ((EditTextDialog) dialog).inputHolder = this;
    }

    @Override
    public void onInput(String text) {
        final RifeRecord record = new RifeRecord();
        record.type = ((EditorListActivity) activity).editorType;
        record.title = text;
        AppContainer.get(activity).database.insert(record);
    }
}
