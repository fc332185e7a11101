/*
 * Opens a TCP port to a LanStandIn printer with a 3000 ms timeout and no Android context, which
 * the LAN path works without. The port must be a LanPrinterPort and must report the printer's
 * model name. retrieveStatus then throws IllegalArgumentException with the shown message.
 * releasePort runs in finally, so the port is freed even when an assertion fails, before
 * try-with-resources closes the LanStandIn.
 */
package printer.lan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.starmicronics.stario10.GalsaRioEmulation;
import org.junit.Test;
import standin.LanStandIn;
import standin.StandInPrinter;

// "TCP:" reaches LanPrinterPort; its UDP query and the data connection work, and the
// status path stops on its hidden bytes: the 13-byte status query is an empty array.
public class LanPrinterPortTest {
    @Test public void tcpPortConnectsAndStatusStopsOnHiddenQuery() throws Exception {
        try (LanStandIn lan = new LanStandIn(new StandInPrinter("TSP100IIILAN", GalsaRioEmulation.StarGraphic), "TSP143IIILAN (STR_T-001)")) {
            PrinterConnection port = PrinterConnection.getPort("TCP:" + lan.address, "", 3000, null);
            try {
                assertTrue(port instanceof LanPrinterPort);
                assertEquals("TSP100IIILAN", port.getFirmwareInformation().get("ModelName"));
                IllegalArgumentException stop = assertThrows(IllegalArgumentException.class, port::retrieveStatus);
                assertEquals("illegal length or offset", stop.getMessage());
            } finally {
                PrinterConnection.releasePort(port);
            }
        }
    }
}
