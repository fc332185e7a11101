/*
 * Wraps a LAN port so that status requests travel over a separate connection while input on the
 * main port is scanned for status replies. readStatus opens a new LanPort on the same identifier
 * for each attempt and exchanges through a NoEtbSupport parser whose header is the PaddingCommands
 * sequence. It then writes a single zero byte to the main port. readBytes, peekBytes and readRange
 * each call drainBuffers first, and read only from extraBuffer. clear closes the port and then
 * empties both buffers.
 */
package app.printer.raw;

import android.util.Range;

import app.lan.Connection;
import app.lan.LanPort;
import app.port.command.PaddingCommands;
import app.printer.wait.ProbePrintWaiter;
import app.star.nic.parse.AbstractStatusParser;
import app.star.nic.parse.NoEtbSupport;
import app.star.nic.parse.ParseState;
import app.util.SerialIo;
import app.util.SlidingBuffer;

import com.starmicronics.stario10.StarIO10Exception;
import com.starmicronics.stario10.GalsaRioStatus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * LAN channel that parses status replies out of main-port input. Readers get only the extra bytes
 * of those replies, through extraBuffer.
 */
public final class BufferedPrinter extends PrinterBase {
    /**
     * Raw main-port bytes collected by drainBuffers; only a successful parse removes bytes from
     * it.
     */
    public final SlidingBuffer<Byte> readBuffer = new SlidingBuffer<>(0, 1);
    public final LanPort port;
    /**
     * Extra bytes taken from parsed replies. readBytes moves its head past the bytes it returns,
     * while peekBytes leaves the head where it is.
     */
    public final SlidingBuffer<Byte> extraBuffer = new SlidingBuffer<>(0, 1);

    public BufferedPrinter(LanPort rawPort) {
        super(rawPort);
        Intrinsics.checkNotNullParameter(rawPort, "rawPort");
        // Kept with its LanPort type so readStatus can read identifier and nicInfo, and so getPort
        // returns this same object.
        this.port = rawPort;
    }

    // Rethrows checked exceptions (such as InterruptedException) without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original Throwable is thrown unchanged; callers write
        // "throw rethrow(e)" only to satisfy flow analysis.
        throw (T) thrown;
    }

    @Override
    public void clear() {
        // Closes the port first, then empties both buffers so bytes from the closed session are
        // not handed out later.
        super.clear();
        this.readBuffer.clear();
        this.extraBuffer.clear();
    }

    @Override
    public List<Byte> readBytes(int max) {
        // Pulls in whatever is waiting on the port before answering, so the result reflects all
        // input received so far.
        this.drainBuffers();
        Collection<Byte> bytes = this.extraBuffer.peek(max);
        // Moving head by the returned count consumes exactly the bytes handed back.
        this.extraBuffer.head += bytes.size();
        return CollectionsKt.toList(bytes);
    }

    @Override
    public List<Byte> peekBytes(int max) {
        this.drainBuffers();
        // head is left unchanged, so the next readBytes returns these same bytes again.
        return CollectionsKt.toList(this.extraBuffer.peek(max));
    }

    @Override
    public List<Byte> readRange(Range<Integer> range) {
        Intrinsics.checkNotNullParameter(range, "range");
        this.drainBuffers();
        // The range is applied to extraBuffer, not to the raw port input.
        return CollectionsKt.toList(this.extraBuffer.take(range));
    }

    @Override
    public Connection getPort() {
        return this.port;
    }

    @Override
    public void execute(int timeout) {
        (new ProbePrintWaiter(this)).drainBuffer(timeout);
    }

    @Override
    public GalsaRioStatus readRawStatus(int timeout) {
        // This channel has no separate raw path; fetchRawStatus and fetchStatus both end here.
        return this.readStatus(timeout);
    }

    @Override
    public GalsaRioStatus readStatus(int timeout) {
        try {
            long startAt;
            try {
                // Every later step gets timeout minus the time spent since this start.
                startAt = System.currentTimeMillis();
            } catch (Throwable clockError) {
                throw clockError;
            }

            // The main port is drained once, before the first attempt, and not again between
            // retries.
            this.port.drain();
            // One parser serves all attempts; its header is set again on each attempt.
            AbstractStatusParser parser = new NoEtbSupport();

            // The status is exchanged over a second connection on port 9101, retried until the timeout runs out.
            while (true) {
                long elapsed = 0L;
                LanPort portForExchange = null;
                try {
                    // The callees throw StarIO10Exception without declaring it.
                    if (false) {
                        throw (StarIO10Exception) null;
                    }
                    portForExchange = new LanPort(this.port.identifier, 9101);
                    portForExchange.nicInfo = this.port.nicInfo;
                    long openElapsed;
                    // A negative start time counts as no time elapsed.
                    if (startAt < 0L) {
                        openElapsed = 0L;
                    } else {
                        try {
                            openElapsed = System.currentTimeMillis() - startAt;
                        } catch (Throwable clockError) {
                            throw clockError;
                        }
                    }

                    // Example: with timeout 3000 and 1200 ms already spent on failed attempts,
                    // open gets a budget of 1800.
                    portForExchange.open(timeout - (int) openElapsed);
                    parser.setHeader(CollectionsKt.toList(PaddingCommands.codes.getSequence()));

                    long exchangeElapsed;
                    if (startAt < 0L) {
                        exchangeElapsed = 0L;
                    } else {
                        try {
                            exchangeElapsed = System.currentTimeMillis() - startAt;
                        } catch (Throwable clockError) {
                            throw clockError;
                        }
                    }

                    // The exchange gets only what remains after open has taken its share.
                    SerialIo.instance.exchange(portForExchange, parser, timeout - (int) exchangeElapsed);
                    portForExchange.close();
                } catch (StarIO10Exception error) {
                    // A connection left open by a failed exchange is closed before the next attempt.
                    if (portForExchange != null && portForExchange.isOpen()) {
                        portForExchange.close();
                    }
                    if (startAt >= 0L) {
                        try {
                            elapsed = System.currentTimeMillis() - startAt;
                        } catch (Throwable clockError) {
                            throw clockError;
                        }
                    }

                    // Retries while time remains. With timeout 1000, 950 ms elapsed sleeps 100 ms
                    // and tries again, but 1050 ms elapsed rethrows the last StarIO10Exception.
                    if (timeout - (int) elapsed < 0) {
                        throw error;
                    }

                    Thread.sleep(100L);
                    continue;
                }

                if (startAt >= 0L) {
                    try {
                        elapsed = System.currentTimeMillis() - startAt;
                    } catch (Throwable clockError) {
                        throw clockError;
                    }
                }

                // The zero byte is written within the remaining time after a successful exchange.
                // Only then is the status returned, and a failure of this write is not retried.
                this.port.write(CollectionsKt.listOf((byte) 0), timeout - (int) elapsed);
                return parser.getStatus();
            }
        } catch (Throwable undeclared) {
            // Checked exceptions, such as InterruptedException from Thread.sleep, leave here
            // unchanged.
            throw rethrow(undeclared);
        }
    }

    // Reads all pending bytes into readBuffer, then moves the extra bytes of each parsed reply into extraBuffer.
    public final void drainBuffers() {
        // Reads chunks of up to 1024 bytes until a read comes back empty; only then is readBuffer
        // scanned.
        while (true) {
            List<Byte> data = this.getPort().read(1024);
            if (data.isEmpty()) {
                // Scans a snapshot of readBuffer one byte at a time. It appends each byte to a
                // candidate list and parses the whole candidate again.
                byte[] received = CollectionsKt.toByteArray(this.readBuffer.peekAll());
                List<Byte> buffer = new ArrayList<>();
                for (byte value : received) {
                    buffer.add(Byte.valueOf(value));
                    // A new NoEtbSupport parses the entire candidate each time, so the work grows
                    // with the candidate's length.
                    AbstractStatusParser parser = new NoEtbSupport();
                    ParseState state = parser.parse(buffer, buffer.size()).state;
                    // On Success the candidate holds a full reply: its extra bytes go to
                    // extraBuffer and its length is cut from the front of readBuffer.
                    if (state == ParseState.Success) {
                        List<Byte> extraBytes = parser.extraBytes;
                        if (extraBytes == null) {
                            throw new IllegalStateException("Parse is not succeeded.");
                        }

                        this.extraBuffer.addAll(extraBytes);
                        this.readBuffer.removeRange(new Range<>(0, buffer.size()));
                    } else if (state != ParseState.Failure) {
                        continue;
                    }

                    // Reached on both Success and Failure, so matching restarts with an empty
                    // candidate at the following byte.
                    buffer.clear();
                }
                return;
            }
            this.readBuffer.addAll(data);
        }
    }
}
