/*
 * Unit tests that feed hand-built byte replies to each status and information parser and check the
 * result it reports. The bytes helper builds the input, and parse passes the list's full size as
 * the number of valid bytes. The checks then read back the range of bytes consumed and the state.
 * After a parse, the test reads what the parser stored: status objects, counters, names, addresses
 * or payloads. Several parsers are reused across calls, which shows that each parse overwrites
 * what the previous one stored.
 */
package app.star.nic.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Range;
import app.printer.emulation.PrinterModelInfo;
import com.starmicronics.stario10.GalsaRioModel;
import com.starmicronics.stario10.GalsaRioStatus;
import com.starmicronics.stario10.printerinformation.StarNicInformation;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Every reply kind through its parser's parse(list, size).
@RunWith(RobolectricTestRunner.class)
public class StatusParsersTest {

    /**
     * Builds a byte list from mixed parts: each String adds its US-ASCII bytes, and each Integer
     * is narrowed to one byte. So 0xFF and 192 are stored as negative bytes, and the parsers must
     * read them as unsigned. Any other part type fails the Integer cast.
     */
    static List<Byte> bytes(Object... parts) {
        List<Byte> list = new ArrayList<>();
        for (Object part : parts) {
            if (part instanceof String) {
                for (byte b : ((String) part).getBytes(StandardCharsets.US_ASCII)) list.add(b);
            } else {
                list.add((byte) (int) (Integer) part);
            }
        }
        return list;
    }

    /**
     * Passes the whole list as valid data. The NIC test calls parser.parse directly instead, with
     * a smaller size, to show that only the size decides how much is read.
     */
    static ParseResult parse(StatusParser parser, List<Byte> data) {
        return parser.parse(data, data.size());
    }

    /**
     * The upper bound is the index just past the last consumed byte. For a nine-byte reply read
     * from index 0 it is 9, the input size.
     */
    static void assertSuccess(int lower, int upper, ParseResult result) {
        assertEquals(new ParseResult(ParseState.Success, new Range<>(lower, upper)), result);
    }

    @Test public void automaticStatusBlock() {
        NoEtbSupport parser = new NoEtbSupport();
        // Nine bytes all consumed, so the range is 0 to 9. With the flag bytes all zero, every
        // condition reads clear.
        assertSuccess(0, 9, parse(parser, bytes(0x23, 0x06, 0, 0, 0, 0, 0, 0, 0)));
        GalsaRioStatus clear = parser.getStatus();
        assertFalse(clear.getHasError() || clear.getCoverOpen() || clear.getPaperEmpty());
        assertEquals(Integer.valueOf(3), clear.getDetail$stario10_release().getVersion());
        assertEquals(Integer.valueOf(0), clear.getDetail$stario10_release().getEtbCounter());
        assertEquals(Boolean.FALSE, clear.getDetail$stario10_release().getPaperPresent());

        // byte 2 0x20 cover open, byte 5 0x08 paper empty, byte 6 0x02 paper present, byte 7 0x02 counter 1
        parse(parser, bytes(0x23, 0x06, 0x20, 0, 0, 0x08, 0x02, 0x02, 0));
        GalsaRioStatus status = parser.getStatus();
        assertTrue(status.getCoverOpen() && status.getPaperEmpty() && !status.getHasError());
        assertEquals(Boolean.TRUE, status.getDetail$stario10_release().getPaperPresent());
        assertEquals(Integer.valueOf(1), status.getDetail$stario10_release().getEtbCounter());
        // A flag in byte 2 other than 0x20 sets only the error flag, so an error can be reported
        // without the cover being open.
        parse(parser, bytes(0x23, 0x06, 0x08, 0, 0, 0, 0, 0, 0));
        assertTrue(parser.getStatus().getHasError() && !parser.getStatus().getCoverOpen());

        // A block after one stray byte is consumed through its end.
        assertSuccess(0, 10, parse(new NoEtbSupport(), bytes(0x00, 0x23, 0x06, 0, 0, 0, 0, 0, 0, 0)));
        // The same input splits the two parsers: NoEtbSupport consumes the leading byte as part of
        // its range, while EtbSupport rejects the input outright.
        assertEquals(ParseState.Failure, parse(new EtbSupport(), bytes(0x00, 0x23, 0x06, 0, 0, 0, 0, 0, 0, 0)).state);
        // Only 4 of the 9 block bytes have arrived, so the parser asks for more instead of
        // failing.
        assertEquals(ParseState.Incomplete, parse(new NoEtbSupport(), bytes(0x23, 0x06, 0, 0)).state);

        // extension block: length 00 0A, marker 3A 42, payload length 00 03
        NoEtbSupport extended = new NoEtbSupport();
        // Trace of 21: 9 block bytes, 2 length bytes, then the 10 bytes the length 00 0A counts
        // (00, 3A 42, 00 03, "abc", 0 0). Only the 3 payload bytes named by 00 03 end up in
        // extraBytes.
        assertSuccess(0, 21, parse(extended, bytes(0x23, 0x86, 0, 0, 0, 0, 0, 0, 0,
                0x00, 0x0A, 0x00, 0x3A, 0x42, 0x00, 0x03, "abc", 0, 0)));
        assertEquals(bytes("abc"), extended.extraBytes);
    }

    @Test public void escPosStatusWithEtbReplies() {
        PrinterStatusParser parser = new PrinterStatusParser();
        // 12 bytes in total: four leading 0x12 status bytes, then an 8-byte reply whose byte at
        // index 10 (value 5) becomes the ETB counter.
        assertSuccess(0, 12, parse(parser, bytes(0x12, 0x12, 0x12, 0x12, 0x1B, 0x1D, 0x03, 0, 0, 0, 0x05, 0)));
        assertFalse(parser.buildPrinterStatus().getHasError());
        assertEquals(Integer.valueOf(5), parser.buildPrinterStatus().getDetail$stario10_release().getEtbCounter());

        // Both ETB replies are stripped, the later counter wins, the whole input is consumed.
        parser = new PrinterStatusParser();
        // Two 8-byte replies plus the status bytes between them make 20. The counters 1 and 2 come
        // from each reply's seventh byte, and the status byte 0x1A sets the error flag.
        assertSuccess(0, 20, parse(parser, bytes(0x1B, 0x1D, 0x03, 0, 0, 0, 0x01, 0,
                0x1A, 0x12, 0x12, 0x12, 0x1B, 0x1D, 0x03, 0, 0, 0, 0x02, 0)));
        assertTrue(parser.buildPrinterStatus().getHasError());
        assertEquals(Integer.valueOf(2), parser.buildPrinterStatus().getDetail$stario10_release().getEtbCounter());
        // A lone reply with no status bytes after it is not a finished result; the parser waits
        // for more data.
        assertEquals(ParseState.Incomplete, parse(new PrinterStatusParser(), bytes(0x1B, 0x1D, 0x03, 0, 0, 0, 0x01, 0)).state);

        EtbCounterReplyParser etb = new EtbCounterReplyParser();
        // The stray byte at index 0 is skipped, so the range starts at 1. The counter byte 0xFF is
        // read unsigned as 255, not -1.
        assertSuccess(1, 9, parse(etb, bytes(0x00, 0x1B, 0x1D, 0x03, 0x01, 0, 0, 0xFF, 0)));
        assertEquals(Integer.valueOf(255), etb.etbCounter);
    }

    @Test public void fourByteAndOneByteStatus() {
        PlainStatusParser plain = new PlainStatusParser();
        // A four-byte status consumed from index 0. The same parser is then fed new inputs, and
        // its status field is replaced on each call.
        assertSuccess(0, 4, parse(plain, bytes(0x10, 0, 0, 0)));
        assertFalse(plain.status.getHasError() || plain.status.getCoverOpen());
        // The leading 0x01 is skipped, so the range shifts to 1 through 5.
        assertSuccess(1, 5, parse(plain, bytes(0x01, 0x18, 0, 0, 0)));
        assertTrue(plain.status.getHasError());
        parse(plain, bytes(0x30, 0, 0x0C, 0));
        assertTrue(plain.status.getCoverOpen() && plain.status.getPaperEmpty());

        // The one-byte status maps 0x30 to no error, 0x31 to paper empty with error, and 0x32 to
        // cover open with error. Any other byte, as 0x12 shows, fails.
        SimpleStatusParser simple = new SimpleStatusParser();
        assertSuccess(0, 1, parse(simple, bytes(0x30)));
        assertFalse(simple.status.getHasError());
        parse(simple, bytes(0x31));
        assertTrue(simple.status.getPaperEmpty() && simple.status.getHasError() && !simple.status.getCoverOpen());
        parse(simple, bytes(0x32));
        assertTrue(simple.status.getCoverOpen() && simple.status.getHasError() && !simple.status.getPaperEmpty());
        assertEquals(ParseState.Failure, parse(simple, bytes(0x12)).state);

        // 0x10 is the only paper status accepted here; 0x11 fails.
        assertSuccess(0, 1, parse(new PaperStatusParser(), bytes(0x10)));
        assertEquals(ParseState.Failure, parse(new PaperStatusParser(), bytes(0x11)).state);
    }

    @Test public void modelFirmwareAndAddressText() {
        ModelInfoParser model = new ModelInfoParser();
        // Four prefix bytes, then the model text, then LF NUL. The whole reply is consumed, and
        // the name is the text before " Ver".
        List<Byte> reply = bytes(0x1B, 0x23, 0x2A, 0x2C, "TSP100IV Ver1.0", 0x0A, 0);
        assertSuccess(0, reply.size(), parse(model, reply));
        assertEquals("TSP100IV", model.modelName);
        // Without the " Ver" part, the model name cannot be cut out, so the parse fails rather
        // than guessing.
        assertEquals(ParseState.Failure, parse(new ModelInfoParser(), bytes(0x1B, 0x23, 0x2A, 0x2C, "TSP100IV", 0x0A, 0)).state);

        FirmwareVersionParser firmware = new FirmwareVersionParser();
        reply = bytes("SM-T300I Ver3.1", 0x0A, 0);
        assertSuccess(0, reply.size(), parse(firmware, reply));
        assertEquals("SM-T300i", firmware.modelName);

        // The range runs from the prefix through LF NUL.
        AddressInfoParser address = new AddressInfoParser();
        // One stray byte, a 7-byte prefix, comma-separated key=value pairs, then LF NUL. Colons
        // and dashes are dropped from the addresses, while the serial number is kept as is.
        reply = bytes(0x00, 0x1B, 0x1D, 0x29, 0x49, 0x01, 0x00, 0x31,
                "LaNmA=00:11:62:00:00:01,BtAdS=00-11-62-00-00-02,UsSrN=ABC", 0x0A, 0);
        assertSuccess(1, reply.size(), parse(address, reply));
        assertEquals("001162000001", address.getAddress(ConnectionType.MacAddress));
        assertEquals("001162000002", address.getAddress(ConnectionType.BluetoothAddress));
        assertEquals("ABC", address.getAddress(ConnectionType.UsbSerialNumber));
    }

    /**
     * Copies the bytes of parts into struct starting at offset at. A part that runs past the array
     * end throws ArrayIndexOutOfBoundsException.
     */
    private static void put(byte[] struct, int at, Object... parts) {
        List<Byte> data = bytes(parts);
        for (int i = 0; i < data.size(); i++) struct[at + i] = data.get(i);
    }

    @Test public void nicBroadcastReply() {
        // marker at 0, struct length 302 at +24, sections: general 40 (58 B), config 98 (empty),
        // device 100 (130 B), network 230 (empty)
        byte[] struct = new byte[302];
        put(struct, 0, "STR_BCAST", 0, "RS1.0");
        // 0x01 0x2E is the struct length 302 (256 + 46), followed by four two-byte section
        // offsets: 40, 98, 100 and 230.
        put(struct, 24, 0x01, 0x2E, 0, 40, 0, 98, 0, 100, 0, 230);
        put(struct, 40, 0, 58, "IFBD-HE07");
        put(struct, 84, 0x00, 0x11, 0x62, 0xAA, 0xBB, 0xCC);
        put(struct, 94, 192, 168, 1, 10, 0, 2, 0, 130, "Star Micronics");
        put(struct, 166, "TSP143IIILAN (STR_T-001)");
        put(struct, 230, 0, 2);
        List<Byte> data = new ArrayList<>();
        for (byte b : struct) data.add(b);

        StarNicParser parser = new StarNicParser();
        // The list holds all 302 bytes, but size 301 cuts off the last one, so the struct is not
        // yet complete.
        assertEquals(ParseState.Incomplete, parser.parse(data, 301).state);
        // a marker among the last bytes waits for the struct length that follows it
        List<Byte> late = new ArrayList<>(Collections.nCopies(285, (byte) 0));
        // 285 zeros plus 17 marker bytes make 302. The marker starts at 285, so its length field
        // at +24 would sit at 309, past the data, and the parse can only wait.
        late.addAll(bytes("STR_BCAST", 0, "RS1.0", 0, 0));
        assertEquals(ParseState.Incomplete, parse(parser, late).state);
        assertSuccess(0, 302, parse(parser, data));
        StarNicInformation nic = parser.getNicInformation();
        assertEquals("1.0", nic.getResponseVersion());
        assertEquals("IFBD-HE07", nic.getName());
        assertEquals("001162AABBCC", nic.getMacAddress());
        assertEquals("192.168.1.10", nic.getIpAddress());
        // No subnet mask is written in the struct, so the parser reports null rather than a zero
        // address.
        assertNull(nic.getSubnetMask());
        assertEquals("Star Micronics", nic.getDeviceManufacture());
        // The model is found by matching the device model text against a name pattern, so the text
        // in parentheses does not stop the match.
        assertEquals(GalsaRioModel.TSP100IIILAN, PrinterModelInfo.companion.findByModelNamePattern(nic.getDeviceModel()));
    }

    @Test public void displayAndInputDeviceReplies() {
        DisplayConnectionParser display = new DisplayConnectionParser();
        // The stray first byte is skipped, so the range is 1 to 6. The last byte 0x02 means
        // connected, and 0x00 means not connected.
        assertSuccess(1, 6, parse(display, bytes(0x00, 0x1B, 0x1E, 0x42, 0x41, 0x02)));
        assertEquals(Boolean.TRUE, display.connected);
        parse(display, bytes(0x1B, 0x1E, 0x42, 0x41, 0x00));
        assertEquals(Boolean.FALSE, display.connected);

        InputDeviceConnectionParser inputDevice = new InputDeviceConnectionParser();
        assertSuccess(0, 5, parse(inputDevice, bytes(0x1B, 0x1E, 0x42, 0x31, 0x02)));
        assertEquals(Boolean.TRUE, inputDevice.connected);

        // little-endian length: 03 00 is 3
        LengthPrefixedParser input = new LengthPrefixedParser();
        // 4 prefix bytes, the two-byte length 3, and 3 payload bytes make 9.
        assertSuccess(0, 9, parse(input, bytes(0x1B, 0x1D, 0x42, 0x32, 0x03, 0x00, "abc")));
        assertEquals(bytes("abc"), input.payload);
        // One payload byte short of the announced length means Incomplete, not Failure.
        assertEquals(ParseState.Incomplete, parse(new LengthPrefixedParser(), bytes(0x1B, 0x1D, 0x42, 0x32, 0x03, 0x00, "ab")).state);
    }
}
