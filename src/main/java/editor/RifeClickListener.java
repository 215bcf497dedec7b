package editor;

import android.view.View;

import container.AppContainer;

import pro.jalreria.ui.EditorRifeActivity;

/**
 * The record screen's buttons: 0 and 3 add the display's value to the primary list, 4 to the
 * secondary list; 1 deletes the record and closes the screen; 2 clears its values.
 */
public class RifeClickListener implements View.OnClickListener {

    private final EditorRifeActivity activity;

    private final int action;

    public RifeClickListener(EditorRifeActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
            case 3:
                activity.addItem(activity.primaryItems, activity.primaryList);
                break;
            case 4:
                activity.addItem(activity.secondaryItems, activity.secondaryList);
                break;
            case 1:
                AppContainer.get(activity).database.delete(activity.record);
                activity.finish();
                break;
            case 2:
                activity.primaryItems.items.clear();
                activity.primaryItems.notifyDataSetChanged();
                activity.secondaryItems.items.clear();
                activity.secondaryItems.notifyDataSetChanged();
                activity.saveRecord();
                break;
        }
    }
}
