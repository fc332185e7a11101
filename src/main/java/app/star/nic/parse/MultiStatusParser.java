/*
 * Reads the reply to four status queries, one byte per query. getHeader builds the request from a
 * cursor sequence followed by one parameter sequence for each status type from 1 to 4. parse
 * decodes reply bytes 0 to 3 in that same order. Each byte must pass ByteMatcher, and its flags
 * are merged into one GalsaRioStatus that stays in status across calls, so fields no later call
 * reaches keep their earlier values.
 */
package app.star.nic.parse;

import android.util.Range;

import app.util.BitFlags;
import app.port.command.CursorCommands;
import app.port.command.ParamCommands;
import galsario.util.PrinterUtilsKt;

import com.starmicronics.stario10.GalsaRioStatus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * <p>
 * The Class MultiStatusParser.
 * </p>
 */
public final class MultiStatusParser implements StatusParser {
    /** The matcher. */
    public static final ByteMatcher matcher = new ByteMatcher();

    /** The status types. */
    public static final List<Byte> statusTypes = CollectionsKt
            .listOf((byte) 1, (byte) 2, (byte) 3, (byte) 4);
    /** The status. */
    public GalsaRioStatus status;

    /**
     * Gets the header.
     *
     * @return the header
     */
    @Override
    public List<Byte> getHeader() {
        // The order of statusTypes sets both the order of queries here and the order of reply
        // bytes in parse, so the two stay aligned.
        final List<Byte> list = new ArrayList<>();

        list.addAll(CollectionsKt.toList(CursorCommands.codes.getSequenceA()));
        Iterator<Byte> types = statusTypes.iterator();

        while (types.hasNext()) {
            byte type = types.next().byteValue();
            list.addAll(CollectionsKt.toList(ParamCommands.codes.getSequenceWithByte(type)));
        }

        return list;
    }

    /**
     * Parses binary data from printers.
     *
     * @param data   The original data, the result may use part of it.
     * @param size The size of processing data. Data after index size are not
     *             considered.
     * @return the parse result
     */
    @Override
    public ParseResult parse(List<Byte> data, int size) {
        if (size == 0) {
            return new ParseResult(ParseState.Incomplete, null, 2);
        } else {
            int i = 0;
            Iterator<Byte> types = statusTypes.iterator();

            while (types.hasNext()) {
                byte code = types.next().byteValue();
                // For example, size 2 applies types 1 and 2 to status and then returns Incomplete
                // at i = 2, with the partial update already stored.
                if (size - 1 < i) {
                    return new ParseResult(ParseState.Incomplete, null, 2);
                }

                // A bad byte fails the whole parse at that index, after earlier types have already
                // been written.
                if (!matcher.matches(data.get(i))) {
                    return new ParseResult(ParseState.Failure, null, 2);
                }

                // An existing status object is updated in place rather than replaced.
                GalsaRioStatus status = this.status;
                if (status == null) {
                    status = new GalsaRioStatus();
                }

                byte current = data.get(i).byteValue();
                if(code==1){
                    status.setDrawerOpenCloseSignal(new BitFlags(PrinterUtilsKt.toUnsigned(current)).contains(BitFlags.BIT_4));
                    status.setHasError(new BitFlags(PrinterUtilsKt.toUnsigned(current)).contains(BitFlags.BIT_8));
                }else if(code==2){
                    status.setCoverOpen(new BitFlags(PrinterUtilsKt.toUnsigned(current)).contains(BitFlags.BIT_4));
                    // Type 3 sets unrecoverableError again from its own byte, so its value
                    // replaces the one set here whenever both bytes are read.
                    status.getDetail$stario10_release().setUnrecoverableError$stario10_release(new BitFlags(PrinterUtilsKt.toUnsigned(current)).contains(BitFlags.BIT_64));
                }else if (code==3){
                    status.getDetail$stario10_release().setPaperSeparatorError$stario10_release(new BitFlags(PrinterUtilsKt.toUnsigned(current)).contains(BitFlags.BIT_4));
                    status.getDetail$stario10_release().setCutterError$stario10_release(new BitFlags(PrinterUtilsKt.toUnsigned(current)).contains(BitFlags.BIT_8));
                    status.getDetail$stario10_release().setUnrecoverableError$stario10_release(new BitFlags(PrinterUtilsKt.toUnsigned(current)).contains(BitFlags.BIT_32));
                } else {
                    if (code == 4) {
                        status.setPaperNearEmpty(new BitFlags(PrinterUtilsKt.toUnsigned(current)).contains(BitFlags.BIT_8));
                        status.setPaperEmpty(new BitFlags(PrinterUtilsKt.toUnsigned(current)).contains(BitFlags.BIT_64));
                    }
                }
                this.status = status;
                i++;
            }
            // On success the range always spans the four reply bytes from index 0; anything after
            // index 3 is left to the caller.
            return new ParseResult(ParseState.Success, new Range<>(0, statusTypes.size()));
        }
    }

    public static final class ByteMatcher {
        public final boolean matches(byte value) {
            // A reply byte needs BIT_16 set and both BIT_1 and BIT_128 clear.
            return !new BitFlags(PrinterUtilsKt.toUnsigned(value)).contains(BitFlags.BIT_1)
                    && new BitFlags(PrinterUtilsKt.toUnsigned(value)).contains(BitFlags.BIT_16)
                    && !new BitFlags(PrinterUtilsKt.toUnsigned(value)).contains(BitFlags.BIT_128);
        }
    }
}
