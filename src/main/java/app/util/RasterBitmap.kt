package app.util

import android.graphics.Bitmap
import android.graphics.Color

/**
 * Stores a raster-based image (Bitmap).
 * Applies dithering method (Floyd-Steinberg basic implementation).
 * Converts monochrome (only black and white tones) bitmaps into packed byte arrays.
 */
class RasterBitmap internal constructor(
    image: Bitmap
) {

    private val bitmap = image

    private val pixels: Array<Array<ArgbColor>>

    /**
     * width and height are getters over bitmap, which is assigned above, so they are usable here
     * before their declarations.
     */
    init {
        val matrix = mutableListOf<Array<ArgbColor>>()
        val array = IntArray(width * height)

        // Pixels are read row-major and a row is closed every width pixels, so the array is
        // indexed pixels[y][x].
        bitmap.getPixels(array, 0, width, 0, 0, width, height)
        val lines = mutableListOf<ArgbColor>()
        var column = 0
        for (pixel in array) {
            lines.add(ArgbColor(Color.alpha(pixel), Color.red(pixel), Color.green(pixel), Color.blue(pixel)))
            column++

            // New line needed.
            if (width <= column) {
                matrix.add(lines.toTypedArray())
                lines.clear()
                column = 0
            }
        }

        // Later edits change only this array; nothing here writes back into bitmap.
        pixels = matrix.toTypedArray()
    }

    internal val height: Int
        get() = bitmap.height

    internal val width: Int
        get() = bitmap.width

    /**
     * Converts the image to black and white by comparing the brightness
     * of each pixel, weighted by its alpha, with the threshold.
     *
     * @param threshold: Sensitivity factor of changing color between black and white.
     */
    fun applyThreshold(threshold: Int) {
        // The loop variables shadow the height and width properties. Each range is still evaluated
        // with the property, because the loop variable is not yet in scope there.
        for (height in 0 until height) {
            for (width in 0 until width) {
                val color = pixels[height][width]

                // With alpha 255 and threshold 128, the pixel turns BLACK when red + green + blue is
                // below 384. With alpha 0 it is always WHITE.
                if ((color.alpha.toDouble() / 255 * threshold) * 3 > color.red + color.green + color.blue) {
                    pixels[height][width] = ArgbColor.BLACK
                }
                else {
                    pixels[height][width] = ArgbColor.WHITE
                }
            }
        }
    }

    /**
     * All resolution changes have to be done before calling this method!
     *
     * @return: Returns a byte array with every row packed into bytes of 8 pixels.
     * The leftmost pixel of a group is the most significant bit; a set bit is a black pixel.
     * Pixels past the right edge of the image are left unset.
     */
    fun toPackedBytes(): ByteArray {
        // Packed pixels of all rows.
        val blackList = mutableListOf<Byte>()

        // For each line...
        for(i in 0 until height) {
            // For each group of 8 pixels inside a line...
            for(startingPoint in 0 until  width step 8) {
                var byte = 0
                var index = 7
                // index runs from 7 down to 0 while the factor rises, so offset 0 gets 128 and
                // offset 7 gets 1.
                val factorArray  = arrayOf(1, 2, 4, 8, 16, 32, 64, 128)

                // Go through the group from its last pixel to its first one.
                for(f in factorArray) {
                    // A row of width 10 yields 2 bytes, the second holding only its two top bits.
                    if ((startingPoint + index) <= (width - 1)) {
                        // Only pixels with alpha 255 and red, green and blue all 0 set a bit. Any
                        // other colour stays unset.
                        val pixel = pixels[i][startingPoint + index]

                        // If the pixel is black.
                        if (pixel.alpha == 255 && pixel.red == 0 && pixel.green == 0 && pixel.blue == 0) {
                            byte = byte.or(f)
                        }
                    }

                    index--
                }

                // Groups with the top bit set become negative Bytes, but the bit pattern is kept.
                blackList.add(byte.toByte())
            }
        }

        return blackList.toByteArray()
    }

    /**
     * Floyd-Steinberg diffusion of one row, right to left.
     *
     * @return Error matrix.
     */
    private fun diffuseRow(errors: Array<IntArray>, height: Int): Array<IntArray> {
        // This mirrors the left-to-right pass: 7/16 goes to the left neighbour, 1/16 below-left,
        // 5/16 below and 3/16 below-right.
        val maxBrightness = 255
        val threshold = maxBrightness
        val matrixWeight = 16

        // Process the row- right to left.
        for (width in (0 until width).reversed()) {
            val color = pixels[height][width]
            val brightness = color.brightness()
            // Darkness adds to the error inherited from neighbours. The pixel turns black once the
            // sum reaches 255.
            errors[height][width] += 255 - brightness

            // If error reaches the threshold- set black pixel.
            if (errors[height][width] >= threshold) {
                pixels[height][width] = ArgbColor.BLACK

                // Keep the remaining error.
                errors[height][width] -= 255
            }
            // Else- set white pixel.
            else {
                pixels[height][width] = ArgbColor.WHITE
            }

            // The matrix weight controls how the error diffusion works for the next pixel.
            errors[height][width] /= matrixWeight

            // Spread the error.
            if (width > 0) {
                // The cell now holds the truncated sixteenth, so an error of 100 becomes 6 and 42
                // goes to the next pixel.
                errors[height][width - 1] += errors[height][width] * 7

                if (height < this.height - 1) {
                    errors[height + 1][width - 1] +=
                        errors[height][width] * 1
                }
            }

            if (height < this.height - 1) {
                if (width < this.width - 1) {
                    errors[height+1][width+1] += errors[height][width] * 3
                }

                errors[height+1][width] += errors[height][width] * 5
            }
        }

        return errors
    }

    fun ditherFloydSteinberg() {
        // There is one error cell per pixel, starting at zero. Diffusion only reaches cells not
        // yet visited, in the same row or the row below.
        val errors = Array(height) { IntArray(width) }

        for(height in 0 until height) {
            // This is a serpentine scan: even rows run left to right, and odd rows run right to
            // left through diffuseRow.
            val processLeft = (height and 1) == 0

            if (processLeft) {
                for(width in 0 until width) {
                    val color = pixels[height][width]
                    val brightness = color.brightness()
                    errors[height][width] += 255 - brightness

                    // If the error reaches the threshold- set black pixel.
                    if (errors[height][width] >= 255) {
                        pixels[height][width] = ArgbColor.BLACK

                        // Keep the remaining error.
                        errors[height][width] -= 255
                    }
                    // Set white pixel.
                    else {
                        pixels[height][width] = ArgbColor.WHITE
                    }

                    val weight = 16
                    // The error is truncated once, so an error of 100 gives 6 and spreads 42, 30,
                    // 18 and 6. Only 96 of the 100 is passed on.
                    val error = errors[height][width] / weight

                    // Explode the error into surrounding pixels.
                    // The matrix weight controls how the error diffusion works for the next pixel.

                    // 7 / 16
                    if (width < this.width - 1) {
                        errors[height][width+1] += error * 7
                    }

                    if (height < this.height - 1) {
                        // 5 / 16
                        errors[height + 1][width] += error * 5

                        // 3 / 16
                        if (width > 0) {
                            errors[height + 1][width - 1] += error * 3
                        }

                        // 1 / 16
                        if (width < this.width - 1) {
                            errors[height + 1][width + 1] += error * 1
                        }
                    }
                }
            } else {
                // Helper function for performing above actions right to left.
                diffuseRow(errors, height)
            }
        }
    }
}
