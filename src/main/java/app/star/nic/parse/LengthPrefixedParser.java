/*
 * Finds the first block starting with the header bytes 27, 29, 66, 50 and reads a two-byte
 * little-endian payload length. Once the whole payload has arrived, it stores the payload alone in
 * payload and reports Success over header, length bytes and payload.
 */
package app.star.nic.parse;

import android.util.Range;

import app.port.command.QrCommands;

import java.math.BigInteger;
import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

/** Reads a block whose four-byte header is followed by two length bytes and the payload. */
public final class LengthPrefixedParser implements StatusParser {

    public final List<Byte> pattern;

    public List<Byte> payload;

    public LengthPrefixedParser() {
        this.pattern = CollectionsKt.toList(QrCommands.codes.getSequenceB());
    }

    @Override
    public List<Byte> getHeader() {
        return pattern;
    }

    @Override
    public ParseResult parse(List<Byte> data, int length) {
        // Six bytes is the minimum: four header bytes plus two length bytes.
        if (length < 6) {
            return new ParseResult(ParseState.Incomplete, null, 2);
        }
        for (int i = 0, end = length - 6; i <= end; i++) {
            if (data.get(i).byteValue() == 27 && data.get(i + 1).byteValue() == 29 && data.get(i + 2).byteValue() == 66 && data.get(i + 3).byteValue() == 50) {
                byte[] lenBuf = ArraysKt.copyOfRange(CollectionsKt.toByteArray(data), i + 4, i + 6);
                // paylen is taken from the two bytes that follow the header, low byte first.
                int paylen = new BigInteger(ArraysKt.reversedArray(lenBuf)).intValue();
                // Example: length bytes 05 00 reverse to 00 05, so paylen is 5 and bodyLength is
                // 11; with the header at 0, the packet ends at exclusive index 11.
                int bodyLength = paylen + 6;
                int packetEnd = i + bodyLength;
                // A header whose payload has not fully arrived returns Incomplete at once; later
                // headers are not searched.
                if (length < packetEnd) {
                    return new ParseResult(ParseState.Incomplete, null, 2);
                }
                payload = ArraysKt.toList(ArraysKt.copyOfRange(CollectionsKt.toByteArray(data), i + 6, packetEnd));
                return new ParseResult(ParseState.Success, new Range<Integer>(Integer.valueOf(i), Integer.valueOf(packetEnd)));
            }
        }
        // A buffer with no header at all is Incomplete, never Failure.
        return new ParseResult(ParseState.Incomplete, null, 2);
    }
}
