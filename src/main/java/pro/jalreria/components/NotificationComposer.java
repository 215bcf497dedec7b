/*
 * Builds the app's single playback notification from custom RemoteViews, with the current title
 * from Vibe and play/pause and remove buttons drawn from Composer's state. MediaService sets the
 * foreground and visibility flags, and updateNotification posts the notification again only while
 * it is marked visible. On API 24 and above, and when a MIUI system package is installed, the
 * app's own layouts are used directly. On older versions the app's views are nested inside the
 * system's media templates, which are looked up by resource name.
 */
package pro.jalreria.components;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import pro.jalreria.R;
import pro.jalreria.model.Rife;
import pro.jalreria.playback.Composer;
import pro.jalreria.playback.Vibe;
import pro.jalreria.settings.Settings;

public class NotificationComposer {
    public static final int NOTIFICATION_ID = 1;

    /**
     * is_notification_visible controls whether updateNotification posts anything; is_foreground
     * controls the remove button; the two MIUI fields cache one package lookup.
     */
    private boolean is_notification_visible = false;
    private boolean is_foreground;
    private boolean is_miui = false;
    private boolean is_miui_known = false;

    private final Context context;

    private Vibe vibe() {
        return Vibe.get(context);
    }

    private Composer composer() {
        return Composer.get(context);
    }

    private Intents intents() {
        return Intents.get(context);
    }

    private Settings settings() {
        return Settings.get(context);
    }

    private static NotificationComposer instance;

    public static NotificationComposer get(Context context) {
        if (instance == null) {
            instance = new NotificationComposer(context.getApplicationContext());
        }
        return instance;
    }

    private NotificationComposer(Context context) {
        this.context = context;
    }

    /**
     * getPackageInfo throws when the package is absent, and the catch turns that into false; the
     * answer is stored so the lookup runs once per instance.
     */
    private boolean isMiui() {
        if (!is_miui_known) {
            try {
                is_miui = context.getPackageManager().getPackageInfo("com.miui.system", 0) != null;
            }
            catch (Throwable t) {
                is_miui = false;
            }
            is_miui_known = true;
        }
        return is_miui;
    }

    private Notification buildNotification(Rife file, RemoteViews small, RemoteViews large) {
        // Swiping the notification away sends the same STOP broadcast as the remove button.
        PendingIntent remove = intents().getBroadcastPendingIntent(MediaReceiver.STOP);

        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(composer().isPlaying() ? R.drawable.notif_play : R.drawable.notif_pause)
                .setTicker(file == null ? null : file.getTitle())
                .setContentIntent(intents().getPlayerPendingIntentIntent())
                .setColor(context.getResources().getColor(R.color.colorPrimary))
                .setDeleteIntent(remove)
                .setContent(small)
                .setVisibility(Notification.VISIBILITY_PUBLIC);

        // Creating a channel that already exists only updates its name and description, so doing
        // it on every build keeps a single channel; low importance means no sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String id = "media.playback.channel";
            NotificationChannel channel = new NotificationChannel(id, context.getString(R.string.channel_name), NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(context.getString(R.string.channel_hint));
            channel.setShowBadge(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            manager.createNotificationChannel(channel);
            builder.setChannelId(id);
        }

        Notification notification = builder.build();
        // The expanded layout is put on the built notification's bigContentView field, while the
        // collapsed one was given to setContent.
        notification.bigContentView = large;
        return notification;
    }

    private Notification getNougatNotification(Rife file) {
        RemoteViews small = getNotificationView(file, false);
        RemoteViews large = getNotificationView(file, true);
        return buildNotification(file, small, large);
    }

    private Notification getLollipopNotification(Rife file) {
        // On MIUI the system templates are skipped and the plain app layouts are used, as on API
        // 24 and above.
        if (isMiui()) {
            return getNougatNotification(file);
        }

        // These system layouts and the content id are found by name at runtime; getIdentifier
        // returns 0 for a name the platform does not have.
        int media_narrow =
                Resources.getSystem().getIdentifier("notification_template_material_big_media_narrow", "layout", "android");
        int media_layout =
                Resources.getSystem().getIdentifier("notification_template_material_media", "layout", "android");

        int notif_content =
                Resources.getSystem().getIdentifier("status_bar_latest_event_content", "id", "android");

        RemoteViews small_r = getNotificationView(file, false);
        RemoteViews large_r = getNotificationView(file, true);
        // A narrow system media template is added into the large app view's android.R.id.empty
        // container before that view is itself nested below.
        large_r.addView(android.R.id.empty, new RemoteViews("android", media_narrow));

        // Both wrappers clear the system template's content container and put the app view in its
        // place: the large view inside the narrow big-media template, the small view inside the
        // standard media template.
        RemoteViews second_large_r = new RemoteViews("android", media_narrow);
        second_large_r.removeAllViews(notif_content);
        second_large_r.addView(notif_content, large_r);

        RemoteViews second_r = new RemoteViews("android", media_layout);
        second_r.removeAllViews(notif_content);
        second_r.addView(notif_content, small_r);
        return buildNotification(file, second_r, second_large_r);
    }

    private PendingIntent getPlayPauseIntent() {
        // While playing, the button pauses with STOP_KEEP_NOTIFICATION so the notification stays;
        // while stopped, it sends PLAY.
        String action = composer().isPlaying() ? MediaReceiver.STOP_KEEP_NOTIFICATION : MediaReceiver.PLAY;
        return intents().getBroadcastPendingIntent(action);
    }

    private RemoteViews getNotificationView(Rife audioFile, boolean large) {
        // The small view always uses notification. The large view uses notification_big only below
        // API 24 without MIUI, where it gets wrapped in system templates; otherwise it uses
        // notification_big_n.
        RemoteViews rv = new RemoteViews(context.getPackageName(),
                large ? (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && !isMiui() ?
                        R.layout.notification_big : R.layout.notification_big_n) : R.layout.notification);
        // Only the layouts used without system templates (API 24 and above, or MIUI) get the
        // primary color as their background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N || isMiui()) {
            rv.setInt(R.id.background, "setBackgroundColor",
                    context.getResources().getColor(R.color.colorPrimary));
        }

        rv.setImageViewResource(R.id.play, composer().isPlaying() ? R.drawable.btn_pause : R.drawable.btn_play);
        rv.setOnClickPendingIntent(R.id.play, getPlayPauseIntent());
        rv.setOnClickPendingIntent(R.id.remove, intents().getBroadcastPendingIntent(MediaReceiver.STOP));
        // The remove button shows only when paused while in the foreground. Playing hides it.
        // After SYS_STOP_KEEP_NOTIFICATION, is_foreground is false, so it is hidden too. After
        // SYS_STOP_KEEP_FOREGROUND, paused and foreground, it shows. INVISIBLE keeps its space in
        // the layout.
        boolean is_remove_button_hidden = composer().isPlaying() || !is_foreground;
        rv.setViewVisibility(R.id.remove, is_remove_button_hidden ? View.INVISIBLE : View.VISIBLE);
        rv.setImageViewResource(R.id.icon, composer().isPlaying() ? R.drawable.notif_play : R.drawable.notif_pause);
        rv.setTextViewText(R.id.title, audioFile == null ? null : audioFile.getTitle());
        return rv;
    }

    public boolean isForeground() {
        return is_foreground;
    }

    public void setForeground(boolean is_foreground) {
        this.is_foreground = is_foreground;
    }

    public boolean isNotificationVisible() {
        return is_notification_visible;
    }

    public void setNotificationVisible(boolean is_notification_visible) {
        this.is_notification_visible = is_notification_visible;
    }

    /**
     * The current file is read from Vibe on every call; when there is none, the title and ticker
     * are null.
     */
    public Notification getNotification() {
        Rife file = vibe().getCurrent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return getNougatNotification(file);
        }
        return getLollipopNotification(file);
    }

    /**
     * After SYS_STOP has removed the notification, state changes do not bring it back until
     * foreground() marks it visible again.
     */
    public void updateNotification() {
        if (isNotificationVisible()) {
            NotificationManager manager = (NotificationManager) context.
                    getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(NOTIFICATION_ID, getNotification());
        }
    }
}
