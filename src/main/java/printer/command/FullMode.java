/*
 * Appends printer commands to the inherited commandChunks list by forwarding each request to a
 * static writer, and keeps no state of its own. Images go through writeFull with every flag passed
 * along, and a form feed adds nothing because writeNoOp has an empty body.
 */
package printer.command;

class FullMode extends BaseCommander {

    @Override
    public void addBuzzer(PrinterNumber channel, int repeat, int driveTime, int delayTime) {
        HeatCommands.writeBuzzerAlt(commandChunks, channel, repeat, driveTime, delayTime);
    }

    @Override
    public void addFormFeed() {
        FeedCommands.writeNoOp(commandChunks);
    }

    @Override
    public void addCut(CutType cut) {
        CutCommands.writeFeedCut(commandChunks, cut);
    }

    @Override
    public void addRawChunk(byte[] bytes) {
        ByteListUtil.addIfNotNull(commandChunks, bytes);
    }

    @Override
    public void reset() {
        PulseCommands.addPaddingChunk(commandChunks);
    }

    @Override
    protected void appendImage(DitheredBitmap ditheredBitmap, int beforeFeed, boolean cutLevel, boolean afterFeed) {
        RasterCommands.writeFull(commandChunks, ditheredBitmap, beforeFeed, cutLevel, afterFeed);
    }
}
