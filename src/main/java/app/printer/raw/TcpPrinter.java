package app.printer.raw;

import app.lan.Connection;
import app.lan.LanPort;
import app.printer.wait.BasicPrintWaiter;
import app.star.nic.parse.BaseStatusParser;
import app.star.nic.parse.EtbCounterReplyParser;
import app.star.nic.parse.ParseResult;
import app.star.nic.parse.ParseState;
import app.star.nic.parse.PlainStatusParser;
import app.util.SerialIo;
import app.util.SlidingBuffer;

import com.starmicronics.stario10.StarIO10Exception;
import com.starmicronics.stario10.GalsaRioStatus;
import com.starmicronics.stario10.GalsaRioStatusDetail;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * LAN channel that fetches status over a separate connection on port 9101. It keeps unparsed
 * main-port bytes in buffer between calls.
 */
public final class TcpPrinter extends PrinterBase {
    /**
     * Holds main-port bytes for the ETB counter parse. Bytes not consumed by a successful parse wait
     * for the next readRawStatus.
     */
    public final SlidingBuffer<Byte> buffer = new SlidingBuffer<>(0, 1);
    public final LanPort tcpPort;

    public TcpPrinter(LanPort rawPort) {
        super(rawPort);
        Intrinsics.checkNotNullParameter(rawPort, "rawPort");
        this.tcpPort = rawPort;
    }

    // Rethrows checked exceptions (such as InterruptedException) without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    @Override
    public void clear() {
        super.clear();
        // Also drops the pending ETB counter bytes, so they are not parsed after the port is closed.
        this.buffer.clear();
    }

    @Override
    public void execute(int timeout) {
        (new BasicPrintWaiter(this)).sendPreamble(timeout);
    }

    @Override
    public GalsaRioStatus readRawStatus(int timeout) {
        // Gets the status first, then reads up to 1024 bytes and looks for the ETB counter in
        // everything buffered so far.
        GalsaRioStatus printerStatus = this.readStatus(timeout);
        EtbCounterReplyParser parser = new EtbCounterReplyParser();
        this.buffer.addAll(this.tcpPort.read(1024));
        ParseResult result = parser.parse(CollectionsKt.toList(this.buffer.peekAll()), this.buffer.available());
        // If the parse does not succeed, the bytes stay buffered and the status comes back without
        // the counter set.
        if (result.state == ParseState.Success) {
            GalsaRioStatusDetail detail = printerStatus.getDetail$stario10_release();
            Integer counter = parser.etbCounter;
            if (counter == null) {
                throw new IllegalStateException("Parse is not succeeded.");
            }

            // The parsed counter is stored in the ETB counter field of the status detail.
            detail.setEtbCounter$stario10_release(counter.intValue());
            // Removes only the parsed range, keeping any later bytes for the next call.
            this.buffer.removeRange(result.range);
        }

        return printerStatus;
    }

    @Override
    public GalsaRioStatus readStatus(int timeout) {
        try {
            long startAt;
            try {
                startAt = System.currentTimeMillis();
            } catch (Throwable clockError) {
                throw clockError;
            }

            BaseStatusParser parser = new PlainStatusParser();

            // The status is exchanged over a second connection on port 9101, retried until the timeout runs out.
            while (true) {
                long elapsed = 0L;
                LanPort portForExchange = null;
                try {
                    // The callees throw StarIO10Exception without declaring it.
                    if (false) {
                        throw (StarIO10Exception) null;
                    }
                    // A new port is built for each attempt, copying identifier and nicInfo from
                    // the main port.
                    portForExchange = new LanPort(this.tcpPort.identifier, 9101);
                    portForExchange.nicInfo = this.tcpPort.nicInfo;
                    long openElapsed;
                    if (startAt < 0L) {
                        openElapsed = 0L;
                    } else {
                        try {
                            openElapsed = System.currentTimeMillis() - startAt;
                        } catch (Throwable clockError) {
                            throw clockError;
                        }
                    }

                    // Each step gets whatever remains of the single timeout. For example, with
                    // timeout 3000 and 1200 ms already spent, open gets 1800.
                    portForExchange.open(timeout - (int) openElapsed);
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

                    // A failed attempt is retried after 100 ms until more than timeout ms have
                    // passed. After that, the last error is thrown.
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

                // Sends one zero byte on the main port after the exchange, within the remaining
                // time.
                this.tcpPort.write(CollectionsKt.listOf((byte) 0), timeout - (int) elapsed);
                GalsaRioStatus status = parser.status;
                // A null status after a completed exchange means the reply did not parse.
                if (status == null) {
                    throw new IllegalStateException("Parse is not succeeded.");
                }
                return status;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    @Override
    public Connection getPort() {
        return this.tcpPort;
    }
}
