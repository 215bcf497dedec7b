package input;

import android.view.View;
import android.widget.Button;

import keypad.Keypad;

/**
 * Types into the keypad's display: 0 the clicked button's digit, 1 its symbol, 2 erases.
 */
public class KeypadListener implements View.OnClickListener {

    private final Keypad keypad;

    private final int action;

    public KeypadListener(Keypad keypad, int action) {
        this.keypad = keypad;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        final String text = keypad.display.getText().toString();
        switch (action) {
            case 0: {
                // A digit replaces a lone "0" and is appended otherwise.
                final String digit = ((Button) view).getText().toString();
                keypad.display.setText(text.equals("0") ? digit : text + digit);
                break;
            }
            case 1: {
                // A symbol such as "." is appended only once.
                final String symbol = ((Button) view).getText().toString();
                if (!text.contains(symbol)) {
                    keypad.display.setText(text + symbol);
                }
                break;
            }
            case 2:
                // Drops the last character; erasing the only one leaves "0".
                keypad.display.setText(text.length() > 1 ? text.substring(0, text.length() - 1) : "0");
                break;
        }
    }
}
