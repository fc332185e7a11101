/*
 * Base for every channel PrinterFactory builds. It forwards reads, writes, close and drain to the
 * connection and leaves readStatus and readRawStatus to subclasses. fetchStatus and fetchRawStatus
 * call those readers and log the result through a message supplier. The defaults go through
 * getPort, so a subclass that overrides it redirects them all.
 */
package app.printer.raw;

import android.util.Range;

import app.lan.Connection;

import com.starmicronics.stario10.StarIO10CommunicationException;
import com.starmicronics.stario10.GalsaRioEmulation;
import com.starmicronics.stario10.GalsaRioStatus;
import com.starmicronics.stario10.log.Logger;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public abstract class PrinterBase implements PrinterChannel {
    public GalsaRioEmulation emulation;
    /**
     * Connection given at construction; subclasses may also keep it under a narrower type.
     */
    public final Connection port;

    public PrinterBase(Connection rawPort) {
        Intrinsics.checkNotNullParameter(rawPort, "rawPort");
        this.port = rawPort;
        // Stays Unknown until the field is assigned; PrinterFactory assigns it before returning a
        // channel.
        this.emulation = GalsaRioEmulation.Unknown;
    }

    // Rethrows checked exceptions (such as InterruptedException) without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    @Override
    public void clear() {
        // Buffered subclasses extend this to empty their own buffers after the close.
        this.getPort().close();
    }

    @Override
    public void discard() {
        this.getPort().drain();
    }

    @Override
    public GalsaRioStatus fetchRawStatus(int timeout) {
        GalsaRioStatus status = this.readRawStatus(timeout);
        Logger.Companion.newLogEntry(this).log(new RawStatusLogger(status));
        return status;
    }

    @Override
    public GalsaRioStatus fetchStatus(int timeout) {
        GalsaRioStatus status = this.readStatus(timeout);
        Logger.Companion.newLogEntry(this).log(new StatusLogger(status));
        return status;
    }

    @Override
    public Connection getPort() {
        return this.port;
    }

    @Override
    public boolean hasData() {
        // Reports whether the port is open, not whether bytes are waiting.
        return this.getPort().isOpen();
    }

    @Override
    public List<Byte> peekBytes(int max) {
        return this.getPort().readAvailable(max);
    }

    @Override
    public List<Byte> readBytes(int max) {
        return this.getPort().read(max);
    }

    @Override
    public List<Byte> readBytesWithTimeout(int max, int timeout) {
        try {
            List<Byte> readBuffer = new ArrayList<>();

            long startAt;
            try {
                startAt = System.currentTimeMillis();
            } catch (Throwable clockError) {
                throw clockError;
            }

            while (true) {
                // Requests only the bytes still missing; for example, max 8 with 5 already held
                // asks for 3.
                List<Byte> data = this.readBytes(max - readBuffer.size());
                readBuffer.addAll(data);
                // Returns only once exactly max bytes have been collected.
                if (readBuffer.size() == max) {
                    return readBuffer;
                }

                long elapsed;
                long readTime;
                if (startAt < 0L) {
                    readTime = 0L;
                } else {
                    try {
                        elapsed = System.currentTimeMillis() - startAt;
                    } catch (Throwable clockError) {
                        throw clockError;
                    }
                    readTime = elapsed;
                }

                // The clock is checked after each read, so a read that ends late can still
                // succeed; with timeout 100 the method gives up only after more than 100 ms.
                if ((long) timeout < readTime) {
                    StarIO10CommunicationException error = new StarIO10CommunicationException("Request timed out.");
                    Logger.Companion.newLogEntry(this).log(new TimeoutLogger(error));
                    throw error;
                }

                Thread.sleep(10L);
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    @Override
    public List<Byte> readRange(Range<Integer> range) {
        Intrinsics.checkNotNullParameter(range, "range");
        return this.getPort().readRange(range);
    }

    @Override
    public void writeBytes(List<Byte> data, int timeout) {
        Intrinsics.checkNotNullParameter(data, "data");
        this.getPort().write(data, timeout);
    }

    public GalsaRioEmulation getEmulation() {
        return this.emulation;
    }

    /**
     * Status read without logging; several subclasses simply delegate this to readStatus.
     */
    public abstract GalsaRioStatus readRawStatus(int timeout);

    /**
     * Status read used by fetchStatus; each implementation decides whether to drain first or
     * retry.
     */
    public abstract GalsaRioStatus readStatus(int timeout);
}
