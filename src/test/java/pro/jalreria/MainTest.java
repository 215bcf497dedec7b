/*
 * Drives the launcher activity Main under Robolectric to check what it shows on start, what its
 * drawer items open and which intents its buttons send. Each test clears the app singletons first,
 * and start() builds Main and then drains the main looper. The first test checks that choices
 * survive a restart: it unchecks the disclaimer box and picks a preset in LibraryActivity. It then
 * clears the singletons again and builds a second Main, which must show the new preset and no
 * disclaimer.
 */
package pro.jalreria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import pro.jalreria.ui.LibraryActivity;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Before
    public void setUp() throws Exception {
        // Clearing before every test gives each one freshly built settings, billing and playback
        // objects, so a preset or disclaimer choice made by one test cannot show up in the next.
        Singletons.reset();
    }

    private static Main start() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Draining the looper runs work Main posted during setup, such as committing the dialog
        // fragments it shows, so lookups by tag such as "dialog:disclaimer" find them.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static String title(Main main) {
        return ((TextView) main.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void startsWithTheCurrentPresetAndTheDisclaimerUntilItIsTurnedOff() throws Exception {
        Main main = start();
        // With cleared state the title shows the default preset.
        assertEquals("General wellness", title(main));
        DialogFragment disclaimer = (DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("dialog:disclaimer");
        // The box starts checked. Unchecking it is what keeps the disclaimer from opening at the
        // next start, as the last assertion of this test shows.
        CheckBox checkBox = disclaimer.getDialog().findViewById(R.id.checkbox);
        assertTrue(checkBox.isChecked());
        checkBox.setChecked(false);

        // The brain button only starts LibraryActivity. The test builds a real LibraryActivity
        // from that intent so that it can tap a row in its list.
        main.findViewById(R.id.brain).performClick();
        Intent library = shadowOf(main).getNextStartedActivity();
        assertEquals(LibraryActivity.class.getName(), library.getComponent().getClassName());
        LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class, library).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(activity.isFinishing());

        // Dropping the singletons makes the second Main reload its state from storage. The
        // assertions that follow therefore prove the preset and the checkbox were saved, not just
        // held in memory.
        Singletons.reset();
        main = start();
        assertEquals("Alpha", title(main));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("dialog:disclaimer"));
    }

    @Test
    public void drawerOpensAboutDisclaimerAndFeedbackWhichMailsWithTheDiagnosticHeader() {
        Main main = start();
        FragmentManager fragments = main.getSupportFragmentManager();
        ((DialogFragment) fragments.findFragmentByTag("dialog:disclaimer")).dismiss();
        Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();

        // Each drawer action shows a dialog fragment with its own "dialog:" tag, and one idle
        // afterwards commits all three.
        drawer.performIdentifierAction(R.id.nav_disclaimer, 0);
        drawer.performIdentifierAction(R.id.nav_about, 0);
        drawer.performIdentifierAction(R.id.nav_feedback, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((DialogFragment) fragments.findFragmentByTag("dialog:disclaimer")).getDialog().isShowing());
        TextView about = ((DialogFragment) fragments.findFragmentByTag("dialog:about")).getDialog()
                .findViewById(android.R.id.message);
        assertTrue(about.getText().toString().startsWith("JalreRia plays Rife frequencies"));

        AlertDialog feedback = (AlertDialog) ((DialogFragment) fragments.findFragmentByTag("dialog:feedback")).getDialog();
        feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The started activity wraps the mail intent in EXTRA_INTENT, so the test unwraps it to
        // check the mail itself.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("JalreRia feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body starts with the diagnostic header: the version name, a newline, then an
        // "Android: " line.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("1.0.5\nAndroid: "));

        // Where no mail app answers, a toast says so.
        shadowOf(main.getApplication()).checkActivities(true);
        // With checkActivities on, an intent that no activity resolves cannot be started, so this
        // call ends in the no_email_client toast instead of a mail screen.
        Feedback.email(main);
        assertEquals(main.getString(R.string.no_email_client), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webButtonOpensTheSite() {
        Main main = start();
        main.findViewById(R.id.web).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.app.example/", web.getDataString());
    }
}
