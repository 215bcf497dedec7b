/*
 * Adds no behaviour of its own: the only constructor passes the context and XML attributes
 * straight to ListPreference.
 */
package callenia.core;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

public class IntListPreference extends ListPreference {

    public IntListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
