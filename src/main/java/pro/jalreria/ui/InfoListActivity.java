/*
 * Shows a scrolling list whose rows are the lines of a raw text resource, under a title string;
 * launch passes both resources to the screen through intent extras. onCreate reads every line into
 * items once, and the inner adapter binds each line to a row view. Tapping a row opens a dialog
 * whose positive button starts a feedback email quoting that row's text.
 */
package pro.jalreria.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RawRes;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import pro.jalreria.Feedback;
import pro.jalreria.R;

public class InfoListActivity extends AppCompatActivity {

    /**
     * launch writes these extra keys and onCreate reads them back; both extras hold resource ids,
     * not text.
     */
    private static final String TITLE = "title";
    private static final String LIST = "list";

    /**
     * Filled once in onCreate before the adapter is attached; the adapter reads it by position, so
     * its size is the row count.
     */
    List<String> items = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_list);

        findViewById(R.id.back).setOnClickListener(v -> finish());
        TextView txtTitle = findViewById(R.id.title);
        txtTitle.setText(getIntent().getIntExtra(TITLE, 0));
        RecyclerView list = findViewById(R.id.list);

        // try-with-resources closes both objects. Each line becomes one row as read, so blank
        // lines show as empty rows, while a trailing newline adds no row.
        try (InputStream is = getResources().openRawResource(getIntent().getIntExtra(LIST, 0)); Scanner s = new Scanner(is)) {
            while (s.hasNextLine()) {
                items.add(s.nextLine());
            }
        } catch (IOException e) {
            // Only closing the stream can throw here. The failure is logged, and the lines already
            // read are still shown.
            e.printStackTrace();
        }

        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new Adapter());
    }

    @Override
    public void finish() {
        super.finish();
        // This runs whenever finish is called, including from the header back button, so leaving
        // cross-fades.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private class Adapter extends RecyclerView.Adapter<ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(InfoListActivity.this).inflate(R.layout.view_list_row, parent, false));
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
        private final TextView txtText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            txtText = itemView.findViewById(R.id.text);

            // The handler reads the row's text at tap time, so a recycled holder quotes the line
            // it is bound to now.
            itemView.setOnClickListener(v -> {
                new AlertDialog.Builder(InfoListActivity.this)
                        .setTitle(txtText.getText())
                        .setMessage(R.string.order_frequency)
                        .setPositiveButton(R.string.feedback_email, (dialog, which) ->
                                Feedback.email(InfoListActivity.this,
                                        "Frequency order",
                                        "\nCould you please add this frequency:\n" + txtText.getText().toString()
                                )
                        )
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            });
        }

        void bind(String text) {
            txtText.setText(text);
        }
    }

    /**
     * title is a string resource and frequencies is a raw resource; onCreate shows each line of
     * the raw resource as one row.
     */
    public static void launch(Context context, @StringRes int title, @RawRes int frequencies) {
        context.startActivity(new Intent(context, InfoListActivity.class)
                        .putExtra(TITLE, title)
                        .putExtra(LIST, frequencies)
        );
    }
}
