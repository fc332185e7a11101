/*
 * Scales an Android Bitmap, copies its ARGB pixels into a padded grid under one of four
 * orientations, and can dither that grid to pure black and white in place. All of this happens in
 * the constructor, after which callers read the width, the height and per-dot blackness through
 * isBlack. Once dither has run, the stored colours are only Color.BLACK or Color.WHITE.
 */
package printer.command;

import android.graphics.Bitmap;
import android.graphics.Color;

import printer.command.PrinterCommander.ImageRotation;

class DitheredBitmap {
    private int width;
    private int height;
    /**
     * Indexed pixels[y][x] with y below height and x below width; the seven extra rows and columns
     * stay zero, which has alpha 0, so isBlack reads them as not black.
     */
    private int[][] pixels;

    public DitheredBitmap(Bitmap bitmap, boolean dither, int maxWidth, boolean keepAspectRatio, ImageRotation rotation) {
        Bitmap scaled;
        // Turned cases fix the height at maxWidth, others fix the width, falling back to the
        // source size when maxWidth is 0 or less. Example: a 400x300 source with maxWidth 576 and
        // keepAspectRatio gives 768x576 when turned and 576x432 otherwise, using truncating
        // integer division.
        switch (rotation) {
            case Right90:
            case Left90:
                int scaledHeight = maxWidth > 0 ? maxWidth : bitmap.getHeight();
                scaled = Bitmap.createScaledBitmap(bitmap,
                        keepAspectRatio ? bitmap.getWidth() * scaledHeight / bitmap.getHeight() : bitmap.getWidth(), scaledHeight, false);
                break;
            case Rotate180:
            default:
                int scaledWidth = maxWidth > 0 ? maxWidth : bitmap.getWidth();
                scaled = Bitmap.createScaledBitmap(bitmap, scaledWidth,
                        keepAspectRatio ? bitmap.getHeight() * scaledWidth / bitmap.getWidth() : bitmap.getHeight(), false);
                break;
        }
        // Only Rotate180 and the default swap the scaled dimensions; either way width*height
        // equals the scaled pixel count, which sizes pixs.
        switch (rotation) {
            case Right90:
            case Left90:
                width = scaled.getWidth();
                height = scaled.getHeight();
                break;
            case Rotate180:
            default:
                width = scaled.getHeight();
                height = scaled.getWidth();
                break;
        }
        pixels = new int[height + 7][width + 7];
        int[] pixs = new int[width * height];

        scaled.getPixels(pixs, 0, scaled.getWidth(), 0, 0, scaled.getWidth(), scaled.getHeight());
        switch (rotation) {
            case Right90:
                for (int x = 0; x < width; x++) {
                    for (int y = 0; y < height; y++) {
                        // Row y reads source row (scaled height - 1 - y) at the same column, so
                        // rows come out in reverse order.
                        pixels[y][x] = pixs[(scaled.getHeight() - 1 - y) * scaled.getWidth() + x];
                    }
                }
                break;
            case Left90:
                for (int x = 0; x < width; x++) {
                    for (int y = 0; y < height; y++) {
                        // Each row is read back to front, so column x takes source column (scaled
                        // width - 1 - x).
                        pixels[y][x] = pixs[scaled.getWidth() * y + (scaled.getWidth() - 1 - x)];
                    }
                }
                break;
            case Rotate180:
                // Walks the source backwards from its last pixel while filling each column top to
                // bottom, so pixels[y][x] is source index W*H-1-(x*height+y).
                int offset = scaled.getWidth() * scaled.getHeight() - 1;
                for (int x = 0; x < width; x++) {
                    for (int y = 0; y < height; y++) {
                        pixels[y][x] = pixs[offset--];
                    }
                }
                break;
            default:
                for (int x = 0; x < width; x++) {
                    for (int y = 0; y < height; y++) {
                        // Here height equals the scaled width, so pixels[y][x] takes source row x,
                        // column y: a transpose.
                        pixels[y][x] = pixs[height * x + y];
                    }
                }
                break;
        }
        if (dither) {
            dither();
        }
    }

    /**
     * Averages red, green and blue, boosts the result by 1.5 and caps it at 255; transparent
     * pixels count as 255. RGB (100,100,100) gives 150, and (200,200,200) gives 300, capped to
     * 255.
     */
    private int grayValue(int h, int w) {
        int alpha = Color.alpha(pixels[h][w]);
        if (alpha == 0) {
            return 255;
        }

        int red = Color.red(pixels[h][w]);
        int green = Color.green(pixels[h][w]);
        int blue = Color.blue(pixels[h][w]);
        int gray = (int) ((float) ((red + green + blue) / 3.0) * 1.5f);
        return gray <= 255 ? gray : 255;
    }

    // Serpentine error diffusion that turns every pixel black or white.
    private void dither() {
        // Accumulated darkness still owed to each dot, sized without the padding; here h runs over
        // columns and w over rows.
        int[][] em = new int[this.height][this.width];
        for (int h = 0; h < this.width; h++) {
            if ((h & 1) == 0) {
                for (int w = 0; w < this.height; w++) {
                    em[w][h] = em[w][h] + (255 - grayValue(w, h));
                    int p1;
                    // Darkness of 255 or more prints black and keeps the remainder. Example: gray
                    // 100 adds 155, which stays white; p1 is 155/16 = 9, so neighbours receive 63,
                    // 45, 27 and 9, and the truncation drops the leftover 11.
                    if (em[w][h] >= 255) {
                        this.pixels[w][h] = Color.BLACK;
                        em[w][h] = em[w][h] + -255;
                    } else {
                        this.pixels[w][h] = Color.WHITE;
                    }
                    p1 = em[w][h] / 16;
                    if (w < this.height - 1) {
                        em[w + 1][h] = em[w + 1][h] + (p1 * 7);
                    }
                    if (h < this.width - 1) {
                        em[w][h + 1] = em[w][h + 1] + (p1 * 5);
                        if (w > 0) {
                            em[w - 1][h + 1] = em[w - 1][h + 1] + (p1 * 3);
                        }
                        if (w < this.height - 1) {
                            em[w + 1][h + 1] = em[w + 1][h + 1] + (p1 * 1);
                        }
                    }
                }
            } else {
                // Odd columns run bottom to top, so the 7/16 share goes to w-1 and the 3/16 and
                // 1/16 diagonal shares swap sides.
                for (int w = this.height - 1; w >= 0; w--) {
                    em[w][h] = em[w][h] + (255 - grayValue(w, h));
                    int p1;
                    if (em[w][h] >= 255) {
                        this.pixels[w][h] = Color.BLACK;
                        em[w][h] = em[w][h] + -255;
                    } else {
                        this.pixels[w][h] = Color.WHITE;
                    }
                    p1 = em[w][h] / 16;
                    if (w > 0) {
                        em[w - 1][h] = em[w - 1][h] + (p1 * 7);
                    }
                    if (h < this.width - 1) {
                        em[w][h + 1] = em[w][h + 1] + (p1 * 5);
                        if (w < this.height - 1) {
                            em[w + 1][h + 1] = em[w + 1][h + 1] + (p1 * 3);
                        }
                        if (w > 0) {
                            em[w - 1][h + 1] = em[w - 1][h + 1] + (p1 * 1);
                        }
                    }
                }
            }
        }
    }

    public int getWidth() {
        return width;
    }

    /**
     * The dot argument selects the row and line selects the column. A dot counts as black when it
     * is opaque and its channel average is below 127; an undithered gray of 100 is therefore
     * black, although grayValue would lighten it to 150.
     */
    boolean isBlack(int dot, int line) {
        int alpha = Color.alpha(pixels[dot][line]);
        if (alpha == 0) {
            return false;
        } else {
            return (Color.red(pixels[dot][line]) + Color.green(pixels[dot][line]) + Color.blue(pixels[dot][line])) / 3 < 127;
        }
    }

    public int getHeight() {
        return height;
    }
}
