/*
 * Robolectric tests drive the rife editor through its on-screen keypad and buttons, then read the
 * record back from the database to check what the editor stored. Each test resets the shared
 * singletons, inserts a fresh record with the given type and comma-separated value strings, and
 * starts the activity with that record's id in the "id" extra. Typing works by matching key
 * characters to button labels, and adding types a value and then presses the list's add button.
 */
package pro.jalreria.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import container.AppContainer;
import container.Database;
import model.RifeRecord;
import pro.jalreria.R;
import pro.jalreria.Singletons;

@RunWith(RobolectricTestRunner.class)
public class EditorRifeActivityTest {

    private Database database;
    private RifeRecord record;
    private EditorRifeActivity activity;

    @Before
    public void setUp() throws Exception {
        // The reset has to run before the database is taken from AppContainer, so each test gets
        // state that no earlier test has touched.
        Singletons.reset();
        database = AppContainer.get(RuntimeEnvironment.getApplication()).database;
    }

    /**
     * The record is inserted before the activity is built, so the id passed as the "id" extra
     * refers to a stored row. Idling the main looper afterwards lets posted setup work finish
     * before any assertion.
     */
    private void start(int type, String values, String secondaryValues) {
        record = new RifeRecord();
        record.type = type;
        record.primaryValues = values;
        record.secondaryValues = secondaryValues;
        database.insert(record);
        activity = Robolectric.buildActivity(EditorRifeActivity.class,
                new Intent().putExtra("id", record.id)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each character is compared with the label of every keypad child. A character with no
     * matching button is skipped without notice, and every child is cast to Button.
     */
    private void press(String keys) {
        ViewGroup keypad = activity.findViewById(R.id.activity_editor_single_keypad_keys);
        for (char key : keys.toCharArray()) {
            for (int i = 0; i < keypad.getChildCount(); i++) {
                Button button = (Button) keypad.getChildAt(i);
                if (button.getText().toString().equals(String.valueOf(key)))
                    button.performClick();
            }
        }
    }

    private void add(String keys) {
        press(keys);
        activity.findViewById(R.id.activity_editor_list_add).performClick();
    }

    /**
     * This re-reads the row from the database, so assertions see what the activity stored rather
     * than the in-memory record.
     */
    private RifeRecord saved() {
        return database.findRecord(record.id);
    }

    @Test
    public void keypadEntriesGoIntoTheListsInAscendingOrder() {
        start(1, null, null);
        assertEquals(View.VISIBLE, activity.hintView.getVisibility());
        // Trace: "0" then "7" gives "7", the second dot is ignored, and "5" gives "7.5". Three
        // backspaces then remove 5, the dot and 7, which leaves "0".
        press("07..5");
        assertEquals("7.5", activity.display.getText().toString());
        press("⌫⌫⌫");
        assertEquals("0", activity.display.getText().toString());

        add("10");
        add("3");
        add("7.5");
        add("10");
        press("4");
        // The secondary add takes the displayed 4 into the secondary list and resets the display
        // to "0".
        activity.findViewById(R.id.activity_editor_single_secondary_add).performClick();
        assertEquals("0", activity.display.getText().toString());
        // Primary values are kept sorted and duplicates are kept: the adds 10, 3, 7.5, 10 are
        // stored as "3,7.5,10,10".
        assertEquals("3,7.5,10,10", saved().primaryValues);
        assertEquals("4", saved().secondaryValues);
        assertEquals(View.GONE, activity.hintView.getVisibility());
    }

    @Test
    public void rejectsAnEmptyValueAndOneAbove20000() {
        start(0, null, null);
        // Pressing no keys leaves the display at its start value, and the add is refused with the
        // empty-value toast.
        add("");
        assertEquals(activity.getString(R.string.message_empty_value), ShadowToast.getTextOfLatestToast());
        add("20000");
        // 20000 is accepted, so the limit is inclusive. 20000.5 is refused and stays on the
        // display.
        add("20000.5");
        assertEquals(activity.getString(R.string.message_value_too_large), ShadowToast.getTextOfLatestToast());
        assertEquals("20000.5", activity.display.getText().toString());
        // A type 0 record keeps its list in the values field rather than in primaryValues.
        assertEquals("20000", saved().values);
    }

    @Test
    public void clearsTheValuesThenDeletesTheRecord() {
        start(1, "3,7", "4");
        assertEquals(2, activity.primaryItems.items.size());
        activity.findViewById(R.id.activity_editor_single_clear).performClick();
        assertEquals("", saved().primaryValues);
        assertEquals("", saved().secondaryValues);
        assertEquals(View.VISIBLE, activity.hintView.getVisibility());

        // Delete removes the row, so findRecord returns null, and the activity finishes.
        activity.findViewById(R.id.activity_editor_single_delete).performClick();
        assertNull(saved());
        assertTrue(activity.isFinishing());
    }
}
