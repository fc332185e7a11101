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

import galsario.logging.TracedLogger;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class SerialIo {
    public static final Exchanger instance = new Exchanger();

    /**
     * Dispatches on the endpoint type; any object other than Connection or PrinterChannel reads
     * empty and never has pending data.
     */
    public static final class Exchanger {
        public final List<Byte> readBytes(Object obj, int i) {
            List<Byte> bytes;
            List<Byte> list = CollectionsKt.emptyList();
            if (obj instanceof Connection) {
                bytes = ((Connection) obj).readAvailable(i);
            } else if (obj instanceof PrinterChannel) {
                bytes = ((PrinterChannel) obj).peekBytes(i);
            } else {
                bytes = list;
            }
            return bytes;
        }

        public final List<Byte> readRange(Object obj, Range<Integer> range) {
            List<Byte> empty = CollectionsKt.emptyList();
            if (obj instanceof Connection) {
                return ((Connection) obj).readRange(range);
            }
            return obj instanceof PrinterChannel ? ((PrinterChannel) obj).readRange(range) : empty;
        }

        /**
         * Same as sendAndAwait, limited to a Connection.
         */
        public final void exchange(Connection connection, StatusParser statusParser, int i) {
            sendAndAwait(connection, statusParser, i);
        }

        public final boolean hasPendingData(Object obj) {
            // For a Connection this only checks that it is open, so polling goes on while no bytes
            // arrive, until the timeout.
            return obj instanceof Connection ? ((Connection) obj).isOpen() : obj instanceof PrinterChannel ? ((PrinterChannel) obj).hasData() : false;
        }

        /**
         * Writes the parser header, then polls every 10 ms until the parser succeeds or fails, the
         * endpoint stops having data, or more than i milliseconds pass since entry.
         */
        public final void sendAndAwait(Object obj, StatusParser statusParser, int i) {
            try {
                Object obj2 = obj;
                long currentTimeMillis = System.currentTimeMillis();
                List<Byte> header = statusParser.getHeader();
                long waited = 0;
                long elapsed = currentTimeMillis < ((long) 0) ? 0 : System.currentTimeMillis() - currentTimeMillis;
                // The write gets whatever remains of the i millisecond budget.
                int i3 = i - ((int) elapsed);
                if (obj2 instanceof Connection) {
                    ((Connection) obj2).write(header, i3);
                } else if (obj2 instanceof PrinterChannel) {
                    ((PrinterChannel) obj2).writeBytes(header, i3);
                }
                while (hasPendingData(obj)) {
                    // Reads up to 65535 bytes per poll.
                    List<Byte> readBytes = readBytes(obj2, 65535);
                    if (!readBytes.isEmpty()) {
                        ParseResult parse = statusParser.parse(readBytes, readBytes.size());
                        ParseState state = parse.state;
                        // On success the parsed range is read back from the endpoint and the
                        // result discarded. Any other state keeps polling.
                        if (state == ParseState.Success) {
                            readRange(obj2, parse.range);
                            return;
                        } else if (state == ParseState.Failure) {
                            StarIO10BadResponseException starIO10BadResponseException = new StarIO10BadResponseException("Bad response from device.");
                            TracedLogger logger = Logger.Companion.newLogEntry(this);
                            logger.log(() -> Logger.Companion.formatError(starIO10BadResponseException));
                            throw starIO10BadResponseException;
                        }
                    }
                    long j = (long) i;
                    if (currentTimeMillis >= ((long) 0)) {
                        waited = System.currentTimeMillis() - currentTimeMillis;
                    }
                    // The timeout is checked after every poll, even when a partial response has
                    // arrived.
                    if (j < waited) {
                        StarIO10CommunicationException starIO10CommunicationException = new StarIO10CommunicationException("Request timed out.");
                        TracedLogger logger2 = Logger.Companion.newLogEntry(this);
                        logger2.log(() -> Logger.Companion.formatError(starIO10CommunicationException));
                        throw starIO10CommunicationException;
                    }
                    Thread.sleep(10);
                }
                // Reached when hasPendingData turns false before the parser reaches a result.
                StarIO10CommunicationException starIO10CommunicationException2 = new StarIO10CommunicationException("Open failed.");
                TracedLogger logger3 = Logger.Companion.newLogEntry(this);
                logger3.log(() -> Logger.Companion.formatError(starIO10CommunicationException2));
                throw starIO10CommunicationException2;
            } catch (Throwable thrown) {
                // Every throwable, including an InterruptedException from the sleep, leaves
                // unchanged and unwrapped.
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
