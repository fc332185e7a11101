/*
 * Printer adapter for a raw USB host port. The constructor passes the port to the base class and
 * also keeps it as port, so getPort and the status reads use the same object. readRawStatus has no
 * separate raw path and returns the parsed result of readStatus.
 */
package app.printer.raw;

import app.lan.Connection;
import app.lan.UsbHostPort;
import app.port.command.CashDrawerCommands;
import app.printer.wait.ProbePrintWaiter;
import app.star.nic.parse.AbstractStatusParser;
import app.star.nic.parse.NoEtbSupport;
import app.util.SerialIo;

import com.starmicronics.stario10.GalsaRioStatus;

import kotlin.collections.CollectionsKt;

public class UsbHostStatusPrinter extends PrinterBase {
    public final UsbHostPort port;

    public UsbHostStatusPrinter(UsbHostPort rawPort) {
        super(rawPort);
        this.port = rawPort;
    }

    @Override
    public Connection getPort() {
        return port;
    }

    /**
     * Blocks through ProbePrintWaiter for up to the given timeout, unlike the status-only printer
     * whose execute returns at once.
     */
    @Override
    public void execute(int timeout) {
        new ProbePrintWaiter(this).drainBuffer(timeout);
    }

    /**
     * Drains first so the exchange starts from an empty input, then parses one reply with a header
     * built from the cash drawer sequence.
     */
    @Override
    public GalsaRioStatus readStatus(int timeout) {
        port.drain();
        // A new parser is made for each read, so a status from an earlier read never carries into
        // this one.
        AbstractStatusParser parser = new NoEtbSupport();
        parser.setHeader(
            CollectionsKt.toList(CashDrawerCommands.codes.getSequence())
        );
        // exchange must finish before getStatus, which returns what the parser recorded during the
        // exchange.
        SerialIo.instance.exchange(port, parser, timeout);
        return parser.getStatus();
    }

    @Override
    public GalsaRioStatus readRawStatus(int timeout) {
        return readStatus(timeout);
    }
}
