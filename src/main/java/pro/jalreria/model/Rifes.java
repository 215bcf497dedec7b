package pro.jalreria.model;

import pro.jalreria.R;

/**
 * The catalogue of presets. The order is fixed: a preset's index is what Settings keeps as the
 * current one, so new presets go at the end.
 */
public class Rifes {
    private final Rife[] all = {
            new Rife(Rife.Type.RIFE, "General wellness", 728, 787, 880).setTrial(),
            new Rife(Rife.Type.RIFE, "Relaxation", 304, 440, 465),
            new Rife(Rife.Type.RIFE, "Deep sleep", 1.2, 2.5, 7.83),
            new Rife(Rife.Type.RIFE, "Energy", 20, 727, 2720).setTutorial(2),
            new Rife(Rife.Type.RIFE, "Digestion", 95, 125, 800, 802).setTutorial(3),
            new Rife(Rife.Type.RIFE, "Headache", 160, 660, 690, 1550),
            new Rife(Rife.Type.RIFE, "Focus", 10, 2008, 5000).setHidden(),
            new Rife(Rife.Type.RIFE, "Joints", 72, 1800, 2127).setSku("rife.joints").setTutorial(2),
            new Rife(Rife.Type.RIFE, "Skin", 3672, 10000).setSku("rife.skin"),
            new Rife(Rife.Type.WAVE, "Alpha", R.raw.alpha).setTrial(),
            new Rife(Rife.Type.WAVE, "Beta", R.raw.beta),
            new Rife(Rife.Type.WAVE, "Theta", R.raw.theta),
            new Rife(Rife.Type.WAVE, "Delta", R.raw.delta).setHidden(),
            new Rife(Rife.Type.WAVE, "Gamma", R.raw.gamma).setSku("wave.gamma"),
    };

    public Rife[] getAll() {
        return all;
    }

    /**
     * The index of one of this catalogue's presets, or -1 for a preset from elsewhere.
     */
    public int id(Rife rife) {
        for (int i = 0; i < all.length; i++) {
            if (all[i] == rife)
                return i;
        }
        return -1;
    }
}
