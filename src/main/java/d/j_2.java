package d;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Base activity of the editor and log screens.
 */
public class j_2 extends AppCompatActivity {

    public final FragmentManager u() {
        return getSupportFragmentManager();
    }
}
