/*
 * Finds the input device connection reply in printer input and records BIT_2 of its flag byte in
 * connected. Four fixed bytes are compared at every start from 0 to length - 5. The first match
 * returns Success with its five-byte range, and every other outcome returns Incomplete.
 */
package app.star.nic.parse;

import android.util.Range;

import app.port.command.QrCommands;
import app.util.BitFlags;
import galsario.util.PrinterUtilsKt;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Finds a five-byte reply: four fixed bytes followed by one flag byte.
 */
public final class InputDeviceConnectionParser implements StatusParser {
    /**
     * Built once in the constructor and returned as the header. parse matches its own literal
     * bytes instead of reading this list.
     */
    public final List<Byte> pattern;

    /**
     * Null until the first match, and changed only by a matching reply, so a failed parse keeps
     * the old value.
     */
    public Boolean connected;

    public InputDeviceConnectionParser() {
        this.pattern = CollectionsKt.toList(QrCommands.codes.getSequenceA());
    }

    @Override
    public List<Byte> getHeader() {
        return pattern;
    }

    @Override
    public ParseResult parse(List<Byte> data, int length) {
        // Fewer than five bytes cannot hold a whole reply.
        if (length < 5) {
            return new ParseResult(ParseState.Incomplete, null, 2);
        }
        // Stopping at length - 5 keeps i + 4 inside the data.
        for (int i = 0, end = length - 5; i <= end; i++) {
            if (data.get(i).byteValue() == 27 && data.get(i + 1).byteValue() == 30 && data.get(i + 2).byteValue() == 66 && data.get(i + 3).byteValue() == 49) {
                new BitFlags(PrinterUtilsKt.toUnsigned(data.get(i + 4).byteValue())).contains(BitFlags.BIT_1);
                // connected holds BIT_2 of the fifth byte and changes only on a match.
                connected = new BitFlags(PrinterUtilsKt.toUnsigned(data.get(i + 4).byteValue())).contains(BitFlags.BIT_2);
                // The upper bound is exclusive. A match at i = 2 gives (2, 7).
                return new ParseResult(ParseState.Success, new Range<Integer>(Integer.valueOf(i), Integer.valueOf(i + 5)));
            }
        }
        // Covers both no reply and a reply cut off at the tail of the data.
        return new ParseResult(ParseState.Incomplete, null, 2);
    }
}
