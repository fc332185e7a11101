/*
 * Scans printer input for the 8-byte ESC GS ETX reply and stores its counter byte in etbCounter.
 * parse tries each start from 0 to size - 8, takes the first match and returns its absolute range
 * as Success. Otherwise it returns Incomplete. etbCounter is written only on a match, so a failed
 * parse leaves the last value in place. For example, a counter byte of 0xC8 is read as -56 and
 * stored as 200.
 */
package app.star.nic.parse;

import android.util.Range;

import app.port.command.DensityCommands;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Reads the ETB counter from an ESC GS ETX reply (1B 1D 03 n 00 00 counter 00).
 */
public final class EtbCounterReplyParser implements StatusParser {
    /** The header. */
    public final List<Byte> header = CollectionsKt
            .toList(DensityCommands.codes.getLevelZero());

    /** The ETB counter. */
    public Integer etbCounter;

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
        // The reply is 8 bytes, so shorter data is Incomplete.
        if (size < 8) {
            return new ParseResult(ParseState.Incomplete, null, 2);
        } else {
            // Starts as Incomplete, so a loop that finds nothing returns this value without a
            // separate flag.
            ParseResult result = new ParseResult(ParseState.Incomplete, null, 2);
            int length = 8;
            // The loop stops at size - 8 so that reading index + 7 stays in bounds. With size 8
            // only index 0 is tried, and with size 10 the starts 0 to 2 are tried.
            for (int index = 0; index <= size - 8; ++index) {
                // The fourth byte may be 0x00 or 0x01, and the seventh byte (counter) may hold any
                // value.
                if (data.get(index).byteValue() == 0x1B
                        && data.get(index + 1).byteValue() == 0x1D
                                && data.get(index + 2).byteValue() == 0x3
                                && (data.get(index + 3).byteValue() == 0x0 || data.get(index + 3)
                                        .byteValue() == 0x1)
                        && data.get(index + 4).byteValue() == 0x0
                        && data.get(index + 5).byteValue() == 0x0
                        && data.get(index + 7).byteValue() == 0x0) {
                    // Masking with 255 keeps bytes of 0x80 and above positive, giving 0..255.
                    this.etbCounter = data.get(index + 6).byteValue() & 255;
                    // The range is absolute within data, e.g. a reply at 2 gives 2..10.
                    result = new ParseResult(ParseState.Success, new Range<>(index, index + length));
                    // Stops at the first match, so a second reply later in the buffer is left
                    // unread in this call.
                    break;
                }
            }
            // No reply gives Incomplete, never Failure; a partial reply at the tail is not told
            // apart.
            return result;
        }
    }
}
