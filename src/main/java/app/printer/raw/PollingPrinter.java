/*
 * USB host channel whose readStatus sends no request: it reads the port and keeps the last status
 * a NoEtbSupport parser finds in the incoming data. readStatus calls pollStatus every 10 ms until
 * a status appears or timeout ms pass, then logs and throws StarIO10CommunicationException.
 * discard also runs pollStatus, so discarding reads and parses pending input instead of draining
 * the port. execute hands the channel to a ProbePrintWaiter for sendReset.
 */
package app.printer.raw;

import app.lan.UsbHostPort;
import app.printer.wait.ProbePrintWaiter;
import app.star.nic.parse.AbstractStatusParser;
import app.star.nic.parse.NoEtbSupport;
import app.star.nic.parse.ParseResult;
import app.star.nic.parse.ParseState;

import com.starmicronics.stario10.StarIO10CommunicationException;
import com.starmicronics.stario10.GalsaRioStatus;
import com.starmicronics.stario10.log.Logger;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class PollingPrinter extends PrinterBase {
    public PollingPrinter(UsbHostPort rawPort) {
        super(rawPort);
        Intrinsics.checkNotNullParameter(rawPort, "rawPort");
    }

    // Rethrows checked exceptions (such as InterruptedException) without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    @Override
    public void discard() {
        // Replaces the drain in PrinterBase: input is read and parsed, and the resulting status is
        // dropped.
        this.pollStatus();
    }

    @Override
    public void execute(int timeout) {
        (new ProbePrintWaiter(this)).sendReset(timeout);
    }

    @Override
    public GalsaRioStatus readRawStatus(int timeout) {
        return this.readStatus(timeout);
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

            while (true) {
                // Each poll starts from null, so only a status parsed during this poll counts.
                GalsaRioStatus status = this.pollStatus();
                if (status == null) {
                    long elapsed;
                    if (startAt < 0L) {
                        elapsed = 0L;
                    } else {
                        try {
                            elapsed = System.currentTimeMillis() - startAt;
                        } catch (Throwable clockError) {
                            throw clockError;
                        }
                    }

                    // Example: with timeout 500, an elapsed time of 490 sleeps and polls again,
                    // while 500 falls through to the timeout error.
                    if ((long) timeout > elapsed) {
                        Thread.sleep(10L);
                        continue;
                    }
                }

                if (status == null) {
                    // Reached only when the last poll found nothing and the time has run out.
                    StarIO10CommunicationException error = new StarIO10CommunicationException("Request timed out.");
                    Logger.Companion.newLogEntry(this).log(new PollTimeoutLogger(error));
                    throw error;
                }

                return status;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Reads until the port is empty, or until a read was consumed whole and two statuses have been parsed.
    public final GalsaRioStatus pollStatus() {
        // Keeps the last successful parse, so a later status in the same drain replaces an earlier
        // one.
        GalsaRioStatus result = null;
        int parsedCount = 0;

        List<Byte> data;
        int readBytesSize;
        do {
            // Each chunk of up to 1024 bytes is parsed alone by a new parser; nothing carries over
            // between reads.
            AbstractStatusParser parser = new NoEtbSupport();
            data = this.getPort().read(1024);
            ParseResult parseResult = parser.parse(data, data.size());
            int upper = parseResult.range.getUpper().intValue();
            Integer lower = parseResult.range.getLower();
            Intrinsics.checkNotNullExpressionValue(lower, "parseResult.range.lower");
            // The span the parser consumed, from the lower to the upper end of its range.
            readBytesSize = upper - lower.intValue();
            if (parseResult.state == ParseState.Success) {
                ++parsedCount;
                result = parser.getStatus();
            }
        } while (!data.isEmpty() && (readBytesSize != data.size() || 2 > parsedCount));

        return result;
    }
}
