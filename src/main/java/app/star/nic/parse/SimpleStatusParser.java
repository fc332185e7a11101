/*
 * Decodes a one-byte status reply whose byte must have both BIT_16 and BIT_32 set; otherwise the
 * result is Failure. BIT_1 marks paper empty and BIT_2 marks cover open, either one sets hasError,
 * and the new status replaces the stored one.
 */
package app.star.nic.parse;

import android.util.Range;

import app.port.command.CounterCommands;
import app.util.BitFlags;
import galsario.util.PrinterUtilsKt;

import com.starmicronics.stario10.GalsaRioStatus;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class SimpleStatusParser implements StatusParser {

    /**
     * Header from the CounterCommands sequence B, returned by getHeader.
     */
    public final List<Byte> pattern;

    /**
     * Last decoded status; Incomplete or Failure leave it unchanged.
     */
    public GalsaRioStatus status;

    public SimpleStatusParser() {
        this.pattern = CollectionsKt.toList(CounterCommands.codes.getSequenceB());
    }

    @Override
    public List<Byte> getHeader() {
        return pattern;
    }

    @Override
    public ParseResult parse(List<Byte> data, int length) {
        // Only an empty buffer is Incomplete.
        if (length == 0) {
            return new ParseResult(ParseState.Incomplete, null, 2);
        }
        byte sysByte = data.get(0).byteValue();
        boolean isValidSignature = new BitFlags(PrinterUtilsKt.toUnsigned(sysByte)).contains(BitFlags.BIT_16) && new BitFlags(PrinterUtilsKt.toUnsigned(sysByte)).contains(BitFlags.BIT_32);
        if (!isValidSignature) {
            return new ParseResult(ParseState.Failure, null, 2);
        }
        byte byte0 = data.get(0).byteValue();
        GalsaRioStatus newStatus = new GalsaRioStatus();
        boolean isPaperEmpty = new BitFlags(PrinterUtilsKt.toUnsigned(byte0)).contains(BitFlags.BIT_1);
        boolean isCoverOpen = new BitFlags(PrinterUtilsKt.toUnsigned(byte0)).contains(BitFlags.BIT_2);
        newStatus.setPaperEmpty(isPaperEmpty);
        newStatus.setCoverOpen(isCoverOpen);
        newStatus.setHasError(isPaperEmpty || isCoverOpen);
        status = newStatus;
        // Range (0, 1): only the status byte is consumed.
        return new ParseResult(ParseState.Success, new Range<Integer>(Integer.valueOf(0), Integer.valueOf(1)));
    }
}
