/*
 * Reads printer status over a USB port through a single status exchange. execute does nothing, and
 * readRawStatus returns the same result as readStatus.
 */
package app.printer.raw;

import app.lan.Connection;
import app.lan.UsbPort;
import app.port.command.CashDrawerCommands;
import app.star.nic.parse.AbstractStatusParser;
import app.star.nic.parse.NoEtbSupport;
import app.util.SerialIo;

import com.starmicronics.stario10.GalsaRioStatus;

import kotlin.collections.CollectionsKt;

public class RawPortStatusPrinter extends PrinterBase {
    public final UsbPort port;

    public RawPortStatusPrinter(UsbPort rawPort) {
        super(rawPort);
        this.port = rawPort;
    }

    @Override
    public Connection getPort() {
        return port;
    }

    @Override
    public void execute(int timeout) {
    }

    @Override
    public GalsaRioStatus readStatus(int timeout) {
        // The port is drained, and the parser is given the cash drawer sequence as its header
        // before SerialIo runs the exchange. The status is then taken from that same parser.
        port.drain();
        AbstractStatusParser parser = new NoEtbSupport();
        parser.setHeader(
            CollectionsKt.toList(CashDrawerCommands.codes.getSequence())
        );
        SerialIo.instance.exchange(port, parser, timeout);
        return parser.getStatus();
    }

    @Override
    public GalsaRioStatus readRawStatus(int timeout) {
        return readStatus(timeout);
    }
}
