/*
 * Runs a request/response exchange with a printer over either a Connection or a PrinterChannel,
 * chosen by runtime type. sendAndAwait writes the StatusParser's header, then polls the endpoint
 * and feeds what it reads to the parser until the parser reports success or failure. On success,
 * readRange reads the parsed range from the endpoint. The helper methods return empty lists or
 * false for any other endpoint type.
 */
package app.util;

import android.util.Range;

import app.lan.Connection;
import app.star.nic.parse.ParseResult;
import app.star.nic.parse.ParseState;
import app.star.nic.parse.StatusParser;
import app.printer.raw.PrinterChannel;

import com.starmicronics.stario10.StarIO10BadResponseException;
import com.starmicronics.stario10.StarIO10CommunicationException;
import com.starmicronics.stario10.log.Logger;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class SerialIo {
    public static final Exchanger instance = new Exchanger();

    public static final class Exchanger {
        public final List<Byte> readBytes(Object endpoint, int maxLength) {
            List<Byte> bytes;
            if (endpoint instanceof Connection) {
                bytes = ((Connection) endpoint).readAvailable(maxLength);
            } else if (endpoint instanceof PrinterChannel) {
                bytes = ((PrinterChannel) endpoint).peekBytes(maxLength);
            } else {
                bytes = CollectionsKt.emptyList();
            }
            return bytes;
        }

        public final List<Byte> readRange(Object endpoint, Range<Integer> range) {
            if (endpoint instanceof Connection) {
                return ((Connection) endpoint).readRange(range);
            }
            return endpoint instanceof PrinterChannel ? ((PrinterChannel) endpoint).readRange(range) : CollectionsKt.emptyList();
        }

        public final void exchange(Connection connection, StatusParser statusParser, int timeout) {
            sendAndAwait(connection, statusParser, timeout);
        }

        /**
         * Controls the polling loop. For a Connection it reports whether the connection is open
         * rather than whether bytes are waiting, so an open connection keeps being polled until
         * success, failure or timeout.
         */
        public final boolean hasPendingData(Object endpoint) {
            return endpoint instanceof Connection ? ((Connection) endpoint).isOpen() : endpoint instanceof PrinterChannel ? ((PrinterChannel) endpoint).hasData() : false;
        }

        /**
         * Writes the parser header, then polls every 10 ms until the parser succeeds or fails, the
         * endpoint stops having data, or more than timeout milliseconds pass since entry.
         */
        public final void sendAndAwait(Object endpoint, StatusParser statusParser, int timeout) {
            try {
                long startTime = System.currentTimeMillis();
                List<Byte> header = statusParser.getHeader();
                long waited = 0;
                // startTime comes from currentTimeMillis, so elapsed is normally the time spent
                // getting the header; with a 1000 ms timeout and 3 ms spent, the write is given
                // 997.
                long elapsed = startTime < 0 ? 0 : System.currentTimeMillis() - startTime;
                // The write gets whatever remains of the timeout millisecond budget.
                int remaining = timeout - ((int) elapsed);
                // An endpoint of neither type gets no write, and because hasPendingData then
                // returns false, it goes straight to the "Open failed." error.
                if (endpoint instanceof Connection) {
                    ((Connection) endpoint).write(header, remaining);
                } else if (endpoint instanceof PrinterChannel) {
                    ((PrinterChannel) endpoint).writeBytes(header, remaining);
                }
                while (hasPendingData(endpoint)) {
                    // An empty read skips parsing and goes directly to the timeout check.
                    List<Byte> readBytes = readBytes(endpoint, 65535);
                    if (!readBytes.isEmpty()) {
                        ParseResult parse = statusParser.parse(readBytes, readBytes.size());
                        ParseState state = parse.state;
                        if (state == ParseState.Success) {
                            // The result of readRange is discarded, so the call only serves to
                            // read the matched span from the endpoint.
                            readRange(endpoint, parse.range);
                            return;
                        } else if (state == ParseState.Failure) {
                            StarIO10BadResponseException error = new StarIO10BadResponseException("Bad response from device.");
                            Logger.Companion.newLogEntry(this).log(() -> Logger.Companion.formatError(error));
                            throw error;
                        }
                    }
                    // waited counts from the same startTime as the write, so write time counts
                    // against the budget. The test is strictly greater than, so a 1000 ms timeout
                    // throws only after more than 1000 ms.
                    if (startTime >= 0) {
                        waited = System.currentTimeMillis() - startTime;
                    }
                    if (timeout < waited) {
                        StarIO10CommunicationException error = new StarIO10CommunicationException("Request timed out.");
                        Logger.Companion.newLogEntry(this).log(() -> Logger.Companion.formatError(error));
                        throw error;
                    }
                    // An interrupt during the sleep surfaces as InterruptedException through
                    // rethrow.
                    Thread.sleep(10);
                }
                // Reached when hasPendingData turns false before the parser finishes, including at
                // entry.
                StarIO10CommunicationException error = new StarIO10CommunicationException("Open failed.");
                Logger.Companion.newLogEntry(this).log(() -> Logger.Companion.formatError(error));
                throw error;
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        // Rethrows checked exceptions without declaring them
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
