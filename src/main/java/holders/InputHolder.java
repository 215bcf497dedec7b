package holders;

/**
 * Receives the text of an EditTextDialog when its OK is pressed.
 */
public interface InputHolder {

    void onInput(String text);
}
