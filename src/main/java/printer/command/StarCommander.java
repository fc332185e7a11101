/*
 * Each operation delegates to a writer helper that appends to the shared chunk list. Images choose
 * between two raster formats.
 */
package printer.command;

// Commander for the EscPos model
class StarCommander extends BaseCommander
{
    /**
     * Makes appendImage use writeAlternateRaster instead of writeRaster; reset returns it to
     * false, the standard raster path.
     */
    private boolean useAlternateMode = false;

    @Override
    public void addBuzzer(PrinterNumber channel, int repeat, int driveTime, int delayTime)
    {
        HeatCommands.writeBuzzer(this.commandChunks, channel, repeat, driveTime, delayTime);
    }

    @Override
    public void addFormFeed()
    {
        FeedCommands.writeReset(this.commandChunks);
    }

    @Override
    protected void appendImage(DitheredBitmap bitmap, int beforeFeed, boolean toggleMode, boolean isPartialCut)
    {
        if (!this.useAlternateMode)
        {
            RasterCommands.writeRaster(this.commandChunks, bitmap, beforeFeed, toggleMode, isPartialCut);
        }
        else
        {
            RasterCommands.writeAlternateRaster(this.commandChunks, bitmap, beforeFeed, toggleMode, isPartialCut);
        }
    }

    @Override
    public void addCut(CutType cutType)
    {
        CutCommands.writeCut(this.commandChunks, cutType);
    }

    @Override
    public void addRawChunk(byte[] command)
    {
        ByteListUtil.addIfNotNull(this.commandChunks, command);
    }

    @Override
    public void reset()
    {
        // Appends three zero-length chunks instead of clearing, so queued commands stay and no
        // bytes are added.
        PulseCommands.addThreeEmptyChunks(this.commandChunks);
        this.useAlternateMode = false;
    }
}
