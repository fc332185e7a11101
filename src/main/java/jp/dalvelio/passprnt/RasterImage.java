/*
 * Turns an Android Bitmap into a printer raster byte stream. The constructor copies the pixels
 * into a row-major ARGB array, scaling down first when the image is wider than maxPrintWidth.
 * toPrintData may dither that array in place to pure black and white, then packs it into 24-row
 * bands at one bit per pixel. Each band is either wrapped in prefix and suffix bytes or passed to
 * PrinterConnection.convertRaster, and the finished stream is cached. Because dithering overwrites
 * pixels, the cache keeps a second call from dithering data that is already dithered.
 */
package jp.dalvelio.passprnt;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;

import printer.lan.PrinterConnection;
import printer.lan.PrinterException;

public class RasterImage {
    private int[] pixels;
    private int width, height;
    private boolean dither;

    private byte[] cachedData;

    /**
     * Images no wider than maxPrintWidth are copied at their own size; wider ones go through
     * scaleTo, which keeps the aspect ratio.
     */
    RasterImage(Bitmap image, boolean doDither, int maxPrintWidth) {
        try {
            if (image.getWidth() > maxPrintWidth) {
                scaleTo(image, maxPrintWidth);
            } else {
                height = image.getHeight();
                width = image.getWidth();
                pixels = new int[width * height];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        pixels[pixelIndex(x, y)] = image.getPixel(x, y);
                    }
                }
            }
            dither = doDither;
            cachedData = null;
        } catch (OutOfMemoryError e) {
            throw e;
        }
    }

    // Floyd-Steinberg error diffusion with a serpentine scan, leaving only black and white pixels
    private void diffuseErrors(float brightness) {
        int[][] diffusionMask;

        // The mask holds the darkness built up at each pixel, indexed [x][y]. It is sized to the
        // whole image, so it takes one int per pixel.
        diffusionMask = new int[width][height];

        for (int y = 0; y < height; y++) {
            if ((y & 1) == 0) {
                for (int x = 0; x < width; x++) {
                    int luminance;
                    luminance = luminance(pixels[pixelIndex(x, y)], brightness);
                    // Darkness is 255 minus luminance, plus any error pushed here earlier;
                    // reaching 255 prints black and keeps the remainder as error. Example:
                    // luminance 200 with no carried error gives 55, so the pixel is white. The
                    // error 55/16 = 3 then spreads 21 to the right, 15 below, 9 below-left and 3
                    // below-right.
                    diffusionMask[x][y] += 255 - luminance;

                    if (diffusionMask[x][y] >= 255) {
                        diffusionMask[x][y] -= 255;

                        pixels[pixelIndex(x, y)] = Color.BLACK;
                    } else {
                        pixels[pixelIndex(x, y)] = Color.WHITE;
                    }

                    // Integer division drops the remainder, so up to 15 units of error per pixel
                    // are lost rather than spread; for 55, 7 units are dropped.
                    int error = diffusionMask[x][y] / 16;
                    if (x < width - 1) {
                        diffusionMask[x + 1][y] += error * 7;
                    }

                    if (y < height - 1) {
                        diffusionMask[x][y + 1] += error * 5;

                        if (x > 0) {
                            diffusionMask[x - 1][y + 1] += error * 3;
                        }
                        if (x < width - 1) {
                            diffusionMask[x + 1][y + 1] += error;
                        }
                    }
                }
            } else {
                // Odd rows run right to left, so the 7/16 share goes to x - 1 and the diagonal
                // shares swap sides compared with even rows.
                for (int x = width - 1; x >= 0; x--) {
                    int luminance;
                    luminance = luminance(pixels[pixelIndex(x, y)], brightness);
                    diffusionMask[x][y] += 255 - luminance;

                    if (diffusionMask[x][y] >= 255) {
                        diffusionMask[x][y] -= 255;
                        pixels[pixelIndex(x, y)] = Color.BLACK;
                    } else {
                        pixels[pixelIndex(x, y)] = Color.WHITE;
                    }

                    int error = diffusionMask[x][y] / 16;
                    if (x > 0) {
                        diffusionMask[x - 1][y] += error * 7;
                    }

                    if (y < height - 1) {
                        diffusionMask[x][y + 1] += error * 5;

                        if (x < width - 1)
                            diffusionMask[x + 1][y + 1] += error * 3;
                        if (x > 0)
                            diffusionMask[x - 1][y + 1] += error;
                    }
                }
            }
        }
    }

    private int average(int r, int g, int b) {
        return (r + g + b) / 3;
    }

    private int luminance(int color, float brightness) {
        // This is the plain channel average scaled by brightness and capped at 255. With the 1.5
        // that toPrintData passes, a gray of 120 reads as 180, which lightens the dithered output.
        int luminance = (int) ((float) ((Color.red(color) + Color.green(color) + Color.blue(color)) / 3.0) * brightness);
        return luminance > 255 ? 255 : luminance;
    }

    /**
     * Gives the row-major index into pixels; it is valid for 0 <= x < width and 0 <= y < height.
     */
    private int pixelIndex(int x, int y) {
        return y * width + x;
    }

    private void scaleTo(Bitmap src, int newWidth) {
        // Height is scaled by the same ratio using integer math: 800x600 at newWidth 576 gives
        // 576*600/800 = 432 rows. Filtering is off in the scaled copy.
        int w = src.getWidth(), newHeight = newWidth * src.getHeight() / w;
        src = Bitmap.createScaledBitmap(src, newWidth, newHeight, false);
        height = src.getHeight();
        width = src.getWidth();
        pixels = new int[height * width];

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[pixelIndex(x, y)] = src.getPixel(x, y);
            }
        }
    }

    byte[] toPrintData(final boolean legacyModel, final boolean zeroPad) throws PrinterException {
        // Once built, the cached bytes are returned unchanged, whatever legacyModel and zeroPad
        // are passed on later calls.
        if (cachedData != null)
            return cachedData;

        // Dithering rewrites pixels in place with brightness 1.5, so the threshold below only ever
        // sees pure black or pure white.
        if (dither)
            diffuseErrors(1.5f);

        // number of pixels per line is padded to a multiple of 8
        int bytesPerRow = width / 8 + (width % 8 == 0 ? 0 : 1);
        // Example: a width of 100 gives 13 bytes per row and a padded width of 104.
        int paddedWidth = bytesPerRow * 8;
        bytesPerRow = paddedWidth / 8;

        ArrayList<Byte> data = new ArrayList<>();

        Byte[] header;

        // With zeroPad, the header stores paddedWidth and height + 40 as low byte then high byte;
        // a width of 576 becomes 0x40, 0x02.
        if (zeroPad) {
            header = new Byte[]{
                    0x1b, '@',   // Initialize
                    0x1b, 'L',   // Enter page mode
                    0x1b, 'W',   // Define page area
                    0x00, 0x00,
                    0x00, 0x00,
                    (byte) (paddedWidth % 256), (byte) (paddedWidth / 256), // width
                    (byte) ((height + 40) % 256), (byte) ((height + 40) / 256), // height
                    0x1b, 'X',
                    '2', 0x18 };
        } else {
            header = new Byte[]{ 0x1b, '@' }; // Initialize
        }

        for (byte aHeader : header) {
            data.add(aHeader);
        }

        // Rows are sent in bands of 24. A 50-row image makes three bands, and the last one holds 2
        // real rows followed by 22 zero rows.
        for (int ypos = 0; ypos < height; ypos += 24) {
            byte[] column = new byte[bytesPerRow * 24];
            int data_index = 0;

            for (int i = 0; i < 24; i++) {
                if (ypos + i >= height) {
                    // if the line to print is outside the image,
                    // we just keep filling 0s
                    data_index += bytesPerRow;
                    continue;
                }

                int pixels_in_current_byte = 8;

                for (int x = 0; x < bytesPerRow; x++) {
                    // Only the last byte of a row can be short: a width of 100 leaves 8 - (104 -
                    // 100) = 4 pixels in it.
                    if (bytesPerRow - 1 == x && width < paddedWidth) {
                        pixels_in_current_byte = 8 - (paddedWidth - width);
                    }

                    byte data_val = 0;

                    for (int j = 0; j < pixels_in_current_byte; j++) {
                        data_val = (byte) (data_val << 1);
                        int color = pixels[pixelIndex(x * 8 + j, ypos + i)];
                        // A pixel whose channels average below 127 sets a 1 bit. Bits shift in
                        // from the right, so the leftmost pixel ends up in the high bit.
                        if (average(Color.red(color),
                                Color.green(color),
                                Color.blue(color)) < 127) {
                            data_val |= 1;
                        }
                    }
                    // A short last byte keeps its pixels in the high bits, leftmost first.
                    data_val = (byte) (data_val << (8 - pixels_in_current_byte));

                    column[data_index++] = data_val;
                }
            }
            byte[] convertedData = null;
            // For legacyModel, the band goes through PrinterConnection.convertRaster. A null
            // result falls back to the raw band format below, and a PrinterException is rethrown
            // carrying only its message.
            if (legacyModel) {
                try {
                    convertedData = PrinterConnection.convertRaster(bytesPerRow, 24, column, "portable;escpos");
                } catch (PrinterException e) {
                    throw new PrinterException(e.getMessage());
                }
            }

            if (convertedData != null) {
                for (byte aConvertedData : convertedData) {
                    data.add(aConvertedData);
                }
            } else {
                // Byte 3 carries bytesPerRow and byte 4 the band height of 24. The band's bytes
                // follow, then a closing four-byte sequence.
                Byte[] data_prefix = {0x1b, 'X', '4', (byte) 0, (byte) 24};
                data_prefix[3] = (byte) bytesPerRow;

                for (Byte aData_prefix : data_prefix) {
                    data.add(aData_prefix);
                }

                for (byte aColumn : column) {
                    data.add(aColumn);
                }

                for (byte aData : new byte[]{0x1b, 'X', '2', (byte) 0x18}) {
                    data.add(aData);
                }
            }
        }

        // These trailing bytes are added once, after all bands; an image of zero height yields
        // only the header and this trailer.
        for (Byte aData : new Byte[]{0x0c, 0x1b, 'J', 40}) {
            data.add(aData);
        }

        // The Byte list is unboxed into a plain array, and that array becomes the cache.
        cachedData = new byte[data.size()];
        for (int i = 0; i < data.size(); i++) {
            cachedData[i] = data.get(i);
        }
        return cachedData;
    }
}
