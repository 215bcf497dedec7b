/*
 * Builds a view_log TextView and fills it once, when the view is created, with text gathered by
 * running logcat on the calling thread and waiting for it to finish.
 */
package editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import callenia.core.widget.TextView;

import pro.jalreria.R;

/**
 * Shows the app's own log, as `logcat -d` prints it for this process, or why it could not be read.
 */
public class LogFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = (TextView) inflater.inflate(R.layout.view_log, container, false);
        view.setText(readLog());
        return view;
    }

    private static String readLog() {
        try {
            // redirectErrorStream merges logcat's errors into the same stream, so one read loop
            // drains both and any error message ends up in the shown text.
            Process process = new ProcessBuilder("logcat", "-d", "--pid=" + android.os.Process.myPid())
                    .redirectErrorStream(true).start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = process.getInputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // waitFor runs only after the stream is drained, so a full output pipe cannot stall
            // logcat before it exits.
            int exit = process.waitFor();
            return exit == 0 ? out.toString() : "logcat failed (exit " + exit + "): " + out;
        } catch (IOException | InterruptedException e) {
            return "logcat failed: " + e;
        }
    }
}
