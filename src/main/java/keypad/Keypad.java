package keypad;

import android.view.View;
import android.widget.TextView;

/**
 * The record screen's keypad: the listeners of its digit and symbol buttons, and the display they
 * type into.
 */
public class Keypad {

    public View.OnClickListener digitListener;

    public View.OnClickListener symbolListener;

    public TextView display;
}
