package util;

import android.text.TextUtils;

import java.util.List;

public final class Strings {

    /**
     * Joins the items with the separator between them; an empty list gives "".
     */
    public static String join(String separator, List<String> items) {
        return TextUtils.join(separator, items);
    }

    /**
     * True for null and for "".
     */
    public static boolean isEmpty(String string) {
        return string == null || string.length() == 0;
    }
}
