package com.belmerex.src.data;

/**
 * A pair of ARGB colours: where a gradient starts and where it ends.
 */
public class GradientColor {
    /**
     * Both are set once at construction, so a pair never changes.
     */
    private final int startColor;
    private final int endColor;

    public GradientColor(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
    }

    public int getStartColor() {
        return startColor;
    }

    public int getEndColor() {
        return endColor;
    }
}
