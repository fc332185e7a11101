/*
 * Checks the bytes that CommandFactory's commanders produce for one small image, for each printer
 * model. Each case builds a commander for a model, adds the 16 x 2 image and usually a partial
 * cut, and compares getBytes either as a whole array or by its start and end. Models that share a
 * command set are checked against the same expected bytes. Models whose cut gives no bytes are
 * checked for the image part alone. One case rotates an all-black image to show that the line
 * count and the dots per line swap.
 */
package printer.command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// A 16 x 2 image: left half black, right half white, printed with a partial cut.
@RunWith(RobolectricTestRunner.class)
public class CommanderImageTest {

    /**
     * eraseColor makes every pixel white first, so only columns 0 to 7 of both rows are black.
     * Each row thus packs into the two bytes 0xff and 0x00 seen in the expected arrays.
     */
    private static Bitmap image() {
        Bitmap bitmap = Bitmap.createBitmap(16, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int x = 0; x < 8; x++) {
            bitmap.setPixel(x, 0, Color.BLACK);
            bitmap.setPixel(x, 1, Color.BLACK);
        }
        return bitmap;
    }

    private static byte[] print(CommandFactory.PrinterModel model) {
        PrinterCommander commander = CommandFactory.createCommander(model);
        commander.addImage(image(), false, 16, true, PrinterCommander.ImageRotation.Normal);
        commander.addCut(PrinterCommander.CutType.PartialCut);
        return commander.getBytes();
    }

    private static void assertStartsWith(byte[] expected, byte[] actual) {
        // Arrays.copyOf pads a shorter output with zeros, so too little output fails as a mismatch
        // rather than an exception.
        assertArrayEquals(expected, Arrays.copyOf(actual, expected.length));
    }

    private static void assertEndsWith(byte[] expected, byte[] actual) {
        // If the output is shorter than expected, the start index is negative and copyOfRange
        // throws instead of failing the assertion.
        assertArrayEquals(expected, Arrays.copyOfRange(actual, actual.length - expected.length, actual.length));
    }

    private static final byte[] STAR_RASTER = {
            0x1b, 0x2a, 0x72, 0x52, 0x1b, 0x2a, 0x72, 0x50, 0x30, 0x00, 0x1b, 0x2a, 0x72, 0x41,
            0x62, 2, 0, (byte) 0xff, 0x00, 0x62, 2, 0, (byte) 0xff, 0x00, 0x1b, 0x2a, 0x72, 0x42};

    @Test public void starPrntUsesEscGsSThenFeedCut() {
        byte[] out = print(CommandFactory.PrinterModel.StarPRNT);
        // The two rows of 0xff 0x00 are followed by the line feed and cut bytes that the raster
        // models below also end with.
        assertArrayEquals(new byte[]{0x1b, 0x1d, 0x53, 1, 2, 0, 2, 0, 0, (byte) 0xff, 0, (byte) 0xff, 0,
                0x0a, 0x1b, 0x64, 0x31}, out);
        assertArrayEquals(out, print(CommandFactory.PrinterModel.None));
    }

    @Test public void starRasterModels() {
        for (CommandFactory.PrinterModel model : new CommandFactory.PrinterModel[]{
                CommandFactory.PrinterModel.StarPRNTL, CommandFactory.PrinterModel.StarLine,
                CommandFactory.PrinterModel.StarDotImpact}) {
            byte[] out = print(model);
            assertStartsWith(STAR_RASTER, out);
            assertEndsWith(new byte[]{0x0a, 0x1b, 0x64, 0x31}, out);
        }
        // Star Graphic's cut bytes are hidden (empty), so only the raster remains.
        assertArrayEquals(STAR_RASTER, print(CommandFactory.PrinterModel.StarGraphic));
    }

    @Test public void starPrntLWritesTheImageAfterTheFirstWithEscGsS() {
        PrinterCommander commander = CommandFactory.createCommander(CommandFactory.PrinterModel.StarPRNTL);
        commander.addImage(image(), false, 16, true, PrinterCommander.ImageRotation.Normal);
        commander.addImage(image(), false, 16, true, PrinterCommander.ImageRotation.Normal);
        byte[] out = commander.getBytes();
        // Only the first image gets the STAR_RASTER form. The second follows directly in the form
        // StarPRNT uses, and nothing comes after it because no cut was added.
        assertStartsWith(STAR_RASTER, out);
        assertArrayEquals(new byte[]{0x1b, 0x1d, 0x53, 1, 2, 0, 2, 0, 0, (byte) 0xff, 0, (byte) 0xff, 0},
                Arrays.copyOfRange(out, STAR_RASTER.length, out.length));
    }

    @Test public void escPosUsesGsV0ThenGsVCut() {
        // The header gives two bytes per line and two lines, and then each row follows as 0xff
        // 0x00, as in the Star models.
        byte[] raster = {0x1d, 0x76, 0x30, 0, 2, 0, 2, 0, (byte) 0xff, 0, (byte) 0xff, 0};
        byte[] out = print(CommandFactory.PrinterModel.EscPos);
        assertStartsWith(raster, out);
        assertEndsWith(new byte[]{0x0a, 0x1d, 0x56, 0x31, 0}, out);
        // EscPosMobile's cut bytes are hidden (empty).
        assertArrayEquals(raster, print(CommandFactory.PrinterModel.EscPosMobile));
    }

    @Test public void rotatedImageSwapsLinesAndDots() {
        Bitmap bitmap = Bitmap.createBitmap(16, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        PrinterCommander commander = CommandFactory.createCommander(CommandFactory.PrinterModel.EscPos);
        commander.addImage(bitmap, false, 2, false, PrinterCommander.ImageRotation.Right90);
        byte[] out = commander.getBytes();
        // 2 dots a line (one byte), 16 lines
        assertStartsWith(new byte[]{0x1d, 0x76, 0x30, 0, 1, 0, 16, 0, (byte) 0xc0}, out);
        // No cut was added, so the output is just the 8-byte header followed by 16 one-byte lines.
        assertEquals(8 + 16, out.length);
        // Each line holds its two black dots in the top bits of one byte. The low six bits stay 0
        // because a line is only 2 dots wide.
        assertTrue(out[out.length - 1] == (byte) 0xc0);
    }
}
