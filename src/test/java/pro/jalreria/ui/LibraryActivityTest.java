/*
 * Tests the library list that Main opens from its rife button (type 0) or its brain button (any
 * other type). Each call to open clicks the button on Main and builds LibraryActivity from the
 * intent Main started. It then lays the RecyclerView out so every row has a bound view holder, and
 * returns the row titles in order. The tests check sorting, which rows are hidden or unlocked, and
 * what clicking a trial row, a locked row or the order row leads to.
 */
package pro.jalreria.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import pro.jalreria.Main;
import pro.jalreria.Purchases;
import pro.jalreria.R;
import pro.jalreria.Shop;
import pro.jalreria.Singletons;
import pro.jalreria.playback.Composer;
import pro.jalreria.playback.Vibe;
import pro.jalreria.settings.Settings;

@RunWith(RobolectricTestRunner.class)
public class LibraryActivityTest {

    private Main main;
    private LibraryActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        main = Robolectric.buildActivity(Main.class).setup().get();
    }

    private List<String> open(int type) {
        main.findViewById(type == 0 ? R.id.rife : R.id.brain).performClick();
        activity = Robolectric.buildActivity(LibraryActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        list = activity.findViewById(R.id.list);
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
        // list is given 5000 px of height, enough for every row to be bound.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            titles.add(((TextView) row(i).findViewById(R.id.title)).getText().toString());
        return titles;
    }

    /**
     * This throws NullPointerException if the position has no bound holder.
     */
    private View row(int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listsItsTypeByTitleWithHiddenAndBoughtOnesOnlyOnceAllowed() throws Exception {
        // The default lists are sorted by title, with the order row placed last. Focus and Skin
        // are absent.
        assertEquals(List.of("Deep sleep", "Digestion", "Energy", "General wellness", "Headache",
                "Relaxation", "Order target frequency"), open(0));
        assertEquals(List.of("Alpha", "Beta", "Theta"), open(1));

        // Every call to open builds a new activity, so the changed setting and the handed purchase
        // are picked up. Focus and Skin then take their sorted places, and the order row stays
        // last.
        Settings.get(activity).setShowHidden(true);
        Purchases.hand(activity, 0, "rife.skin");
        assertEquals(List.of("Deep sleep", "Digestion", "Energy", "Focus", "General wellness", "Headache",
                "Relaxation", "Skin", "Order target frequency"), open(0));
    }

    @Test
    public void trialRowBecomesTheStoredCurrentPresetAndClosesTheList() {
        // A nonzero position is stored first, so the test can show that picking a preset resets it
        // to 0.
        Settings.get(main).setPosition(60000);
        open(1);
        // Full alpha and a hidden price mark a row that can be played.
        assertEquals(1f, row(0).findViewById(R.id.title).getAlpha(), 0);
        assertEquals(View.GONE, row(0).findViewById(R.id.price).getVisibility());
        row(0).performClick();
        assertEquals("Alpha", Vibe.get(activity).getCurrent().getTitle());
        // Picking Alpha stores 9 as the current riff, resets the position and leaves playback
        // stopped.
        assertEquals(9, Settings.get(activity).getCurrentRiff());
        assertEquals(0, Settings.get(activity).getPosition());
        assertFalse(Composer.get(activity).isPlaying());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lockedRowOffersTheFullVersionAndTheOrderRowTheFeedback() {
        open(1);
        View beta = row(1);
        // Half alpha and a visible price mark a locked row.
        assertEquals(0.5f, beta.findViewById(R.id.title).getAlpha(), 0);
        assertEquals(View.VISIBLE, beta.findViewById(R.id.price).getVisibility());
        beta.performClick();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        // The offer's positive button starts Shop, and the library stays open.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Shop.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.isFinishing());

        open(0);
        // Row 6 is the order row, last in the default rife list shown in the first test. Clicking
        // it adds the fragment tagged "dialog:feedback".
        row(6).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("dialog:feedback"));
    }
}
