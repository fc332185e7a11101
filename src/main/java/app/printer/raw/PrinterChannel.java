/*
 * Operations a printer channel offers its callers: byte reads and writes on the connection, status
 * fetches bounded by a timeout, and clear, discard and execute. PrinterBase supplies most of them,
 * and its subclasses supply execute and the status readers.
 */
package app.printer.raw;

import android.util.Range;

import app.lan.Connection;

import com.starmicronics.stario10.GalsaRioStatus;

import java.util.List;

public interface PrinterChannel {
    void clear();

    void discard();

    GalsaRioStatus fetchRawStatus(int timeout);

    GalsaRioStatus fetchStatus(int timeout);

    void execute(int timeout);

    boolean hasData();

    List<Byte> peekBytes(int max);

    List<Byte> readBytes(int max);

    List<Byte> readBytesWithTimeout(int max, int timeout);

    List<Byte> readRange(Range<Integer> range);

    void writeBytes(List<Byte> data, int timeout);

    Connection getPort();
}
