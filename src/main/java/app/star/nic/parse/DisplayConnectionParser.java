/*
 * Scans bytes read from the printer for the display connection reply and records whether the
 * display is connected. parse tries every start index, matches the four fixed bytes, and then
 * stores BIT_2 of the fifth byte in connected. It returns the byte range of the first match as
 * Success. Any other outcome gives Incomplete, and connected keeps its previous value between
 * calls.
 */
package app.star.nic.parse;

import android.util.Range;

import app.util.BitFlags;
import app.port.command.StatusCommands;
import galsario.util.PrinterUtilsKt;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Looks for a 5-byte reply made of ESC, 30, 'B' and 'A', then one status byte.
 */
public final class DisplayConnectionParser implements StatusParser {
    /** The header. */
    public final List<Byte> header = CollectionsKt
            .toList(StatusCommands.codes.getSequence());

    /**
     * Boxed so that null can mean no reply has been seen yet. Read it only after parse has
     * returned Success.
     */
    public Boolean connected;

    /**
     * Gets the header.
     *
     * @return the header
     */
    @Override
    public List<Byte> getHeader() {
        return this.header;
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
        // With fewer than five bytes there is no valid start index. The early result is the same
        // Incomplete that the no-match case returns.
        if (size < 5) {
            return new ParseResult(ParseState.Incomplete, null, 2);
        } else {
            // The last start tried is size - 5, so index + 4 stays below size.
            for (int index = 0; index <= size - 5; index++) {
                // A mismatch moves the start on by one, so a reply after stray bytes is still
                // found. For example, with noise at 0 and 1 and the reply at 2, the match is at 2.
                if (data.get(index).byteValue() != '\u001b' || data.get(index + 1).byteValue() != 30 ||
                        data.get(index + 2).byteValue() != 'B' ||
                        data.get(index + 3).byteValue() != 'A') {
                    continue;
                }

                // the lowest bit is checked but its result is not kept
                new BitFlags(PrinterUtilsKt.toUnsigned(data.get(index + 4).byteValue())).contains(BitFlags.BIT_1);

                // connected comes from BIT_2 of the fifth byte and stays null until a reply
                // matches.
                this.connected = new BitFlags(PrinterUtilsKt.toUnsigned(data.get(index + 4).byteValue())).contains(BitFlags.BIT_2);

                // The first match wins, and any later reply in the same buffer is not read. A
                // reply at 3 gives the range 3 to 8, with the end exclusive.
                return new ParseResult(ParseState.Success, new Range<>(index, index + 5));
            }

            // No match gives Incomplete, never Failure. A reply cut off at the tail is treated the
            // same as no reply.
            return new ParseResult(ParseState.Incomplete, null, 2);
        }
    }
}
