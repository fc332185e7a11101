/*
 * Implements the open/closed lifecycle shared by all transports and leaves the actual I/O to hooks
 * that subclasses fill in. Each public operation except isOpen and matchesInterface first checks
 * the opened flag, logs a typed error object and throws if the state is wrong. It then delegates:
 * open runs ensureReady and connect, close runs disconnect, read goes to readBlocking,
 * readAvailable to peekData, readRange to readBuffered, and write runs ensureReady and writeData.
 * drain and readWithTimeout are loops built on read.
 */
package app.lan;

import android.util.Range;

import app.util.TextUtils;

import com.starmicronics.stario10.InterfaceType;
import com.starmicronics.stario10.StarIO10CommunicationException;
import com.starmicronics.stario10.StarIO10InvalidOperationException;
import com.starmicronics.stario10.log.Logger;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseConnection implements Connection {

    public final String identifier;
    /**
     * True between a successful open and the next close; open sets it only after connect returns,
     * so a connect that throws leaves the connection closed and open can be called again.
     */
    public boolean opened;

    public BaseConnection(String identifier) {
        this.identifier = identifier;
    }

    @Override
    public void close() {
        if (!opened) {
            StarIO10InvalidOperationException error = new StarIO10InvalidOperationException("Not opened.");
            Logger.Companion.newLogEntry(this).log(new CloseNotOpenedLog(error));
            throw error;
        }

        // disconnect runs before the flag is cleared, so if it throws, opened stays true.
        disconnect();
        opened = false;
    }

    @Override
    public List<Byte> read(int size) {
        if (!opened) {
            StarIO10InvalidOperationException error = new StarIO10InvalidOperationException("Not opened.");
            Logger.Companion.newLogEntry(this).log(new ReadNotOpenedLog(error));
            throw error;
        }

        return readBlocking(size);
    }

    @Override
    public List<Byte> readAvailable(int size) {
        if (!opened) {
            StarIO10InvalidOperationException error = new StarIO10InvalidOperationException("Not opened.");
            Logger.Companion.newLogEntry(this).log(new ReadAvailableNotOpenedLog(error));
            throw error;
        }

        return peekData(size);
    }

    @Override
    public boolean isOpen() {
        return opened;
    }

    @Override
    public void drain() {
        if (!opened) {
            StarIO10InvalidOperationException error = new StarIO10InvalidOperationException("Not opened.");
            Logger.Companion.newLogEntry(this).log(new DrainNotOpenedLog(error));
            throw error;
        }

        //noinspection StatementWithEmptyBody
        while (!this.read(1024).isEmpty()) { /* Drain */ }
    }

    @Override
    public void open(int timeout) {
        if (opened) {
            StarIO10InvalidOperationException error = new StarIO10InvalidOperationException("Already Opened.");
            Logger.Companion.newLogEntry(this).log(new OpenAlreadyOpenedLog(error));
            throw error;
        }

        this.ensureReady();
        this.connect(timeout);
        opened = true;
    }

    @Override
    public void write(List<Byte> data, int timeout) {
        if (!opened) {
            StarIO10InvalidOperationException error = new StarIO10InvalidOperationException("Not opened.");
            Logger.Companion.newLogEntry(this).log(new WriteNotOpenedLog(error));
            throw error;
        }

        // The host state is checked again on every write, not only at open.
        this.ensureReady();
        this.writeData(data, timeout);
    }

    @Override
    public List<Byte> readWithTimeout(int size, int timeout) {
        if (!opened) {
            StarIO10InvalidOperationException error = new StarIO10InvalidOperationException("Not opened.");
            Logger.Companion.newLogEntry(this).log(new ReadExactNotOpenedLog(error));
            throw error;
        }

        this.ensureReady();

        // timeout is in milliseconds, measured from this point with System.currentTimeMillis.
        List<Byte> result = new ArrayList<>();
        long startTime = System.currentTimeMillis();

        // Poll until the requested number of bytes has arrived or the timeout elapses
        while (true) {
            // Each pass asks only for the bytes still missing, e.g. size 10 with 4 bytes on the
            // first pass requests 6 on the next.
            result.addAll(this.read(size - result.size()));

            if (result.size() == size) {
                return result;
            }

            // The check follows the read, so at least one read always happens; with timeout 100
            // the loop keeps polling until more than 100 ms have passed, pausing 10 ms between
            // passes.
            if (timeout < (startTime >= 0 ? System.currentTimeMillis() - startTime : 0)) {
                StarIO10CommunicationException error = new StarIO10CommunicationException("Request timed out.");
                Logger.Companion.newLogEntry(this).log(new ReadTimeoutLog(error));
                throw error;
            }

            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt propagates unchecked, so the method needs no throws clause.
                throw sneakyThrow(e);
            }
        }
    }

    @Override
    public List<Byte> readRange(Range<Integer> range) {
        if (!opened) {
            StarIO10InvalidOperationException error = new StarIO10InvalidOperationException("Not opened.");
            Logger.Companion.newLogEntry(this).log(new ReadRangeNotOpenedLog(error));
            throw error;
        }

        return this.readBuffered(range);
    }

    @Override
    public boolean matchesInterface(InterfaceType interfaceType, String identifier) {
        // Only the queried identifier is normalized here; a match needs equal interface types and
        // the normalized value in the subclass's identifier list.
        String normalizedIdentifier = TextUtils.Helpers.normalizeMacAddress(identifier);

        return getInterfaceType() == interfaceType && getIdentifiers().contains(normalizedIdentifier);
    }

    public abstract void connect(int timeout);
    public abstract List<String> getIdentifiers();
    public abstract List<Byte> readBlocking(int size);
    public abstract List<Byte> readBuffered(Range<Integer> range);
    public abstract List<Byte> peekData(int limit);
    public abstract void ensureReady();
    public abstract void disconnect();
    public abstract void writeData(List<Byte> data, int timeout);

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    protected static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so the cast is not checked at run
        // time and the original exception propagates; the method never returns, and its return
        // type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
