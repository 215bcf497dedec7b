/*
 * Calls the subclass's run() when a ChangesBus broadcast carries an event id from the list given
 * to subscribe. Registration goes through LocalBroadcastManager under the bus's single action, and
 * a flag makes a second subscribe without an unsubscribe throw.
 */
package pro.jalreria.changes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public abstract class ChangesReceiver {
    private boolean subscribed;
    private int[] events;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra reads as 0 and only fires run() if 0 was subscribed.
            int event = intent.getIntExtra(ChangesBus.EVENT, 0);
            for (int e : events) {
                if (event == e) {
                    run();
                    return;
                }
            }
        }
    };

    protected abstract void run();

    /**
     * The duplicate check throws before events is overwritten, so a failed call leaves the old
     * list in place.
     */
    public void subscribe(Context context, int... events) {
        subscribe(context);
        this.events = events;
    }

    private void subscribe(Context context) {
        if (subscribed) {
            throw  new RuntimeException("Already subscribed");
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver,
                new IntentFilter(ChangesBus.ACTION));
        subscribed = true;
    }

    /**
     * Clearing the flag lets subscribe be called again, possibly with a different event list.
     */
    public void unsubscribe(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        subscribed = false;
    }
}
