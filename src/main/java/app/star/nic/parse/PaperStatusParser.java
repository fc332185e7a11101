/*
 * Decodes a one-byte status reply whose byte must have BIT_1 clear and BIT_16 set; any other byte
 * gives Failure. The remaining flags fill the paper separator, near-empty, empty, jam and drawer
 * signal fields of a new GalsaRioStatus, which replaces status. Success always covers just the
 * first byte.
 */
package app.star.nic.parse;

import android.util.Range;

import app.port.command.CashDrawerCommands;
import app.util.BitFlags;
import galsario.util.PrinterUtilsKt;

import com.starmicronics.stario10.GalsaRioStatus;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class PaperStatusParser implements StatusParser {

    /**
     * Header from the CashDrawerCommands pulse sequence, returned by getHeader.
     */
    public final List<Byte> pattern;

    /**
     * Last decoded status; Incomplete or Failure leave it unchanged.
     */
    public GalsaRioStatus status;

    public PaperStatusParser() {
        this.pattern = CollectionsKt.toList(CashDrawerCommands.codes.getPulseSequence());
    }

    @Override
    public List<Byte> getHeader() {
        return pattern;
    }

    @Override
    public ParseResult parse(List<Byte> data, int length) {
        // Only an empty buffer is Incomplete; any first byte is decided at once.
        if (length == 0) {
            return new ParseResult(ParseState.Incomplete, null, 2);
        }
        byte sysByte = data.get(0).byteValue();
        boolean isValidSignature = !new BitFlags(PrinterUtilsKt.toUnsigned(sysByte)).contains(BitFlags.BIT_1) && new BitFlags(PrinterUtilsKt.toUnsigned(sysByte)).contains(BitFlags.BIT_16);
        if (!isValidSignature) {
            return new ParseResult(ParseState.Failure, null, 2);
        }
        byte byte0 = data.get(0).byteValue();
        GalsaRioStatus newStatus = new GalsaRioStatus();
        boolean isPaperSeparatorError = new BitFlags(PrinterUtilsKt.toUnsigned(byte0)).contains(BitFlags.BIT_2);
        // Near-empty is raised by either BIT_4 or BIT_32.
        boolean isPaperNearEmpty = new BitFlags(PrinterUtilsKt.toUnsigned(byte0)).contains(BitFlags.BIT_4) || new BitFlags(PrinterUtilsKt.toUnsigned(byte0)).contains(BitFlags.BIT_32);
        boolean isPaperEmpty = new BitFlags(PrinterUtilsKt.toUnsigned(byte0)).contains(BitFlags.BIT_8);
        boolean isPaperJamError = new BitFlags(PrinterUtilsKt.toUnsigned(byte0)).contains(BitFlags.BIT_64);
        boolean isDrawerOpenCloseSig = new BitFlags(PrinterUtilsKt.toUnsigned(byte0)).contains(BitFlags.BIT_128);
        newStatus.getDetail$stario10_release().setPaperSeparatorError$stario10_release(isPaperSeparatorError);
        newStatus.setPaperNearEmpty(isPaperNearEmpty);
        newStatus.setPaperEmpty(isPaperEmpty);
        newStatus.getDetail$stario10_release().setPaperJamError$stario10_release(isPaperJamError);
        newStatus.setDrawerOpenCloseSignal(isDrawerOpenCloseSig);
        // Near-empty and the drawer signal do not count as errors; only separator error, empty and
        // jam do.
        newStatus.setHasError(isPaperSeparatorError || isPaperEmpty || isPaperJamError);
        status = newStatus;
        // Range (0, 1) consumes only the status byte, whatever follows it.
        return new ParseResult(ParseState.Success, new Range<Integer>(Integer.valueOf(0), Integer.valueOf(1)));
    }
}
