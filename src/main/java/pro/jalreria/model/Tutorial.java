/*
 * Holds a fixed, ordered list of steps, each an Info pairing an icon resource with a text
 * resource, given to the constructor and read back through getInfos.
 */
package pro.jalreria.model;

import java.util.Arrays;
import java.util.List;

/**
 * The steps of one tutorial, each an icon and a text resource.
 */
public class Tutorial {
    private final List<Info> infos;

    public Tutorial(Info... infos) {
        // Arrays.asList gives a fixed-size list backed by the array, so adding or removing steps
        // throws.
        this.infos = Arrays.asList(infos);
    }

    public List<Info> getInfos() {
        return infos;
    }

    public static class Info {
        private final int icon;
        private final int text;

        public Info(int icon, int text) {
            this.icon = icon;
            this.text = text;
        }

        public int getIcon() {
            return icon;
        }

        public int getText() {
            return text;
        }
    }
}
