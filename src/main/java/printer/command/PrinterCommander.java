/*
 * Contract for building a printer job as bytes. Callers add raw data, buzzer, feed, image and cut
 * commands in print order, then read the accumulated result with getBytes. The nested enums select
 * the buzzer channel, image rotation and cut style.
 */
package printer.command;

import android.graphics.Bitmap;

public interface PrinterCommander
{
    enum PrinterNumber
    {
        No1,

        No2;
    }

    enum ImageRotation
    {
        Normal,

        Right90,

        Left90,

        Rotate180;
    }

    enum CutType
    {
        FullCut,

        PartialCut,

        FullCutWithFeed,

        PartialCutWithFeed;
    }

    byte[] getBytes();

    void addRaw(byte[] command);

    void addBuzzer(PrinterNumber channel, int repeat, int driveTime, int delayTime);

    void addFormFeed();

    void addImage(Bitmap source, boolean dither, int width, boolean keepAspectRatio, ImageRotation imageRotation);

    void addCut(CutType cutType);

    void addRawChunk(byte[] command);

    void reset();
}
