/*
 * Lists the rifes of one type, passed in by launch, so the user can pick one to play. Each
 * onResume rebuilds the list from Rifes, keeping entries by the show-hidden setting, type and
 * purchase state, sorting them by title and appending a fixed order row. Tapping an entry either
 * offers the full version or stops playback, makes the entry current in Vibe, stores its id in
 * Settings and closes the screen. Tapping the order row opens the feedback dialog instead.
 */
package pro.jalreria.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pro.jalreria.Billing;
import pro.jalreria.Feedback;
import pro.jalreria.R;
import pro.jalreria.dialogs.FeedbackDialog;
import pro.jalreria.model.Rife;
import pro.jalreria.model.Rifes;
import pro.jalreria.playback.Composer;
import pro.jalreria.playback.Timer;
import pro.jalreria.playback.Vibe;
import pro.jalreria.settings.Settings;

public class LibraryActivity extends AppCompatActivity {

    private static final String TITLE = "title";
    private static final String LIST = "list";

    private final List<Rife> items = new ArrayList<>();
    /**
     * This row is built with the RIFE type, so it appears only in lists of that type. The click
     * and bind code recognise it by identity, not by title.
     */
    private final Rife requestRife = new Rife(Rife.Type.RIFE, "Order target frequency");
    private final Rifes rifes = new Rifes();
    private final Adapter adapter = new Adapter();

    /**
     * The rife type comes from the LIST extra, with 0 when absent; every kept item must match it.
     */
    private int type;

    private Vibe vibe() {
        return Vibe.get(this);
    }

    private Timer timer() {
        return Timer.get(this);
    }

    private Composer composer() {
        return Composer.get(this);
    }

    private Settings settings() {
        return Settings.get(this);
    }

    private Billing billing() {
        return Billing.get(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_library);

        type = getIntent().getIntExtra(LIST, 0);
        TextView txtTitle = findViewById(R.id.title);
        txtTitle.setText(getIntent().getIntExtra(TITLE, 0));
        findViewById(R.id.back).setOnClickListener(v -> finish());
        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The list is rebuilt on each resume rather than only in onCreate, so a purchase or a
        // show-hidden change made elsewhere shows on return.
        reloadItems();
        adapter.notifyDataSetChanged();
    }

    private void reloadItems() {
        items.clear();

        for (Rife rife : rifes.getAll()) {
            // An item is kept when hidden items are shown or it is not hidden, its type matches,
            // and it has no SKU or that SKU is purchased. For example, a hidden, purchased entry
            // of the right type is dropped unless show-hidden is on.
            if ((settings().isShowHidden() || !rife.isHidden()) && rife.getType() == type && (rife.getSku() == null || billing().isPurchased(rife.getSku()))) {
                items.add(rife);
            }
        }

        Collections.sort(items, (one, two) -> {
            if (one.getType() == two.getType()) {
                // Titles are compared with String.compareTo, so the order is case-sensitive, with
                // uppercase letters sorting before lowercase ones.
                return one.getTitle().compareTo(two.getTitle());
            } else {
                return Integer.compare(one.getType(), two.getType());
            }
        });
        // The order row closes the list of its type.
        if (requestRife.getType() == type) items.add(requestRife);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private class Adapter extends RecyclerView.Adapter<ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(LibraryActivity.this).inflate(R.layout.view_library_row, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView txtTitle;
        private final TextView txtPrice;
        private final ImageView imgIcon;
        private Rife item;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            txtTitle = itemView.findViewById(R.id.title);
            txtPrice = itemView.findViewById(R.id.price);
            imgIcon = itemView.findViewById(R.id.icon);

            itemView.setOnClickListener(v -> {
                if (item == requestRife) {
                    new FeedbackDialog().show(getSupportFragmentManager(), "dialog:feedback");
                } else {
                    // A locked entry, meaning neither trial nor covered by an unlock, only opens
                    // the buy dialog and leaves the current selection untouched.
                    if (!billing().isUnlocked() && !item.isTrial()) {
                        Feedback.showBuyFullVersionDialog(LibraryActivity.this, item.getTitle());
                    } else {
                        // Playback is stopped and the timer reset before the new rife becomes
                        // current. Its id is then stored, and PlayerFragment reads it back as an
                        // index into the same getAll array.
                        composer().stop();
                        timer().reset();
                        vibe().setCurrent(item);
                        settings().setCurrentRiff(rifes.id(item));
                        finish();
                    }
                }
            });
        }

        void bind(Rife item) {
            this.item = item;

            txtTitle.setText(item.getTitle());
            // This uses the same trial-or-unlocked test as the click handler, so locked rows are
            // drawn at half opacity and show their price.
            txtTitle.setAlpha(item.isTrial() || billing().isUnlocked() ? 1 : 0.5f);
            txtPrice.setVisibility(item.isTrial() || billing().isUnlocked() ? View.GONE : View.VISIBLE);
            // The order row gets the email icon, RIFE entries get the rife icon, and every other
            // type gets the brain icon.
            imgIcon.setImageResource(item == requestRife ? R.drawable.ic_email : item.getType() == Rife.Type.RIFE ? R.drawable.ic_list_rife : R.drawable.ic_list_brain);
        }
    }

    /**
     * list is a rife type matched against Rife.getType, not a resource id.
     */
    public static void launch(Context context, @StringRes int title, int list) {
        context.startActivity(new Intent(context, LibraryActivity.class)
                .putExtra(TITLE, title)
                .putExtra(LIST, list)
        );
    }
}
