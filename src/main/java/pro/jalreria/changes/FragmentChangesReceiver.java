/*
 * Delays a ChangesReceiver's events until a fragment can handle them. An event that arrives while
 * no fragment is bound or the fragment is not added only sets a pending flag. resume(), called
 * from the fragment, binds it and replays one pending run, so several missed events collapse into
 * a single run().
 */
package pro.jalreria.changes;

import android.content.Context;

import androidx.fragment.app.Fragment;

public abstract class FragmentChangesReceiver {
    private Fragment fragment;
    private boolean scheduled = false;

    private final ChangesReceiver receiver = new ChangesReceiver() {
        @Override
        protected void run() {
            // The fragment stays null until the first resume, so every event before that is
            // deferred.
            if (fragment == null || !fragment.isAdded()) {
                scheduled = true;
            } else {
                scheduled = false;
                FragmentChangesReceiver.this.run();
            }
        }
    };

    protected abstract void run();

    public void subscribe(Context context, int... events){
        receiver.subscribe(context, events);
    }

    public void unsubscribe(Context context){
        receiver.unsubscribe(context);
    }

    public static void resume(Fragment fragment, FragmentChangesReceiver... receivers) {
        for (FragmentChangesReceiver receiver : receivers) {
            // Only the first fragment passed is kept; later calls with another fragment do not
            // replace it.
            if (receiver.fragment == null) {
                receiver.fragment = fragment;
            }
            if (receiver.scheduled) {
                receiver.receiver.run();
            }
        }
    }
}
