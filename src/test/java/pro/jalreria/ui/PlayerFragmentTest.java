/*
 * Tests the player controls on Main: the play button, the running time text, the timer popup menu,
 * the volume boost seek bar and the info dialog. Each test starts from reset singletons and a
 * fully set-up Main. The activity controller is kept so one test can drive the lifecycle to
 * destroy. The idle helper runs pending main-looper tasks before assertions, because play-state
 * and menu changes are delivered through posted work. Settings written before playback decide what
 * the time and total texts show.
 */
package pro.jalreria.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import pro.jalreria.Main;
import pro.jalreria.R;
import pro.jalreria.Shop;
import pro.jalreria.Singletons;
import pro.jalreria.playback.Composer;
import pro.jalreria.playback.Timer;
import pro.jalreria.settings.Settings;

@RunWith(RobolectricTestRunner.class)
public class PlayerFragmentTest {

    private ActivityController<Main> controller;
    private Main main;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playButtonOffersTheShopOnceTheTrialIsOver() {
        // With no setup, pressing play opens the trial-over dialog instead of playing. Its
        // positive button starts Shop, and Composer stays stopped.
        main.findViewById(R.id.play).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.trial_over_info),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Shop.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(Composer.get(main).isPlaying());
    }

    @Test
    public void playStateChangesTurnTheButtonAndRunTheTimeText() {
        // 75000 ms at the current moment is shown as "1:15": 75 s is 1 min 15 s.
        Settings.get(main).setPosition(75000);
        Settings.get(main).setPositionAt(System.currentTimeMillis());
        ImageButton play = main.findViewById(R.id.play);

        Composer.get(main).play();
        idle();
        // getCreatedFromResId reports which drawable resource the button image came from.
        assertEquals(R.drawable.btn_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        assertEquals("1:15", text(R.id.time));

        Composer.get(main).stop();
        idle();
        assertEquals(R.drawable.btn_play, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void timeTextStopsWithItsView() {
        Settings.get(main).setPosition(75000);
        Settings.get(main).setPositionAt(System.currentTimeMillis());
        Composer.get(main).play();
        idle();
        TextView time = main.findViewById(R.id.time);
        // After the activity is destroyed, the timer is reset and the clock is advanced 500 ms.
        // The detached TextView still reads "1:15", which shows that the time updates stopped with
        // the view.
        controller.pause().stop().destroy();
        Timer.get(main).reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("1:15", time.getText().toString());
    }

    private ListView timerMenu() {
        main.findViewById(R.id.timer).performClick();
        idle();
        View content = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's content is either the ListView itself or a wrapper whose first child is the
        // ListView; both cases are handled.
        return content instanceof ListView ? (ListView) content : (ListView) ((ViewGroup) content).getChildAt(0);
    }

    @Test
    public void timerMenuOffersThePresetsStepsAndInfinity() {
        List<String> titles = new ArrayList<>();
        ListView menu = timerMenu();
        for (int i = 0; i < menu.getCount(); i++)
            titles.add(((MenuItem) menu.getItemAtPosition(i)).getTitle().toString());
        // Five presets rise in 20-minute steps from 40 to 120, followed by infinity.
        assertEquals(List.of("40 min", "60 min", "80 min", "100 min", "120 min", "∞"), titles);

        // Item 1 stores 60 minutes. Item 5, infinity, is stored as 0 and shown as "∞".
        menu.performItemClick(null, 1, 0);
        assertEquals(60, Settings.get(main).getTimer());
        assertEquals("60 min", text(R.id.total));
        timerMenu().performItemClick(null, 5, 0);
        assertEquals(0, Settings.get(main).getTimer());
        assertEquals("∞", text(R.id.total));
    }

    @Test
    public void volumeBoostIsStoredAndShown() {
        SeekBar seekBar = main.findViewById(R.id.volume);
        // Progress is stored as the boost in dB and shown directly. Progress 0 shows the disabled
        // text instead.
        seekBar.setProgress(6);
        assertEquals(6, Settings.get(main).getVolumeBoost());
        assertEquals("6 dB", text(R.id.volume_text));
        seekBar.setProgress(0);
        assertEquals(main.getString(R.string.volume_disabled), text(R.id.volume_text));
    }

    @Test
    public void infoButtonListsThePresetsTutorialInStripes() {
        main.findViewById(R.id.info).performClick();
        idle();
        DialogFragment info = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog:info");
        RecyclerView list = info.getDialog().findViewById(R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        // The info dialog lists 7 tutorial rows. The first has no background and the second uses
        // the primary colour.
        assertEquals(7, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        assertEquals(main.getString(R.string.info_drink_one),
                ((TextView) first.itemView.findViewById(R.id.text)).getText().toString());
        assertNull(first.itemView.getBackground());
        ColorDrawable second = (ColorDrawable) list.findViewHolderForAdapterPosition(1).itemView.getBackground();
        assertEquals(main.getColor(R.color.colorPrimary), second.getColor());
    }
}
