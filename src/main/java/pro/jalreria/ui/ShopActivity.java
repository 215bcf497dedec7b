/*
 * Shows a shop list made of two fixed action rows, one to order a frequency by email and one to
 * open the frequency list, plus every Rife that has a SKU, with the whole list sorted by type and
 * then title. Prices arrive asynchronously from the billing query into a SKU-keyed map.
 * Purchase-change events received while the screen is started trigger a full rebind through the
 * adapter. Each row's click handler first requires the unlocked state, then routes to email, the
 * list screen, a purchased notice or the purchase flow.
 */
package pro.jalreria.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import pro.jalreria.Billing;
import pro.jalreria.Feedback;
import pro.jalreria.R;
import pro.jalreria.Shop;
import pro.jalreria.changes.ChangesBus;
import pro.jalreria.changes.ChangesReceiver;
import pro.jalreria.model.Rife;
import pro.jalreria.model.Rifes;

public class ShopActivity extends AppCompatActivity {

    /**
     * The adapter reads items and skuDetails directly, so any change to either must be followed by
     * notifyDataSetChanged to reach the screen.
     */
    private final Adapter adapter = new Adapter();
    private final List<Rife> items = new ArrayList<>();
    /**
     * Rebinds every row so purchased rows switch to their dimmed state. It only receives events
     * between onStart and onStop.
     */
    private final ChangesReceiver purchasesUpdated = new ChangesReceiver() {
        @Override
        protected void run() {
            adapter.notifyDataSetChanged();
        }
    };
    /**
     * These two pseudo-items are recognised by reference (==) in bind and in the click handler, so
     * they must be these exact instances rather than equal copies.
     */
    private final Rife orderRife = new Rife(-1, "Order target frequency");
    private final Rife listRife = new Rife(-1, "Frequency list");
    private final Rifes rifes = new Rifes();
    /**
     * Stays empty until the SKU query returns; until then unpurchased rows show the loading text
     * and clicking them does nothing.
     */
    private final HashMap<String, SkuDetails> skuDetails = new HashMap<>();

    private Billing billing() {
        return Billing.get(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_shop);

        findViewById(R.id.back).setOnClickListener(v -> finish());

        items.clear();
        items.add(orderRife);
        items.add(listRife);
        // Only Rifes with a non-null SKU can be sold, so only those are listed.
        for (Rife rife : rifes.getAll()) {
            if (rife.getSku() != null) items.add(rife);
        }

        // The callback can arrive after the list is sorted and the adapter is attached, which is
        // why it notifies the adapter itself. Clearing first drops prices from any earlier result,
        // and a repeated SKU keeps the last entry.
        billing().querySkuDetailsAsync(list -> {
            skuDetails.clear();
            for (SkuDetails details : list) skuDetails.put(details.getSku(), details);
            adapter.notifyDataSetChanged();
        });

        // Sort by type, then by title
        Collections.sort(items, (one, two) -> {
            // Types are compared first, so types 1 and 2 put the type-1 item first whatever its
            // title. Titles only decide order within the same type.
            if (one.getType() == two.getType())
                return one.getTitle().compareTo(two.getTitle());
            else
                return Integer.compare(one.getType(), two.getType());
        });

        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the default exit animation with a fade; the back button goes through this too,
        // since it calls finish.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * The title is a string resource and the data a raw resource, both handed to the info list
     * screen.
     */
    private void showList(int title, int data) {
        InfoListActivity.launch(this, title, data);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onStart() {
        super.onStart();
        purchasesUpdated.subscribe(this, ChangesBus.EVENT_PURCHASES_CHANGED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the subscription in onStart so no events reach a stopped activity.
        purchasesUpdated.unsubscribe(this);
    }

    private class Adapter extends RecyclerView.Adapter<ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(
                    LayoutInflater.from(ShopActivity.this).inflate(R.layout.view_library_row, parent, false));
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

        /**
         * Set by bind, so the one listener created in the constructor acts on whatever item the
         * recycled row currently shows.
         */
        private Rife item;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            txtTitle = itemView.findViewById(R.id.title);
            txtPrice = itemView.findViewById(R.id.price);
            imgIcon = itemView.findViewById(R.id.icon);

            itemView.setOnClickListener(v -> {
                // While locked, every row, including the two fixed ones, only shows the
                // buy-full-version dialog.
                if (!billing().isUnlocked()) {
                    Feedback.showBuyFullVersionDialog(ShopActivity.this, item.getTitle());
                    return;
                }
                if (item == orderRife) {
                    Feedback.email(ShopActivity.this, "Frequency order",
                            "\nCould you please add this frequency:\n");
                    return;
                }
                if (item == listRife) {
                    showList(R.string.rife_frequencies, R.raw.rifes);
                    return;
                }

                // The SKU is read at click time, so a purchase completed since the last bind is
                // still recognised.
                boolean purchased = billing().isPurchased(item.getSku());
                SkuDetails details = skuDetails.get(item.getSku());
                // If the item is not purchased and its details have not loaded, neither branch
                // runs and the click is ignored.
                if (purchased) {
                    new AlertDialog.Builder(ShopActivity.this)
                            .setTitle(item.getTitle())
                            .setMessage(R.string.shop_purchased_info)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                } else if (details != null) {
                    if (billing().isUnlocked())
                        billing().makePurchase(ShopActivity.this, details);
                    else
                        new AlertDialog.Builder(ShopActivity.this)
                                .setTitle(item.getTitle())
                                .setMessage(R.string.shop_no_full_version)
                                .setPositiveButton(android.R.string.ok, (d, w) -> startActivity(new Intent(ShopActivity.this, Shop.class)))
                                .setNegativeButton(android.R.string.cancel, null)
                                .show();
                }
            });
        }

        void bind(Rife rife) {
            item = rife;

            txtTitle.setText(item.getTitle());
            if (item == orderRife) {
                // Alpha is reset because a recycled holder may still carry 0.5 from a purchased
                // row.
                txtTitle.setAlpha(1);
                txtPrice.setText("Frequency will be added to the shop");
                txtPrice.setAlpha(1);
                imgIcon.setImageResource(R.drawable.ic_email);
            } else if (item == listRife) {
                txtTitle.setAlpha(1);
                txtPrice.setText("Frequency will be added to the shop");
                txtPrice.setAlpha(1);
                imgIcon.setImageResource(R.drawable.ic_list_rife);
            } else {
                boolean purchased = billing().isPurchased(item.getSku());
                // Details are looked up only when unpurchased. Purchased rows show the purchased
                // text, rows without details yet show loading, and the rest show the store's
                // formatted price.
                SkuDetails details = purchased ? null : skuDetails.get(item.getSku());
                // Purchased rows are dimmed to half opacity and get the play icon instead of the
                // cart.
                txtTitle.setAlpha(purchased ? 0.5f : 1f);
                txtPrice.setText(purchased
                        ? getString(R.string.shop_purchased)
                        : (details == null ? getString(R.string.shop_loading) : details.getPrice()));
                txtPrice.setAlpha(purchased ? 0.5f : 1f);
                imgIcon.setImageResource(purchased ? R.drawable.ic_play : R.drawable.ic_shopping_cart);
            }
        }
    }
}
