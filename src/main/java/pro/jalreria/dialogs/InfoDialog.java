/*
 * Shows the steps of one tutorial as a list inside an alert dialog titled after the current vibe's
 * rife. newInstance puts the tutorial index in the fragment arguments, and onCreateDialog reads it
 * there to fetch the entry from Tutorials. The adapter binds each Tutorial.Info to a row with an
 * icon and a text and stripes alternate rows. A scroll listener shows the top and bottom divider
 * lines only while the list can still scroll that way.
 */
package pro.jalreria.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import pro.jalreria.Billing;
import pro.jalreria.R;
import pro.jalreria.model.Tutorial;
import pro.jalreria.model.Tutorials;
import pro.jalreria.playback.Vibe;

public class InfoDialog extends DialogFragment {
    /**
     * Bundle key shared by newInstance and onCreateDialog; both must use it for the index to
     * arrive.
     */
    private static final String TUTORIAL_ID = "id";

    View topLine;
    View bottomLine;
    RecyclerView list;

    private Vibe vibe() { return Vibe.get(getContext()); }
    private Billing billing() { return Billing.get(getContext()); }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_info, null, false);
        topLine = view.findViewById(R.id.top_line);
        bottomLine = view.findViewById(R.id.bottom_line);
        list = view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // getArguments must be non-null here, so the dialog has to be made through newInstance; an
        // index outside the Tutorials array throws.
        list.setAdapter(new Adapter(Tutorials.get(getArguments().getInt(TUTORIAL_ID))));
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // The deltas are ignored; visibility is worked out again from the list's current
                // position on every call.
                adjustLinesVisibility();
            }
        });
        return new AlertDialog.Builder(getContext())
                .setTitle(vibe().getCurrent().getTitle())
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    private void adjustLinesVisibility() {
        // canScrollVertically(-1) is true when content lies above and (1) when content lies below;
        // INVISIBLE keeps each line's space, so rows do not shift.
        topLine.setVisibility(list.canScrollVertically(-1) ? View.VISIBLE : View.INVISIBLE);
        bottomLine.setVisibility(list.canScrollVertically(1) ? View.VISIBLE : View.INVISIBLE);
    }

    private class Adapter extends RecyclerView.Adapter<ViewHolder> {
        private final Tutorial tutorial;

        private Adapter(Tutorial tutorial) {
            this.tutorial = tutorial;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.dialog_info_row, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Even positions get no background and odd ones the primary colour, e.g. rows 0, 2 and
            // 4 plain, rows 1 and 3 tinted.
            holder.bind(tutorial.getInfos().get(position), position % 2 == 0);
        }

        @Override
        public int getItemCount() {
            return tutorial.getInfos().size();
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView icon;
        private final TextView text;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            text = itemView.findViewById(R.id.text);
        }

        /**
         * Both branches set the background because rows are recycled; without the reset, a reused
         * tinted row would stay tinted at an even position.
         */
        void bind(Tutorial.Info info, boolean plain) {
            if (plain)
                itemView.setBackground(null);
            else
                itemView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            icon.setImageResource(info.getIcon());
            text.setText(info.getText());
        }
    }

    /**
     * Fragments are rebuilt with the no-argument constructor, so the index travels in the
     * arguments Bundle, which is kept when the fragment is recreated.
     */
    public static InfoDialog newInstance(int id) {
        Bundle args = new Bundle();
        args.putInt(TUTORIAL_ID, id);
        InfoDialog dialog = new InfoDialog();
        dialog.setArguments(args);
        return dialog;
    }
}
