/*
 * Appends printer commands to commandChunks through static writers and keeps no state of its own.
 * It ignores raw chunks, ends reset with a terminator chunk, and sends images to writeAlternate,
 * which receives no cutLevel, so that flag has no effect here.
 */
package printer.command;

class AlternateMode extends BaseCommander {

    @Override
    public void addBuzzer(PrinterNumber channel, int repeat, int driveTime, int delayTime) {
        HeatCommands.writeBuzzerAlt(commandChunks, channel, repeat, driveTime, delayTime);
    }

    @Override
    public void addFormFeed() {
        // Appends one empty chunk, whereas the modes that use writeNoOp add nothing for a form
        // feed.
        FeedCommands.writeEmptyFeed(commandChunks);
    }

    @Override
    public void addCut(CutType cut) {
        CutCommands.writeCutWithMap(commandChunks, cut);
    }

    @Override
    public void addRawChunk(byte[] bytes) {
        // Nothing
    }

    @Override
    public void reset() {
        PulseCommands.addTerminatorChunk(commandChunks);
    }

    @Override
    protected void appendImage(DitheredBitmap ditheredBitmap, int beforeFeed, boolean cutLevel, boolean afterFeed) {
        RasterCommands.writeAlternate(commandChunks, ditheredBitmap, beforeFeed, afterFeed);
    }

}
