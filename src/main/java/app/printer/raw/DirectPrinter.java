/*
 * Channel for a USB host port that reads status by exchanging through a PrinterStatusParser and
 * building the result from that parser. readStatus drains the port first, while readRawStatus runs
 * the same exchange without draining. execute hands the channel to a BasicPrintWaiter for
 * sendPreamble.
 */
package app.printer.raw;

import app.lan.Connection;
import app.lan.UsbHostPort;
import app.printer.wait.BasicPrintWaiter;
import app.star.nic.parse.PrinterStatusParser;
import app.util.SerialIo;

import com.starmicronics.stario10.GalsaRioStatus;

import kotlin.jvm.internal.Intrinsics;

public final class DirectPrinter extends PrinterBase {
    public final UsbHostPort port;

    public DirectPrinter(UsbHostPort rawPort) {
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
        // Discarding pending input first means the parser sees only bytes that arrive during this
        // exchange.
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
