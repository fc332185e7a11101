/*
 * Bluetooth channel that reads status by exchanging through a PrinterStatusParser and building the
 * result from that parser. readStatus drains pending input first, while readRawStatus runs the
 * same exchange without draining. execute hands the channel to a BasicPrintWaiter for
 * sendPreamble.
 */
package app.printer.raw;

import app.lan.BluetoothConnection;
import app.lan.Connection;
import app.printer.wait.BasicPrintWaiter;
import app.star.nic.parse.PrinterStatusParser;
import app.util.SerialIo;

import com.starmicronics.stario10.GalsaRioStatus;

import kotlin.jvm.internal.Intrinsics;

public final class SimplePrinter extends PrinterBase {
    public final BluetoothConnection port;

    public SimplePrinter(BluetoothConnection rawPort) {
        super(rawPort);
        Intrinsics.checkNotNullParameter(rawPort, "rawPort");
        this.port = rawPort;
    }

    @Override
    public void execute(int timeout) {
        (new BasicPrintWaiter(this)).sendPreamble(timeout);
    }

    @Override
    public GalsaRioStatus readRawStatus(int timeout) {
        PrinterStatusParser parser = new PrinterStatusParser();
        SerialIo.instance.exchange(this.port, parser, timeout);
        return parser.buildPrinterStatus();
    }

    @Override
    public GalsaRioStatus readStatus(int timeout) {
        // Discarding pending input first is the only difference from readRawStatus.
        this.port.drain();

        PrinterStatusParser parser = new PrinterStatusParser();
        SerialIo.instance.exchange(this.port, parser, timeout);
        return parser.buildPrinterStatus();
    }

    @Override
    public Connection getPort() {
        return this.port;
    }
}
