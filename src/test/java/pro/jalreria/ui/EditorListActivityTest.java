/*
 * Drives EditorListActivity and reads its listView, emptyView and items fields directly. setUp
 * builds the controller but does not set it up until start(), so a test can insert records into
 * the database before the first load. Adding a record goes through the add button, a type chooser
 * and the "dialog:title" EditTextDialog. OK in that dialog adds a record with the trimmed title
 * and the chosen type. Long clicks mark rows, the delete button removes the marked records, and
 * the list is shown in title order.
 */
package pro.jalreria.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import callenia.dialogs.EditTextDialog;
import container.AppContainer;
import model.RifeRecord;
import pro.jalreria.R;
import pro.jalreria.Singletons;

@RunWith(RobolectricTestRunner.class)
public class EditorListActivityTest {

    private ActivityController<EditorListActivity> controller;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        // The controller is built but not created here, so tests can prepare data before start()
        // runs the lifecycle.
        controller = Robolectric.buildActivity(EditorListActivity.class);
    }

    private EditorListActivity start() {
        controller.setup();
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(EditorListActivity activity, int position) {
        return activity.listView.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Titles are joined with a trailing comma each, for example "Calm,Pain,", and an empty list
     * gives "".
     */
    private static String titles(EditorListActivity activity) {
        String titles = "";
        for (Object record : activity.items)
            titles += ((RifeRecord) record).title + ",";
        return titles;
    }

    private static EditTextDialog chooseType(EditorListActivity activity, int type) {
        activity.findViewById(R.id.activity_editor_list_add).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(type);
        idle();
        return (EditTextDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog:title");
    }

    private static Button ok(EditTextDialog dialog) {
        return ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
    }

    private static void enter(EditTextDialog dialog, String text) {
        dialog.editText.setText(text);
        ok(dialog).performClick();
        idle();
    }

    @Test
    public void addsARecordThroughTheTitleDialogAndATapOpensIt() {
        EditorListActivity activity = start();
        assertEquals(View.VISIBLE, activity.emptyView.getVisibility());
        assertEquals(View.GONE, activity.listView.getVisibility());

        // The entered " Calm " is stored and shown trimmed, as "Calm".
        enter(chooseType(activity, 0), " Calm ");
        assertEquals("Calm,", titles(activity));
        assertEquals(0, ((RifeRecord) activity.items.get(0)).type);
        assertEquals(View.GONE, activity.emptyView.getVisibility());
        assertEquals("Calm", ((TextView) row(activity, 0)).getText().toString());

        row(activity, 0).performClick();
        EditorRifeActivity rife = Robolectric.buildActivity(EditorRifeActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Calm", rife.titleView.getText().toString());
    }

    @Test
    public void deletesTheMarkedRecordsInTitleOrder() {
        for (String title : new String[]{"Sleep", "Calm", "Pain"}) {
            RifeRecord record = new RifeRecord();
            record.title = title;
            // The activity object exists before setup, so it serves as the context for
            // AppContainer. The records go in as Sleep, Calm, Pain but are listed sorted by title.
            AppContainer.get(controller.get()).database.insert(record);
        }
        EditorListActivity activity = start();
        assertEquals("Calm,Pain,Sleep,", titles(activity));
        // In the sorted list Calm, Pain, Sleep, these long clicks mark Calm, mark Sleep, then
        // unmark Calm. That leaves only Sleep marked, so the delete keeps Calm and Pain.
        for (int position : new int[]{0, 2, 0}) {
            row(activity, position).performLongClick();
            idle();
        }
        // The mark outlives the reload on resume.
        controller.pause().resume();
        idle();
        // Row 2 is Sleep, and it still has the marked background color after the pause and resume
        // reload.
        assertEquals(activity.getColor(R.color.marked), ((ColorDrawable) row(activity, 2).getBackground()).getColor());
        activity.findViewById(R.id.activity_editor_list_delete).performClick();
        assertEquals("Calm,Pain,", titles(activity));
        assertEquals(2, AppContainer.get(activity).database.findAll().size());
    }

    @Test
    public void theTitleDialogIsBoundAgainAfterRecreation() {
        EditorListActivity old = start();
        chooseType(old, 1);
        // The fragment manager restores the title dialog into the new activity. The dialog must be
        // bound to the new instance so that its OK adds to the new list.
        controller.recreate();
        idle();
        EditorListActivity activity = controller.get();
        enter((EditTextDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog:title"), "Pain");
        assertEquals("Pain,", titles(activity));
        assertEquals(1, ((RifeRecord) activity.items.get(0)).type);
        // The recreated screen's old instance no longer follows the records.
        assertEquals("", titles(old));
    }

    private static EditTextDialog show(EditorListActivity activity, Bundle arguments) {
        EditTextDialog dialog = new EditTextDialog();
        dialog.setArguments(arguments);
        // The dialog is shown with a null tag, because these checks look only at the returned
        // object.
        dialog.show(activity.getSupportFragmentManager(), null);
        idle();
        return dialog;
    }

    @Test
    public void okNeedsNonBlankTextWithinTheTrimmedLimitUnlessEmptyIsAllowed() {
        EditorListActivity activity = start();
        Bundle arguments = new Bundle();
        // The length limit is checked on trimmed text. "  abcde " trims to 5 characters and is
        // accepted. "abcdef" has 6, which disables OK and shows the length warning. Spaces alone
        // count as blank.
        arguments.putInt("max-length", 5);
        EditTextDialog dialog = show(activity, arguments);
        assertFalse(ok(dialog).isEnabled());
        dialog.editText.setText("  abcde ");
        assertTrue(ok(dialog).isEnabled());
        assertEquals(View.GONE, dialog.maxLengthView.getVisibility());
        dialog.editText.setText("abcdef");
        assertFalse(ok(dialog).isEnabled());
        assertEquals(View.VISIBLE, dialog.maxLengthView.getVisibility());
        dialog.editText.setText("   ");
        assertFalse(ok(dialog).isEnabled());

        // The flag is added to the same bundle, and a new dialog is shown with it so that empty
        // text is accepted.
        arguments.putBoolean("allow-empty", true);
        assertTrue(ok(show(activity, arguments)).isEnabled());
    }
}
