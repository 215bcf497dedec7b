/*
 * Runs the player screen for the current rife: restoring the saved selection, starting and
 * stopping playback, choosing a timer length and setting a volume boost. Button and menu handlers
 * write to Settings and call Composer, Timer and VolumeRoutine, then redraw the matching text. A
 * receiver subscribed in onCreateView and released in onDestroyView refreshes the button and
 * progress on each play-state change. While playing, a handler task redraws the elapsed time every
 * 100 ms. Views are looked up in onCreateView, so onResume and the update helpers depend on it
 * having run.
 */
package pro.jalreria.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;

import callenia.media.MediaUtil;

import pro.jalreria.Billing;
import pro.jalreria.R;
import pro.jalreria.Shop;
import pro.jalreria.changes.ChangesBus;
import pro.jalreria.changes.FragmentChangesReceiver;
import pro.jalreria.dialogs.InfoDialog;
import pro.jalreria.model.Rife;
import pro.jalreria.model.Rifes;
import pro.jalreria.playback.Composer;
import pro.jalreria.playback.Timer;
import pro.jalreria.playback.Vibe;
import pro.jalreria.playback.VolumeRoutine;
import pro.jalreria.settings.Settings;

public class PlayerFragment extends Fragment {
    
    private ImageButton btnPlay;
    private TextView txtTitle;
    private TextView txtVolume;
    private TextView txtTotal;
    private TextView txtTime;
    private ProgressBar barProgress;
    
    /**
     * This handler drives updateTimeTask. Its pending posts are cleared in onDestroyView so the
     * task stops touching released views.
     */
    private final Handler handler = new Handler();
    
    private Settings settings() {
        return Settings.get(getContext());
    }

    private VolumeRoutine volume() {
        return VolumeRoutine.get(getContext());
    }
    
    private Vibe vibe() {
        return Vibe.get(getContext());
    }
    
    private Composer composer() {
        return Composer.get(getContext());
    }
    
    private Timer timer() {
        return Timer.get(getContext());
    }
    
    private Billing billing() {
        return Billing.get(getContext());
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This runs only when no rife is current yet. A stored index past the end resets to 0, so
        // index 7 with 5 entries becomes 0. A stored entry whose SKU is not purchased falls back
        // to entry 0.
        if(vibe().getCurrent() == null) {
            Rifes rifes = new Rifes();
            if(settings().getCurrentRiff() >= rifes.getAll().length) {
                settings().setCurrentRiff(0);
            }
            Rife current = rifes.getAll()[settings().getCurrentRiff()];
            if(current.getSku() != null && !billing().isPurchased(current.getSku())) {
                current = rifes.getAll()[0];
            }
            vibe().setCurrent(current);
        }
        
        View view = inflater.inflate(R.layout.view_player, container, false);
        btnPlay = view.findViewById(R.id.play);
        txtTitle = view.findViewById(R.id.title);
        txtVolume = view.findViewById(R.id.volume_text);
        txtTotal = view.findViewById(R.id.total);
        txtTime = view.findViewById(R.id.time);
        barProgress = view.findViewById(R.id.progress);
        ImageButton btnTimer = view.findViewById(R.id.timer);

        SeekBar seekVolume = view.findViewById(R.id.volume);
        // Progress is set before the listener is attached, so restoring the saved value neither
        // writes it back nor refreshes the volume.
        seekVolume.setProgress(settings().getVolumeBoost());
        seekVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                settings().setVolumeBoost(progress);
                updateVolumeText();
                volume().refresh();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        
        view.findViewById(R.id.info).setOnClickListener(v -> showInfo());
        
        btnPlay.setOnClickListener(v -> {
            // When the app is neither in trial nor unlocked, the tap only offers the shop and
            // leaves playback state untouched.
            if(!billing().isTrial() && !billing().isUnlocked()) {
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.trial_over)
                        .setMessage(R.string.trial_over_info)
                        .setPositiveButton(R.string.full_version, (dialog, which) -> {
                            startActivity(new Intent(getContext(), Shop.class));
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            } else {
                // playback only toggles before this fixed point in time
                long maxDate = 1710000000000L;

                if(System.currentTimeMillis() < maxDate) {
                    if (composer().isPlaying()) {
                        composer().stop();
                    } else {
                        composer().play();
                    }
                }
            }
        });
        btnTimer.setOnClickListener(v -> {
            PopupMenu menu = new PopupMenu(getContext(), btnTimer);
            menu.setOnMenuItemClickListener(item -> {
                // Animates the layout changes made by the text and progress updates below.
                TransitionManager.beginDelayedTransition((ViewGroup)getView());
                // The menu item id is the minute count; id 0 is the infinity entry, which
                // updateTimerText shows as no limit.
                settings().setTimer(item.getItemId());
                timer().update();
                updateTimerText();
                updateProgressBar();
                return true;
            });
            // Options start at the rife's own timer length and step up to a cap set by that
            // length. A length of 30 gives 30, 40, 50, 60; 45 gives 45, 65, 85, 105; 60 gives 60,
            // 90, 120, 150, 180; 0 gives no minute entries because max is -1.
            int step = 10;
            int max = vibe().getCurrent().getTimer() > 0 ? 60 : -1;
            if(vibe().getCurrent().getTimer() >= 40) {
                step = 20;
                max = 120;
            }
            if(vibe().getCurrent().getTimer() >= 60) {
                step = 30;
                max = 180;
            }
            for (int i = vibe().getCurrent().getTimer(); i <= max; i += step) {
                menu.getMenu().add(0, i, i, getString(R.string.n_min, i));
            }
            // Every minute entry's order is at most 180, so order 1000 sorts infinity after all of
            // them.
            menu.getMenu().add(0, 0, 1000, R.string.infinity);
            menu.show();
        });
        
        // Paired with the unsubscribe in onDestroyView, so the receiver is registered only while
        // this view exists.
        playStateChanged.subscribe(getContext(), ChangesBus.EVENT_PLAY_STATE_CHANGED);
        
        return view;
    }
    
    @Override
    public void onDestroyView() {
        playStateChanged.unsubscribe(getContext());
        // Removing the callbacks as well as unsubscribing matters because a post left pending
        // would keep refreshing a released view.
        handler.removeCallbacks(updateTimeTask);
        super.onDestroyView();
    }
    
    private void showInfo() {
        InfoDialog.newInstance(vibe().getCurrent().getTutorial())
                .show(getFragmentManager(), "dialog:info");
    }
    
    @Override
    public void onResume() {
        super.onResume();
        txtTitle.setText(vibe().getCurrent().getTitle());
        FragmentChangesReceiver.resume(this, playStateChanged);
        // These calls run on every resume to resync the views with timer, play and volume state
        // that may have changed meanwhile.
        updateTimerText();
        updatePlayPauseButton(0);
        updateProgressBar();
        updateVolumeText();
    }
    
    private void updateTimerText() {
        if(settings().getTimer() == 0) {
            txtTotal.setText(R.string.infinity);
        } else {
            txtTotal.setText(getString(R.string.n_min, settings().getTimer()));
        }
    }

    private void updateVolumeText() {
        // A boost of 0 reads as disabled; any other value is formatted with the volume_db string.
        if(settings().getVolumeBoost() == 0) {
            txtVolume.setText(R.string.volume_disabled);
        } else {
            txtVolume.setText(getString(R.string.volume_db, settings().getVolumeBoost()));
        }
    }

    private void updatePlayPauseButton(int duration) {
        btnPlay.setImageResource(composer().isPlaying() ? R.drawable.btn_pause : R.drawable.btn_play);
    }
    
    private void updateProgressBar() {
        // Runs the task at once. It reschedules itself only while playing, so one call starts the
        // refresh loop, and a stopped player gets a single redraw.
        updateTimeTask.run();
    }
    
    private final FragmentChangesReceiver playStateChanged = new FragmentChangesReceiver() {
        @Override
        protected void run() {
            updateProgressBar();
            updatePlayPauseButton(300);
        }
    };
    
    private final Runnable updateTimeTask = new Runnable() {
        @Override
        public void run() {
            long currentDuration = timer().getPosition();
            txtTime.setText(MediaUtil.millisecondsToTime(currentDuration));
            // The max is in milliseconds from the timer minutes, multiplied as long before the
            // cast. For example, 30 min gives 1,800,000, and 0 (infinity) gives a max of 0.
            barProgress.setMax((int)(settings().getTimer() * 1000L * 60L));
            barProgress.setProgress((int)currentDuration);
            // Any earlier post is removed first, so direct calls and self-posts never stack up
            // more than one pending copy.
            handler.removeCallbacks(this);
            if(composer().isPlaying()) {
                handler.postDelayed(this, 100);
            }
        }
    };
}
