package printer.command;

class AlternateMode extends BaseCommander {

    @Override
    public void addPrintArea(PrinterNumber printArea, int heatTime, int heatDensity, int heatInterval) {
        HeatCommands.writeHeatSettingsAlt(commandChunks, printArea, heatTime, heatDensity, heatInterval);
    }

    @Override
    public void addFormFeed() {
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
