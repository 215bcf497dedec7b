package pro.jalreria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pro.jalreria.ui.LibraryActivity;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
    }

    private static Main start() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static String title(Main main) {
        return ((TextView) main.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void startsWithTheCurrentPresetAndTheDisclaimerUntilItIsTurnedOff() throws Exception {
        Main main = start();
        assertEquals("General wellness", title(main));
        DialogFragment disclaimer = (DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("dialog:disclaimer");
        CheckBox checkBox = disclaimer.getDialog().findViewById(R.id.checkbox);
        assertTrue(checkBox.isChecked());
        checkBox.setChecked(false);

        main.findViewById(R.id.brain).performClick();
        Intent library = shadowOf(main).getNextStartedActivity();
        assertEquals(LibraryActivity.class.getName(), library.getComponent().getClassName());
        LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class, library).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(activity.isFinishing());

        Singletons.reset();
        main = start();
        assertEquals("Alpha", title(main));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("dialog:disclaimer"));
    }
}
