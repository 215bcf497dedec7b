/*
 * Reads its rows straight from the activity's items and deletedItems collections and keeps no
 * copy, so refresh must be called after either changes. Every row view gets this adapter as both
 * click and long-click listener. The record each row shows reaches those handlers through the
 * view's tag.
 */
package editor;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import model.RifeRecord;

import pro.jalreria.R;
import pro.jalreria.ui.EditorListActivity;
import pro.jalreria.ui.EditorRifeActivity;

/**
 * Rows of the list screen's records, each showing its title. A tap opens the record in
 * EditorRifeActivity; a long press marks the row for deletion, or unmarks it. Kind 0 is the only
 * one used.
 */
public class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener, View.OnLongClickListener {

    private final EditorListActivity activity;

    public ItemAdapter(int kind, EditorListActivity activity) {
        this.activity = activity;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(activity).inflate(R.layout.view_list_row, parent, false);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final RifeRecord record = (RifeRecord) activity.items.get(position);
        final TextView view = (TextView) holder.itemView;
        // The row carries its record for the click listeners.
        view.setTag(record);
        view.setText(record.title);
        // The background is set on every bind, because a recycled row would otherwise keep the
        // mark of the row it showed before.
        view.setBackgroundColor(activity.deletedItems.contains(record) ? ContextCompat.getColor(activity, R.color.marked) : Color.TRANSPARENT);
    }

    @Override
    public int getItemCount() {
        return activity.items.size();
    }

    @Override
    public void onClick(View view) {
        // Only the record's id travels, under the extra "id".
        activity.startActivity(new Intent(activity, EditorRifeActivity.class).putExtra("id", ((RifeRecord) view.getTag()).id));
    }

    @Override
    public boolean onLongClick(View view) {
        final Object record = view.getTag();
        // remove returns false when the record was not marked, so one call both unmarks and tests;
        // matching uses RifeRecord.equals, which compares ids.
        if (!activity.deletedItems.remove(record)) {
            activity.deletedItems.add(record);
        }
        refresh();
        // Returning true consumes the press, so no click follows to open the record.
        return true;
    }
}
