/*
 * Feeds a RecyclerView from a list of strings: each row is view_list_row, inflated without
 * attaching to the parent, and binding sets that row's text to the string at its position.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import pro.jalreria.R;

/**
 * Shows each of its items as a row. Kind 1, the only one used, is a list of value strings.
 */
public class ItemListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;

    /**
     * The list is stored as given and not copied, so a caller that changes it must call
     * notifyDataSetChanged for the rows to follow; RifeClickListener clears it that way.
     */
    public final List<String> items;

    public ItemListAdapter(Context context, int kind, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.view_list_row, parent, false)) {
        };
    }

    /**
     * The cast requires view_list_row to have a TextView as its root.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
