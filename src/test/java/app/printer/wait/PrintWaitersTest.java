/*
 * Exercises ProbePrintWaiter, BasicPrintWaiter and ReadyPrintWaiter against fake printers that
 * answer commands through a script. FakeConnection records every written byte and queues the
 * script's reply at once; FakeChannel reads status the way the Bluetooth channels do. Each test
 * checks the command bytes a waiter sends for the ready and print-end steps, then the error raised
 * for an error status, held paper, a bad reply and a printer that never finishes.
 */
package app.printer.wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.util.Range;
import app.lan.BaseConnection;
import app.port.command.CashDrawerCommands;
import app.printer.raw.PrinterBase;
import app.star.nic.parse.AbstractStatusParser;
import app.star.nic.parse.NoEtbSupport;
import app.star.nic.parse.PrinterStatusParser;
import app.star.nic.parse.SimpleStatusParser;
import app.star.nic.parse.StatusParser;
import app.util.SerialIo;
import com.starmicronics.stario10.GalsaRioStatus;
import com.starmicronics.stario10.InterfaceType;
import com.starmicronics.stario10.StarIO10BadResponseException;
import com.starmicronics.stario10.StarIO10ErrorCode;
import com.starmicronics.stario10.StarIO10UnprintableException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The three print waiters over a scripted printer; each write is answered at once.
@RunWith(RobolectricTestRunner.class)
public class PrintWaitersTest {

    /** A connection whose peer answers every write through a script. */
    static final class FakeConnection extends BaseConnection {
        /**
         * Bytes the fake printer has sent that the reader has not yet taken.
         */
        final List<Byte> rx = new ArrayList<>();
        /**
         * Every byte ever written, kept for assertions on the command sequence.
         */
        final List<Byte> written = new ArrayList<>();
        final Function<List<Byte>, List<Byte>> script;

        FakeConnection(Function<List<Byte>, List<Byte>> script) {
            super("fake");
            this.script = script;
            // Set open directly because connect does nothing here.
            opened = true;
        }

        @Override public void connect(int timeout) { }
        @Override public List<String> getIdentifiers() { return Collections.emptyList(); }
        @Override public void ensureReady() { }
        @Override public void disconnect() { }
        @Override public InterfaceType getInterfaceType() { return InterfaceType.Bluetooth; }
        @Override public List<Byte> peekData(int limit) {
            return new ArrayList<>(rx.subList(0, Math.min(limit, rx.size())));
        }
        @Override public List<Byte> readBlocking(int size) {
            List<Byte> taken = peekData(size);
            // Removes what was returned, so each reply is read only once.
            rx.subList(0, taken.size()).clear();
            return taken;
        }
        @Override public List<Byte> readBuffered(Range<Integer> range) {
            // part is a view of rx, so clearing it also removes the taken range from rx.
            List<Byte> part = rx.subList(range.getLower(), range.getUpper());
            List<Byte> taken = new ArrayList<>(part);
            part.clear();
            return taken;
        }
        @Override public void writeData(List<Byte> data, int timeout) {
            written.addAll(data);
            // The reply is queued during the write itself, so a read straight after always finds
            // it.
            rx.addAll(script.apply(data));
        }
    }

    /** A channel reading status as the Bluetooth channels do (drain, then exchange with the parser). */
    static final class FakeChannel extends PrinterBase {
        final Supplier<StatusParser> parsers;

        FakeChannel(Supplier<StatusParser> parsers, Function<List<Byte>, List<Byte>> script) {
            super(new FakeConnection(script));
            this.parsers = parsers;
        }

        List<Byte> written() { return ((FakeConnection) port).written; }
        @Override public void execute(int timeout) { }
        @Override public GalsaRioStatus readStatus(int timeout) {
            // Drops stale bytes before asking, so an old reply is not parsed as the new status.
            port.drain();
            return readRawStatus(timeout);
        }
        @Override public GalsaRioStatus readRawStatus(int timeout) {
            StatusParser parser = parsers.get();
            if (parser instanceof AbstractStatusParser) {
                ((AbstractStatusParser) parser).setHeader(CashDrawerCommands.codes.getSequence());
            }
            SerialIo.instance.exchange(port, parser, timeout);
            // Each parser kind exposes its result differently, so the parser's type decides how
            // the status is taken.
            if (parser instanceof PrinterStatusParser) return ((PrinterStatusParser) parser).buildPrinterStatus();
            if (parser instanceof SimpleStatusParser) return ((SimpleStatusParser) parser).status;
            return ((AbstractStatusParser) parser).getStatus();
        }
    }

    static List<Byte> bytes(int... values) {
        List<Byte> list = new ArrayList<>();
        for (int v : values) list.add((byte) v);
        return list;
    }

    static boolean has(List<Byte> data, int... sequence) {
        // True when sequence appears as one contiguous run anywhere in data.
        return Collections.indexOfSubList(data, bytes(sequence)) >= 0;
    }

    static void assertUnprintable(StarIO10ErrorCode code, ThrowingRunnable run) {
        // Passes only if run throws StarIO10UnprintableException with exactly this code.
        assertEquals(code, assertThrows(StarIO10UnprintableException.class, run).getErrorCode());
    }

    /** Star printer: status block on ESC ACK SOH; byte 7 counts to 1 once an ETB (0x17) was sent. */
    static FakeChannel star(int errorBits, int paperBits, boolean printing) {
        // Uses a one-element array so the lambda can change it; once set, it stays set.
        boolean[] etb = {false};
        return new FakeChannel(NoEtbSupport::new, data -> {
            // An ETB counts only when printing is true, which lets a test play a printer that
            // never finishes.
            etb[0] |= printing && data.contains((byte) 0x17);
            // Answers ESC ACK SOH with a nine-byte block whose index 2 is errorBits, index 6 is
            // paperBits and index 7 becomes 0x02 after an ETB; every other write gets no reply.
            return has(data, 0x1B, 0x06, 0x01)
                    ? bytes(0x23, 0x06, errorBits, 0, 0, 0, paperBits, etb[0] ? 0x02 : 0, 0) : bytes();
        });
    }

    @Test public void probeWaiterReadyAndPrintEnd() {
        FakeChannel channel = star(0, 0, true);
        ProbePrintWaiter waiter = new ProbePrintWaiter(channel);
        waiter.waitForReady(1000);
        // Ready must send ESC * r B, ESC GS ETX 4, ESC RS E 0 and the status request as one
        // contiguous run.
        assertTrue(has(channel.written(), 0x1B, 0x2A, 0x72, 0x42, 0x1B, 0x1D, 0x03, 0x04, 0, 0,
                0x1B, 0x1E, 0x45, 0, 0x1B, 0x06, 0x01));
        waiter.waitForPrintEnd(1000);
        // Print end sends an ETB directly followed by ESC GS ETX 4.
        assertTrue(has(channel.written(), 0x17, 0x1B, 0x1D, 0x03, 0x04, 0, 0));

        // errorBits 0x08 is reported as DeviceHasError, and paperBits 0x02 as PrinterHoldingPaper.
        assertUnprintable(StarIO10ErrorCode.DeviceHasError, () -> new ProbePrintWaiter(star(0x08, 0, true)).waitForReady(1000));
        assertUnprintable(StarIO10ErrorCode.PrinterHoldingPaper, () -> new ProbePrintWaiter(star(0, 0x02, true)).waitForReady(100));
        ProbePrintWaiter stuck = new ProbePrintWaiter(star(0, 0, false));
        stuck.waitForReady(1000);
        // Without printing, index 7 never changes, so the 100 ms wait ends in PrintingTimeout.
        assertUnprintable(StarIO10ErrorCode.PrintingTimeout, () -> stuck.waitForPrintEnd(100));
    }

    /**
     * ESC/POS printer: one status byte per DLE EOT n; ESC GS ETX 2 clears the ETB counter, 1 counts
     * up, 0 asks for it (1B 1D 03 00 00 00 counter 00).
     */
    static FakeChannel escPos(int statusByte, boolean printing) {
        int[] counter = {0};
        return new FakeChannel(PrinterStatusParser::new, data -> {
            List<Byte> reply = new ArrayList<>();
            // Scans every offset, so each of several commands in one write gets its own reply.
            for (int i = 0; i + 2 < data.size(); i++) {
                if (data.get(i) == 0x10 && data.get(i + 1) == 0x04) reply.add((byte) statusByte);
                if (i + 3 < data.size() && data.get(i) == 0x1B && data.get(i + 1) == 0x1D && data.get(i + 2) == 0x03) {
                    int n = data.get(i + 3);
                    if (n == 2) counter[0] = 0;
                    if (n == 1 && printing) counter[0]++;
                    // The counter sits at index 6, where StatusParser.readCounter also reads it.
                    if (n == 0) reply.addAll(bytes(0x1B, 0x1D, 0x03, 0, 0, 0, counter[0], 0));
                }
            }
            return reply;
        });
    }

    @Test public void basicWaiterReadyAndPrintEnd() {
        FakeChannel channel = escPos(0x12, true);
        BasicPrintWaiter waiter = new BasicPrintWaiter(channel);
        waiter.waitForReady(1000);
        // Ready sends ESC GS ETX 4, then 2 to clear the counter and 0 to read it, as one run; an
        // ESC GS ETX 3 is sent separately.
        assertTrue(has(channel.written(), 0x1B, 0x1D, 0x03, 0x04, 0, 0, 0x1B, 0x1D, 0x03, 0x02, 0, 0, 0x1B, 0x1D, 0x03, 0, 0, 0));
        assertTrue(has(channel.written(), 0x1B, 0x1D, 0x03, 0x03, 0, 0));
        waiter.waitForPrintEnd(1000);
        // Print end counts up with 1, then sends 4 and reads the counter with 0.
        assertTrue(has(channel.written(), 0x1B, 0x1D, 0x03, 0x01, 0, 0, 0x1B, 0x1D, 0x03, 0x04, 0, 0, 0x1B, 0x1D, 0x03, 0, 0, 0));

        // Status 0x1A, which differs from the ready 0x12 by the bit 0x08, is reported as
        // DeviceHasError.
        assertUnprintable(StarIO10ErrorCode.DeviceHasError, () -> new BasicPrintWaiter(escPos(0x1A, true)).waitForReady(1000));
        BasicPrintWaiter stuck = new BasicPrintWaiter(escPos(0x12, false));
        stuck.waitForReady(1000);
        // Without printing, the counter stays 0, so the wait ends in PrintingTimeout.
        assertUnprintable(StarIO10ErrorCode.PrintingTimeout, () -> stuck.waitForPrintEnd(100));
    }

    /** ESC/POS mobile printer: status byte on DLE EOT 4, one reply byte on ESC FS NAK 6 (none if -1). */
    static FakeChannel mobile(int statusByte, int reply) {
        return new FakeChannel(SimpleStatusParser::new, data -> {
            // DLE EOT 4 is checked first; any other write gets a reply only when it contains ESC
            // FS NAK 6 0 0 and reply is not -1.
            if (has(data, 0x10, 0x04, 0x04)) return bytes(statusByte);
            return reply >= 0 && has(data, 0x1B, 0x1C, 0x15, 0x06, 0, 0) ? bytes(reply) : bytes();
        });
    }

    @Test public void readyWaiterReadyAndPrintEnd() {
        FakeChannel channel = mobile(0x30, 0x26);
        ReadyPrintWaiter waiter = new ReadyPrintWaiter(channel);
        waiter.waitForReady(1000);
        // Ready sends ESC FS NAK 5 and then 6, each followed by two zero bytes.
        assertTrue(has(channel.written(), 0x1B, 0x1C, 0x15, 0x05, 0, 0, 0x1B, 0x1C, 0x15, 0x06, 0, 0));
        waiter.waitForPrintEnd(1000);
        // Replies 0x26 and 0x27 both end the print-end wait without error.
        new ReadyPrintWaiter(mobile(0x30, 0x27)).waitForPrintEnd(1000);

        // Reply 0x00 is rejected as a bad response, status 0x32 as DeviceHasError, and no reply at
        // all as PrintingTimeout.
        assertThrows(StarIO10BadResponseException.class, () -> new ReadyPrintWaiter(mobile(0x30, 0x00)).waitForReady(1000));
        assertUnprintable(StarIO10ErrorCode.DeviceHasError, () -> new ReadyPrintWaiter(mobile(0x32, 0x26)).waitForReady(1000));
        assertUnprintable(StarIO10ErrorCode.PrintingTimeout, () -> new ReadyPrintWaiter(mobile(0x30, -1)).waitForPrintEnd(100));
    }
}
