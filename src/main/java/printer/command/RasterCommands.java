/*
 * Turns a DitheredBitmap into printer command byte arrays appended to the caller's list, with one
 * entry point per emulation. The ESC/POS paths send either one GS v 0 block or ESC * bands,
 * StarPRNT sends one ESC GS S block, and the remaining Star entry points all share the Star
 * raster-mode sequence. Every path packs dots through bytesPerLine and packLine, so a line is
 * always (height + 7) / 8 bytes with its first dot in the high bit. Requested feed lines go in as
 * a separate array ahead of the image.
 */
package printer.command;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

// Raster image commands per emulation. A bitmap line is bitmap.getHeight() dots wide and there are
// bitmap.getWidth() lines; bitmap.isBlack(dot, line) is true for a black dot.
class RasterCommands {

    // ESC/POS: GS v 0, the whole image in one block.
    static void writeRaster(List<byte[]> dest, DitheredBitmap bitmap, int beforeFeed, boolean toggleMode, boolean afterFeed) {
        writeFeedLines(dest, beforeFeed);
        int bytesPerLine = bytesPerLine(bitmap);
        // The header is m = 0, then the width in bytes, then the line count, each low byte first;
        // a bitmap 576 dots high with 300 lines gives 72, 0, 44, 1.
        dest.add(imageBlock(bitmap, 0x1d, 0x76, 0x30, 0x00, bytesPerLine, bytesPerLine >> 8, bitmap.getWidth(), bitmap.getWidth() >> 8));
    }

    // ESC/POS: ESC * 33 (24-dot double density) in bands of 24 lines.
    static void writeAlternateRaster(List<byte[]> dest, DitheredBitmap bitmap, int beforeFeed, boolean toggleMode, boolean afterFeed) {
        writeFeedLines(dest, beforeFeed);
        int dots = bitmap.getHeight();
        // ESC 3 24 sets the line spacing to 24, the band height, so that each band's closing LF
        // advances exactly one band.
        dest.add(new byte[]{0x1b, 0x33, 24});
        for (int band = 0; band < bitmap.getWidth(); band += 24) {
            // The chunk holds five header bytes, three bytes per dot column and a closing LF; in a
            // last band of fewer than 24 lines, the missing lines stay zero bits.
            byte[] chunk = new byte[5 + dots * 3 + 1];
            chunk[0] = 0x1b;
            chunk[1] = 0x2a;
            chunk[2] = 33;
            chunk[3] = (byte) dots;
            chunk[4] = (byte) (dots >> 8);
            for (int dot = 0; dot < dots; dot++) {
                for (int bandLine = 0; bandLine < 24 && band + bandLine < bitmap.getWidth(); bandLine++) {
                    if (bitmap.isBlack(dot, band + bandLine)) {
                        // The top line of the band goes in the high bit of the column's first
                        // byte; bandLine 10 lands in byte 1 as 0x80 >> 2 = 0x20.
                        chunk[5 + dot * 3 + bandLine / 8] |= (byte) (0x80 >> (bandLine % 8));
                    }
                }
            }
            chunk[chunk.length - 1] = 0x0a;
            dest.add(chunk);
        }
        // ESC 2 restores the default line spacing after the last band.
        dest.add(new byte[]{0x1b, 0x32});
    }

    /**
     * Chooses the banded ESC * output when alternate is set, and the single GS v 0 block
     * otherwise.
     */
    static void writeMobileRaster(List<byte[]> dest, DitheredBitmap bitmap, int beforeFeed, boolean toggleMode, boolean afterFeed, boolean alternate) {
        if (alternate) {
            writeAlternateRaster(dest, bitmap, beforeFeed, toggleMode, afterFeed);
        } else {
            writeRaster(dest, bitmap, beforeFeed, toggleMode, afterFeed);
        }
    }

    // Star Graphic
    static void writeAlternate(List<byte[]> dest, DitheredBitmap bitmap, int beforeFeed, boolean afterFeed) {
        writeStarRaster(dest, bitmap, beforeFeed);
    }

    // StarPRNT: ESC GS S, the whole image in one block.
    static void writeToggleStart(List<byte[]> dest, DitheredBitmap bitmap, int beforeFeed, boolean cutLevel, boolean afterFeed) {
        writeFeedLines(dest, beforeFeed);
        // Passes 0 because the feed lines were already written just above and must not be written
        // twice.
        writeToggled(dest, bitmap, 0, cutLevel, afterFeed);
    }

    static void writeToggled(List<byte[]> dest, DitheredBitmap bitmap, int beforeFeed, boolean cutLevel, boolean afterFeed) {
        writeFeedLines(dest, beforeFeed);
        int bytesPerLine = bytesPerLine(bitmap);
        // The header is ESC GS S, a fixed 0x01, the width in bytes and the line count (each low
        // byte first), then a fixed 0x00 before the packed lines.
        dest.add(imageBlock(bitmap, 0x1b, 0x1d, 0x53, 0x01, bytesPerLine, bytesPerLine >> 8, bitmap.getWidth(), bitmap.getWidth() >> 8, 0x00));
    }

    static void writeAltToggleStart(List<byte[]> dest, DitheredBitmap bitmap, int beforeFeed, boolean cutLevel, boolean afterFeed) {
        writeStarRaster(dest, bitmap, beforeFeed);
    }

    // Star Line
    static void writeFull(List<byte[]> dest, DitheredBitmap bitmap, int beforeFeed, boolean cutLevel, boolean afterFeed) {
        writeStarRaster(dest, bitmap, beforeFeed);
    }

    // Star dot impact
    static void writeStandard(List<byte[]> dest, DitheredBitmap bitmap, int beforeFeed, boolean cutLevel, boolean afterFeed) {
        writeStarRaster(dest, bitmap, beforeFeed);
    }

    // Star raster mode: initialize, continuous page, enter, one "b n1 n2" transfer per line, quit.
    private static void writeStarRaster(List<byte[]> dest, DitheredBitmap bitmap, int beforeFeed) {
        dest.add(new byte[]{0x1b, 0x2a, 0x72, 0x52, 0x1b, 0x2a, 0x72, 0x50, 0x30, 0x00, 0x1b, 0x2a, 0x72, 0x41});
        // Here the feed is a raster move command rather than line feeds, and 0 or a negative value
        // sends nothing.
        if (beforeFeed > 0) {
            byte[] digits = Integer.toString(beforeFeed).getBytes();
            // The command is ESC * r Y, the ASCII decimal digits of beforeFeed, then a NUL left by
            // the array's zero default; beforeFeed 12 gives 1B 2A 72 59 31 32 00.
            byte[] move = new byte[4 + digits.length + 1];
            move[0] = 0x1b;
            move[1] = 0x2a;
            move[2] = 0x72;
            move[3] = 0x59;
            System.arraycopy(digits, 0, move, 4, digits.length);
            dest.add(move);
        }
        int bytesPerLine = bytesPerLine(bitmap);
        for (int line = 0; line < bitmap.getWidth(); line++) {
            byte[] chunk = new byte[3 + bytesPerLine];
            chunk[0] = 0x62;
            // n1 n2 is the byte count of one line, low byte first, and is the same for every line
            // because packLine always pads to bytesPerLine.
            chunk[1] = (byte) bytesPerLine;
            chunk[2] = (byte) (bytesPerLine >> 8);
            System.arraycopy(packLine(bitmap, line, bytesPerLine), 0, chunk, 3, bytesPerLine);
            dest.add(chunk);
        }
        // ESC * r B closes raster mode and must follow the last line.
        dest.add(new byte[]{0x1b, 0x2a, 0x72, 0x42});
    }

    // Blank lines as line feeds before the image.
    private static void writeFeedLines(List<byte[]> dest, int lines) {
        if (lines > 0) {
            // Writes one LF byte per blank line, all in a single array.
            byte[] feed = new byte[lines];
            Arrays.fill(feed, (byte) 0x0a);
            dest.add(feed);
        }
    }

    // The header bytes (each taken as its low 8 bits), then every line packed, in one block.
    private static byte[] imageBlock(DitheredBitmap bitmap, int... header) {
        int bytesPerLine = bytesPerLine(bitmap);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int value : header) {
            out.write(value);
        }
        for (int line = 0; line < bitmap.getWidth(); line++) {
            byte[] row = packLine(bitmap, line, bytesPerLine);
            out.write(row, 0, row.length);
        }
        return out.toByteArray();
    }

    private static int bytesPerLine(DitheredBitmap bitmap) {
        // Rounds up to whole bytes: 100 dots give 13 bytes, the last holding 4 dots and 4 zero
        // padding bits.
        return (bitmap.getHeight() + 7) / 8;
    }

    // One line, 8 dots a byte, leftmost dot in the high bit; the padding dots read white.
    private static byte[] packLine(DitheredBitmap bitmap, int line, int bytesPerLine) {
        byte[] row = new byte[bytesPerLine];
        for (int dot = 0; dot < bitmap.getHeight(); dot++) {
            if (bitmap.isBlack(dot, line)) {
                // For example, dot 9 sets bit 0x80 >> 1 = 0x40 of byte 1.
                row[dot / 8] |= (byte) (0x80 >> (dot % 8));
            }
        }
        return row;
    }
}
