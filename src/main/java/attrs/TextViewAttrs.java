package attrs;

import pro.jalreria.R;

/**
 * Attributes read by callenia.core.widget.TextView. Index 0 is the font asset.
 */
public class TextViewAttrs {

    public static final int[] attrs = R.styleable.TextViewAttrs;
}
