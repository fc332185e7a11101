/*
 * Bluetooth channel that only reads status: execute does nothing, and both status readers drain
 * the port, exchange through a SimpleStatusParser and return its status. A parse that leaves the
 * status null ends in IllegalStateException rather than a null result.
 */
package app.printer.raw;

import app.lan.BluetoothConnection;
import app.lan.Connection;
import app.star.nic.parse.SimpleStatusParser;
import app.util.SerialIo;

import com.starmicronics.stario10.GalsaRioStatus;

import kotlin.jvm.internal.Intrinsics;

public final class StatusOnlyPrinter extends PrinterBase {
    public final BluetoothConnection port;

    public StatusOnlyPrinter(BluetoothConnection rawPort) {
        super(rawPort);
        Intrinsics.checkNotNullParameter(rawPort, "rawPort");
        this.port = rawPort;
    }

    /**
     * Nothing is sent or awaited for this channel.
     */
    @Override
    public void execute(int timeout) {
    }

    @Override
    public GalsaRioStatus readRawStatus(int timeout) {
        // Shares readStatus, so raw reads drain the port too.
        return this.readStatus(timeout);
    }

    @Override
    public GalsaRioStatus readStatus(int timeout) {
        this.port.drain();

        GalsaRioStatus status;

        SimpleStatusParser parser = new SimpleStatusParser();
        SerialIo.instance.exchange(this.port, parser, timeout);
        status = parser.status;
        if (status == null) {
            throw new IllegalStateException("Parse is not succeeded.");
        } else {
            return status;
        }
    }

    @Override
    public Connection getPort() {
        return this.port;
    }
}
