/*
 * Home-screen activity that refreshes the trial flag, wires buttons to the library on its RIFE or
 * WAVE tab, to the website and to ShopActivity, and hosts a PlayerFragment in content_main. Drawer
 * items open Shop or the about, feedback or disclaimer dialogs, and the disclaimer also appears on
 * creation when settings ask for it.
 */
package pro.jalreria;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import pro.jalreria.dialogs.AboutDialog;
import pro.jalreria.dialogs.DisclaimerDialog;
import pro.jalreria.dialogs.FeedbackDialog;
import pro.jalreria.model.Rife;
import pro.jalreria.settings.Settings;
import pro.jalreria.ui.InfoListActivity;
import pro.jalreria.ui.LibraryActivity;
import pro.jalreria.ui.PlayerFragment;
import pro.jalreria.ui.ShopActivity;

public class Main extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Looks up the singleton on every call instead of caching it in a field.
     */
    private Settings settings() {
        return Settings.get(this);
    }

    private Billing billing() {
        return Billing.get(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so isTrial reflects the current time whenever this screen is
        // created, not only when Billing was first built.
        billing().resetTrial();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.menu).setOnClickListener(v -> ((DrawerLayout) findViewById(R.id.drawer_layout)).openDrawer(Gravity.START));

        // The second argument selects the library tab through a Rife.Type constant.
        findViewById(R.id.rife).setOnClickListener(v -> showLibrary(R.string.rife_frequencies, Rife.Type.RIFE));
        findViewById(R.id.brain).setOnClickListener(v -> showLibrary(R.string.brain_waves, Rife.Type.WAVE));
        findViewById(R.id.web).setOnClickListener(v ->
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app.example/"))));

        // This button opens ShopActivity, while the drawer's purchase item opens Shop.
        findViewById(R.id.shop).setOnClickListener(v -> showShop());

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        // replace discards any fragment already in content_main, including one restored from saved
        // state, before adding a fresh PlayerFragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_main, new PlayerFragment()).commit();

        if (settings().isShowDisclaimer())
            showDisclaimer();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Unknown item ids match no case, but the drawer is still closed and true is returned, so
        // the item is shown as selected.
        switch (item.getItemId()) {
            case R.id.nav_purchase:
                startActivity(new Intent(this, Shop.class));
                break;
            case R.id.nav_about:
                AboutDialog aboutDialog = new AboutDialog();
                // The tag identifies the dialog within the fragment manager.
                aboutDialog.show(getSupportFragmentManager(), "dialog:about");
                break;
            case R.id.nav_feedback:
                FeedbackDialog feedbackDialog = new FeedbackDialog();
                feedbackDialog.show(getSupportFragmentManager(), "dialog:feedback");
                break;
            case R.id.nav_disclaimer:
                showDisclaimer();
                break;
        }
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START);
        return true;
    }

    private void showDisclaimer() {
        DisclaimerDialog disclaimerDialog = new DisclaimerDialog();
        disclaimerDialog.show(getSupportFragmentManager(), "dialog:disclaimer");
    }

    private void showLibrary(int title, int tab) {
        // The fade animations replace the default activity transition.
        LibraryActivity.launch(this, title, tab);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void showList(int title, int tab) {
        InfoListActivity.launch(this, title, tab);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void showShop() {
        startActivity(new Intent(this, ShopActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

}
