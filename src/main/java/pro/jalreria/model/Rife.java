/*
 * Describes one playable item: either an ogg resource number for recorded audio or a set of
 * frequencies for generated sound, plus its title, type, timer and flags. Each of the two public
 * constructors sets one of these sources. The chained setters return this, so an entry can be
 * built in one expression.
 */
package pro.jalreria.model;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Contains information about a particular rife
 */
public class Rife {
    @IntDef({Type.RIFE, Type.WAVE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
        int RIFE = 0;
        int WAVE = 1;
    }

    private final String title;
    private final int type;
    private int tutorial;
    private final int ogg;
    private final int timer;
    private boolean trial;
    private final double[] frequencies;
    private boolean hidden;
    private String sku;

    private Rife(int type, String title, int ogg, double[] frequencies) {
        // The type fixes the defaults: RIFE gets tutorial 1 and timer 40, WAVE gets tutorial 0 and
        // timer 30. Of these, only the tutorial can change later.
        this.tutorial = type == Type.RIFE ? 1 : 0;
        this.title = title;
        this.type = type;
        this.ogg = ogg;
        this.timer = type == Type.RIFE ? 40 : 30;
        this.trial = false;
        this.frequencies = frequencies;
        this.hidden = false;
        this.sku = null;
    }

    public Rife(@Type int type, String title, int ogg) {
        this(type, title, ogg, null);
    }

    /**
     * Leaves ogg at 0, so for these entries only getFrequencies carries the sound; the other
     * constructor leaves frequencies null, which Generator treats as nothing to generate.
     */
    public Rife(@Type int type, String title, double... frequencies) {
        this(type, title, 0, frequencies);
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public int getTutorial() {
        return tutorial;
    }

    public int getOgg() {
        return ogg;
    }

    public int getTimer() {
        return timer;
    }

    public boolean isTrial() {
        return trial;
    }

    public boolean isHidden() {
        return hidden;
    }

    public double[] getFrequencies() {
        // Returns the stored array itself, so a caller that changes its elements changes this Rife
        // too.
        return frequencies;
    }

    public Rife setTutorial(int tutorial) {
        this.tutorial = tutorial;
        return this;
    }

    public String getSku() {
        return sku;
    }

    public Rife setSku(String sku) {
        this.sku = sku;
        return this;
    }

    public Rife setTrial() {
        this.trial = true;
        return this;
    }

    public Rife setHidden() {
        this.hidden = true;
        return this;
    }
}
