/*
 * Bluetooth channel that reads status with a NoEtbSupport parser whose header is the
 * CashDrawerCommands sequence. Each read drains the port and then exchanges over the same
 * connection, with no retry. readRawStatus gives the same result as readStatus, and execute hands
 * the channel to a ProbePrintWaiter for drainBuffer.
 */
package app.printer.raw;

import app.lan.BluetoothConnection;
import app.lan.Connection;
import app.port.command.CashDrawerCommands;
import app.printer.wait.ProbePrintWaiter;
import app.star.nic.parse.AbstractStatusParser;
import app.star.nic.parse.NoEtbSupport;
import app.util.SerialIo;

import com.starmicronics.stario10.GalsaRioStatus;

import kotlin.jvm.internal.Intrinsics;

public final class HybridPrinter extends PrinterBase {
    public final BluetoothConnection port;

    public HybridPrinter(BluetoothConnection rawPort) {
        super(rawPort);
        Intrinsics.checkNotNullParameter(rawPort, "rawPort");
        this.port = rawPort;
    }

    @Override
    public void execute(int timeout) {
        (new ProbePrintWaiter(this)).drainBuffer(timeout);
    }

    @Override
    public GalsaRioStatus readRawStatus(int timeout) {
        return this.readStatus(timeout);
    }

    @Override
    public GalsaRioStatus readStatus(int timeout) {
        // Pending input is discarded before the header is set and the exchange starts.
        this.port.drain();

        AbstractStatusParser parser = new NoEtbSupport();

        parser.setHeader(CashDrawerCommands.codes.getSequence());

        // A failure or timeout in the exchange propagates to the caller.
        SerialIo.instance.exchange(this.port, parser, timeout);
        return parser.getStatus();
    }

    @Override
    public Connection getPort() {
        return this.port;
    }
}
