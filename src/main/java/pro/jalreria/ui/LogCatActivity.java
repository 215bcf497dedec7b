package pro.jalreria.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import d.j_2;

import editor.LogFragment;

import pro.jalreria.R;

public class LogCatActivity extends j_2 {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logcat);

        final FragmentManager managerSupport = u();
        // Runs on every creation, including recreation, so a restored fragment in this container
        // is replaced by a new LogFragment.
        managerSupport.beginTransaction().replace(R.id.activity_logcat_logpanel, new LogFragment()).commit();
    }
}
