/*
 * Shows every item from the app database in a sorted vertical list, with add and delete actions.
 * The list is reloaded on each resume and whenever the registered data observer fires the reload
 * listener. An empty-state view replaces the list when there are no items. The chosen editor type
 * survives recreation in the saved state.
 */
package pro.jalreria.ui;

import common.ItemComparator;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import container.AppContainer;

import editor.ActionClickListener;
import editor.EditorDialogBinder;
import editor.ItemAdapter;
import editor.ReloadListener;

import java.util.ArrayList;
import java.util.Collections;

import callenia.dialogs.DialogBinder;

import observers.DataObserver;

import pro.jalreria.R;

public class EditorListActivity extends AppCompatActivity {

    public static final int DEFAULT_TYPE = 0;

    /**
     * Saved and restored under "create:type"; it falls back to DEFAULT_TYPE only when the saved
     * state lacks that key.
     */
    public int editorType;

    public TextView emptyView;

    public RecyclerView listView;

    public final Handler handler = new Handler();

    /**
     * Reads items and displays them in the order left by reloadList.
     */
    public final ItemAdapter adapter = new ItemAdapter(0, this);


    public final ArrayList items = new ArrayList<>();
    public final ArrayList deletedItems = new ArrayList<>();

    public final EditorDialogBinder binders = new EditorDialogBinder(this);

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only fires while the activity
     * exists.
     */
    public final ReloadListener reloadListener = new ReloadListener(this);

    /**
     * Replaces the list contents with a fresh database read. It needs emptyView and listView, so
     * it must not run before onCreate has set them.
     */
    public final void reloadList() {
        items.clear();
        items.addAll(AppContainer.get(this).database.findAll());

        listView.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);

        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);

        // Sorting happens before the adapter refresh, so rows appear in ItemComparator order.
        Collections.sort(items, new ItemComparator(1));
        adapter.refresh();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor_list);

        if (savedInstanceState != null) {
            editorType = savedInstanceState.getInt("create:type", DEFAULT_TYPE);
        }

        // Both buttons share one listener class; 0 and 1 select the add or delete action.
        findViewById(R.id.activity_editor_list_add).setOnClickListener(new ActionClickListener(this, 0));
        findViewById(R.id.activity_editor_list_delete).setOnClickListener(new ActionClickListener(this, 1));

        emptyView = findViewById(R.id.activity_editor_list_empty_view);

        listView = findViewById(R.id.activity_editor_list_list);
        listView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        listView.setAdapter(adapter);

        DataObserver.get(this).register(reloadListener);
    }

    @Override
    public final void onDestroy() {
        DataObserver.get(this).unregister(reloadListener);
        super.onDestroy();
    }

    @Override
    public final void finish() {
        super.finish();
        // Applied after finish so the closing transition is a fade instead of the default
        // animation.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public final void onResume() {
        super.onResume();
        reloadList();

        // Dialog fragments restored by the fragment manager get their callbacks back here, after
        // the list has been reloaded.
        DialogBinder.bindAll(getSupportFragmentManager(), binders);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("create:type", editorType);
    }
}
