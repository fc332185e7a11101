/*
 * Holds one color as separate alpha, red, green and blue ints and reduces it to a single
 * brightness value.
 */
package app.util;

public final class ArgbColor {
    public static final ArgbColor BLACK = new ArgbColor(255, 0, 0, 0);
    public static final ArgbColor WHITE = new ArgbColor(255, 255, 255, 255);
    public int alpha;
    public int blue;
    public int green;
    public int red;

    public ArgbColor(int alpha, int red, int green, int blue) {
        this.alpha = alpha;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    /**
     * Full transparency counts as maximum brightness; otherwise, for example, red 100, green 50
     * and blue 0 average 50 and scale to 75, while white scales to 382 and is capped.
     */
    public final int brightness() {
        if (this.alpha == 0) {
            return 255;
        }
        // Average of the color channels scaled by 1.5, capped at 255
        int value = (int) (((float) ((this.red + this.green + this.blue) / 3.0d)) * 1.5f);
        return value <= 255 ? value : 255;
    }
}
