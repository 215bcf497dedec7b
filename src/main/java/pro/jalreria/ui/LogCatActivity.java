/*
 * Shows a log panel by placing a new LogFragment inside the activity layout.
 */
package pro.jalreria.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import editor.LogFragment;

import pro.jalreria.R;

public class LogCatActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logcat);

        // Using replace means a recreated activity swaps in a new fragment rather than stacking a
        // second one.
        getSupportFragmentManager().beginTransaction().replace(R.id.activity_logcat_logpanel, new LogFragment()).commit();
    }
}
