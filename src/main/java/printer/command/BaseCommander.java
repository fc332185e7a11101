/*
 * Base for printer commanders. Each add method appends one byte array to a list shared with
 * subclasses, and getBytes joins the list in insertion order. Subclasses write into commandChunks
 * directly and supply appendImage, which addImage calls after building a DitheredBitmap from the
 * source.
 */
package printer.command;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

abstract class BaseCommander implements PrinterCommander
{
    List<byte[]> commandChunks = new ArrayList<byte[]>();

    @Override
    public byte[] getBytes()
    {
        return ByteListUtil.concatenate(commandChunks);
    }

    @Override
    public void addRaw(byte[] command)
    {
        ByteListUtil.addIfNotNull(this.commandChunks, command);
    }

    @Override
    public void addImage(Bitmap source, boolean dither, int width, boolean keepAspectRatio, ImageRotation imageRotation)
    {
        DitheredBitmap bitmap = new DitheredBitmap(source, dither, width, keepAspectRatio, imageRotation);
        // Images added here always get a leading feed of 0, toggle mode off and the partial-cut
        // flag set.
        this.appendImage(bitmap, 0, false, true);
    }

    protected abstract void appendImage(DitheredBitmap bitmap, int beforeFeed, boolean toggleMode, boolean isPartialCut);
}
