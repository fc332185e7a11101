/*
 * Commander returned for EscPosMobile. Each PrinterCommander operation delegates to a
 * command-writer helper that appends to the shared chunk list.
 */
package printer.command;

class EscPosCommander extends BaseCommander
{
    /**
     * Passed to the mobile raster writer with every image; reset sets it back to false.
     */
    private boolean useAlternateMode = false;

    @Override
    public void addBuzzer(PrinterNumber channel, int repeat, int driveTime, int delayTime)
    {
        HeatCommands.writeNoOp(this.commandChunks, channel, repeat, driveTime, delayTime);
    }

    @Override
    public void addFormFeed()
    {
        FeedCommands.writeReset(this.commandChunks);
    }

    @Override
    public void addCut(CutType cutType)
    {
        CutCommands.writeCutFeedSpacing(this.commandChunks, cutType);
    }

    @Override
    public void addRawChunk(byte[] command)
    {
        ByteListUtil.addIfNotNull(this.commandChunks, command);
    }

    @Override
    public void reset()
    {
        // Appends a zero-length chunk rather than clearing the list, so earlier commands remain
        // and getBytes gains no bytes.
        PulseCommands.addEmptyChunk(this.commandChunks);
        this.useAlternateMode = false;
    }

    @Override
    protected void appendImage(DitheredBitmap bitmap, int beforeFeed, boolean toggleMode, boolean isPartialCut)
    {
        RasterCommands.writeMobileRaster(this.commandChunks, bitmap, beforeFeed, toggleMode, isPartialCut, this.useAlternateMode);
    }
}
