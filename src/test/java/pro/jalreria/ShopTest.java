/*
 * Opens Shop the way a user does, through the purchase item in Main's drawer, and checks its offer
 * state, a hidden tap counter and how it reacts to purchase changes. setUp clears the singletons,
 * launches Main, takes the intent the drawer item started, builds Shop from it and drains the
 * looper. No billing details are supplied, so the info text stays at its no-full-version message
 * and both offer buttons stay disabled.
 */
package pro.jalreria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import pro.jalreria.changes.ChangesBus;
import pro.jalreria.settings.Settings;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    private Shop shop;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_purchase, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        shop = Robolectric.buildActivity(Shop.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withoutDetailsTheOffersStayAsTheLayoutHasThem() {
        assertEquals(shop.getString(R.string.shop_no_full_version),
                ((TextView) shop.findViewById(R.id.info)).getText().toString());
        assertFalse(shop.findViewById(R.id.buy).isEnabled());
        assertFalse(shop.findViewById(R.id.subscribe).isEnabled());
    }

    @Test
    public void tenTapsOnTheInfoTurnOnHiddenFrequencies() {
        TextView info = shop.findViewById(R.id.info);
        // The first four taps show nothing. Taps five to nine each toast a countdown from "5..."
        // down to "1...", and the tenth tap turns on isShowHidden.
        for (int tap = 1; tap <= 4; tap++)
            info.performClick();
        assertEquals(0, ShadowToast.shownToastCount());
        for (int left = 5; left >= 1; left--) {
            info.performClick();
            assertEquals(left + "...", ShadowToast.getTextOfLatestToast());
        }
        assertFalse(Settings.get(shop).isShowHidden());
        info.performClick();
        assertTrue(Settings.get(shop).isShowHidden());
        assertEquals("You have access to a hidden frequencies!", ShadowToast.getTextOfLatestToast());

        // Once they are on, a new screen needs one tap.
        Shop again = Robolectric.buildActivity(Shop.class, shop.getIntent()).setup().get();
        // Resetting the shadow toasts ensures the check below sees only the toast from this single
        // tap on the new screen.
        ShadowToast.reset();
        again.findViewById(R.id.info).performClick();
        assertEquals("You have access to a hidden frequencies!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void purchaseChangeRebuildsTheScreen() {
        // A purchases-changed event makes Shop start a fresh Shop and finish itself, rather than
        // updating its views in place.
        ChangesBus.get(shop).send(ChangesBus.EVENT_PURCHASES_CHANGED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Shop.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shop.isFinishing());
    }
}
