package editor;

import pro.jalreria.ui.EditorListActivity;

/**
 * Reloads the list screen whenever the records change.
 */
public class ReloadListener implements Runnable {

    private final EditorListActivity activity;

    public ReloadListener(EditorListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.reloadList();
    }
}
