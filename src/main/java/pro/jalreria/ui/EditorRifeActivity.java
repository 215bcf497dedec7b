/*
 * An editor for one database record that builds number lists from an on-screen keypad. A type 0
 * record keeps one list in values. Any other type keeps a primary and a secondary list, but
 * onCreate loads both only for type 1. addItem checks the display, inserts the number in ascending
 * order, saves and resets the display. saveRecord writes the lists back as comma-joined strings.
 * When the running alarm belongs to this record, it replaces that alarm with one built from the
 * saved record.
 */
package pro.jalreria.ui;

import common.AlarmService;

import keypad.Keypad;

import util.Strings;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import container.AppContainer;

import adapters.ItemListAdapter;

import model.Alarm;
import model.RecordAlarm;
import model.RifeRecord;

import editor.EditorDialogBinder;
import editor.RifeClickListener;

import input.KeypadListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

import callenia.dialogs.DialogBinder;

import pro.jalreria.R;

import storage.Storage;

public class EditorRifeActivity extends AppCompatActivity {

    public static final int DEFAULT_TYPE = 0;

    /**
     * Each adapter holds numbers as strings, kept in ascending numeric order by addItem.
     */
    public final ItemListAdapter primaryItems = new ItemListAdapter(this, 1, new ArrayList<String>());
    public final ItemListAdapter secondaryItems = new ItemListAdapter(this, 1, new ArrayList<String>());

    public final EditorDialogBinder dialogBinders = new EditorDialogBinder(this);

    public RifeRecord record;

    public TextView titleView;
    public TextView display;
    public TextView hintView;

    public RecyclerView primaryList;
    public RecyclerView secondaryList;

    /**
     * Empty text and the exact text "0" are rejected, as is any value above 20000. Text that
     * BigDecimal cannot parse throws NumberFormatException.
     */
    public final void addItem(ItemListAdapter adapter, RecyclerView view) {
        if (display.getText() == null || display.getText().length() == 0 || (display.getText().toString().equals("0"))) {
            Toast.makeText(this, R.string.message_empty_value, Toast.LENGTH_SHORT).show();
            return;
        }

        final BigDecimal decimal = new BigDecimal(display.getText().toString());
        if (decimal.compareTo(BigDecimal.valueOf(20_000)) > 0) {
            Toast.makeText(this, R.string.message_value_too_large, Toast.LENGTH_SHORT).show();
            return;
        }


        int pos = 0;
        // The insertion point comes after every value that is less than or equal to the new one,
        // so equal values keep their entry order. E.g. with ["1.5","3","3"], "3" goes to position
        // 3 and "2" to position 1.
        while (pos < adapter.items.size() && new BigDecimal(adapter.items.get(pos)).compareTo(decimal) <= 0) {
            ++pos;
        }

        // The text is stored as typed, so "3.50" stays "3.50", while ordering compares numeric
        // values.
        adapter.items.add(pos, display.getText().toString());
        adapter.notifyItemInserted(pos);
        view.smoothScrollToPosition(pos);
        saveRecord();
        // The display is reset only after a successful save, ready for the next entry.
        display.setText("0");
    }

    /**
     * Lists are joined with "," to match the split in onCreate. For type 0 only values is written,
     * and the secondary list is ignored.
     */
    public final void saveRecord() {
        if (record.type == 0) {
            record.values = Strings.join(",", primaryItems.items);
        } else {
            record.primaryValues = Strings.join(",", primaryItems.items);
            record.secondaryValues = Strings.join(",", secondaryItems.items);
        }
        AppContainer.get(this).database.update(record);

        // The alarm is rebuilt only when its state is 1 and its record id matches this record. The
        // new alarm value is also stored under "timer".
        if (AlarmService.get(this).alarm.getState() == 1 &&
                AlarmService.get(this).alarm.getRecordId() == record.id) {
            final AlarmService service = AlarmService.get(this);
            final Alarm alarm = new RecordAlarm(record);
            service.alarm = alarm;
            Storage.get(service.context).put("timer", alarm.value);
        }

        // Runs after every save, so the hint reappears once both lists are empty.
        updateHintVisibility();
    }

    public final void updateHintVisibility() {
        hintView.setVisibility(
                (primaryItems.items.isEmpty() && secondaryItems.items.isEmpty()) ?
                        View.VISIBLE :
                        View.GONE
        );
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor_single);

        // An intent without an "id" extra looks up id 0.
        final RifeRecord record = this.record = AppContainer.get(this).database.findRecord(getIntent().getLongExtra("id", 0L));
        if (record.type == 0) {
            primaryItems.items.clear();
            // The guard avoids loading a single empty entry, since splitting "" on "," yields one
            // empty string.
            if (!Strings.isEmpty(record.values)) {
                primaryItems.items.addAll(
                        Arrays.asList(record.values.split(","))
                );
            }
        }
        if (record.type == 1) {
            primaryItems.items.clear();
            secondaryItems.items.clear();
            if (!Strings.isEmpty(record.primaryValues)) {
                primaryItems.items.addAll(
                        Arrays.asList(record.primaryValues.split(","))
                );
            }
            if (!Strings.isEmpty(record.secondaryValues)) {
                secondaryItems.items.addAll(
                        Arrays.asList(record.secondaryValues.split(","))
                );
            }
        }

        findViewById(R.id.activity_editor_list_add).setOnClickListener(new RifeClickListener(this, 0));
        findViewById(R.id.activity_editor_single_delete).setOnClickListener(new RifeClickListener(this, 1));
        findViewById(R.id.activity_editor_single_clear).setOnClickListener(new RifeClickListener(this, 2));

        titleView = findViewById(R.id.activity_editor_single_title);
        titleView.setText(record.title);

        display = findViewById(R.id.activity_editor_single_text);
        hintView = findViewById(R.id.activity_editor_single_hint);

        // A value saved before recreation is restored; otherwise the display starts at "0".
        display.setText((savedInstanceState != null) ? savedInstanceState.getString("value", "0") : "0");

        final View keypadView = findViewById(R.id.activity_editor_single_keypad);

        // Digit buttons and the other keypad buttons get separate listeners
        final Keypad keypad = new Keypad();
        keypad.digitListener = new KeypadListener(keypad, 0);
        keypad.symbolListener = new KeypadListener(keypad, 1);
        keypad.display = display;
        final ViewGroup group = keypadView.findViewById(R.id.activity_editor_single_keypad_keys);
        for (int i = 0; i < group.getChildCount(); i++) {
            final View child = group.getChildAt(i);
            // Every other child of the key group is cast to Button. A key whose label starts with
            // a digit gets the digit listener; any other key gets the symbol listener.
            if (child.getId() != R.id.activity_editor_list_add && child.getId() != R.id.activity_editor_single_keypad_erase) {
                final Button button = (Button) child;
                button.setOnClickListener(Character.isDigit(button.getText().charAt(0)) ? keypad.digitListener : keypad.symbolListener);
            }
        }
        // The erase key is found outside the loop and gets its own listener with code 2.
        keypadView.findViewById(R.id.activity_editor_single_keypad_erase).setOnClickListener(new KeypadListener(keypad, 2));


        final Button primaryAddButton = findViewById(R.id.activity_editor_single_primary_add);
        final Button secondAddButton = findViewById(R.id.activity_editor_single_secondary_add);

        primaryAddButton.setOnClickListener(new RifeClickListener(this, 3));
        secondAddButton.setOnClickListener(new RifeClickListener(this, 4));

        primaryList = findViewById(R.id.activity_editor_single_primary_list);
        primaryList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        primaryList.setAdapter(primaryItems);

        secondaryList = findViewById(R.id.activity_editor_single_secondary_list);
        secondaryList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        secondaryList.setAdapter(secondaryItems);

        // A type 0 record has only one list, so the second add button and its list are hidden.
        if (record.type == 0) {
            primaryAddButton.setText("ADD");
            secondAddButton.setVisibility(View.GONE);
            secondaryList.setVisibility(View.GONE);

        }

        // Square brackets in the string resource become angle brackets, so Html.fromHtml reads
        // them as markup tags.
        hintView.setText(Html.fromHtml(
                getString(record.type == 0 ?
                        R.string.description_hint_rife :
                        R.string.description_hint_double_rife
                ).replace('[', '<').replace(']', '>')
                )
        );
        updateHintVisibility();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // An empty display is not saved, so onCreate falls back to "0".
        if ((display.getText() != null) && (display.getText().length() > 0)) {
            outState.putString("value", display.getText().toString());
        }
    }

    @Override
    public final void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reattaches the editor dialog binders to any dialog fragments restored by the fragment
        // manager.
        DialogBinder.bindAll(getSupportFragmentManager(), dialogBinders);
    }
}
