/*
 * Tests the shop list that Main opens and the frequency-list screen. The texts helper lays a
 * RecyclerView out tall enough to bind every row and reads one TextView per row. The first test
 * checks the row titles, the price text changing from loading to bought once a purchase is handed,
 * and the no-full-version dialog that rows 0 and 3 open. The second test launches InfoListActivity
 * with the raw frequency resource, checks its lines, and confirms that clicking a row and
 * accepting starts an intent wrapping a mail order.
 */
package pro.jalreria.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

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
import pro.jalreria.Singletons;

@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {

    private Main main;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        main = Robolectric.buildActivity(Main.class).setup().get();
    }

    /**
     * Measure and layout must come first, because unbound rows have no view holder and would throw
     * here.
     */
    private static List<String> texts(RecyclerView list, int id) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            texts.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(id)).getText().toString());
        return texts;
    }

    @Test
    public void offersTheOrderAndListRowsAndEverySkuPresetToLockedUsers() throws Exception {
        main.findViewById(R.id.shop).performClick();
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = shop.findViewById(R.id.list);
        // The frequency-list and order rows come first, followed by the purchasable presets.
        assertEquals(List.of("Frequency list", "Order target frequency", "Joints", "Skin", "Gamma"), texts(list, R.id.title));
        // Row 3 is Skin, which shows "Loading…" before any purchase data has arrived.
        assertEquals("Loading…", texts(list, R.id.price).get(3));

        Purchases.hand(shop, 0, "rife.skin");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bought", texts(list, R.id.price).get(3));
        // Once bought, the row's price reads "Bought" and its title is dimmed to half alpha.
        assertEquals(0.5f, list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.title).getAlpha(), 0);

        // For a user without the full version, both the frequency-list row and the bought Skin row
        // open the same dialog text.
        for (int row : new int[]{0, 3}) {
            list.findViewHolderForAdapterPosition(row).itemView.performClick();
            androidx.appcompat.app.AlertDialog offer = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(shop.getString(R.string.shop_no_full_version),
                    ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        }
    }

    @Test
    public void frequencyListShowsTheRawLinesAndOrdersOneByMail() {
        // As the list row does for unlocked users.
        InfoListActivity.launch(main, R.string.rife_frequencies, R.raw.rifes);
        InfoListActivity activity = Robolectric.buildActivity(InfoListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> lines = texts(activity.findViewById(R.id.list), R.id.text);
        assertEquals("1.2 Hz", lines.get(0));
        // The raw resource yields 28 lines, starting with "1.2 Hz".
        assertEquals(28, lines.size());

        View row = ((RecyclerView) activity.findViewById(R.id.list)).findViewHolderForAdapterPosition(2).itemView;
        row.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The started intent carries the mail intent under Intent.EXTRA_INTENT, so it is read from
        // there.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("JalreRia Frequency order", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // Row 2 holds 7.83 Hz, and the mail body ends with the request line followed by that
        // frequency.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("Could you please add this frequency:\n7.83 Hz\n"));
    }
}
