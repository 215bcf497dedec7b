/*
 * Turns broadcast actions, such as those sent by the notification's buttons and its delete intent,
 * into Composer calls: play, stop, or stop while keeping the notification.
 */
package pro.jalreria.components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import pro.jalreria.playback.Composer;

public class MediaReceiver extends BroadcastReceiver {
    public static final String PLAY = "callenia.riff.play";
    public static final String STOP = "callenia.riff.stop";
    public static final String STOP_KEEP_NOTIFICATION = "callenia.riff.stop.2";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // Actions other than the three constants match no case and are ignored.
            switch (intent.getAction()) {
                case STOP:
                    Composer.get(context).stop();
                    break;
                case STOP_KEEP_NOTIFICATION:
                    Composer.get(context).stop_keep_notification();
                    break;
                case PLAY:
                    Composer.get(context).play();
                    break;
            }
        }
    }
}
