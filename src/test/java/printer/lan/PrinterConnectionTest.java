/*
 * Drives PrinterConnection over Bluetooth against a StandInPrinter that is attached as a bonded
 * device before each test, so the port is found by the printer's name. Tests open a port with a
 * 5000 ms timeout and check that data written between beginCheckedBlock and endCheckedBlock
 * reaches the printer. They also read the firmware and status, and flip the printer's coverOpen
 * and paperEmpty fields to see how these show up as status flags and exceptions. Every opened port
 * is released in finally, so the next open of the same printer works.
 */
package printer.lan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.starmicronics.stario10.GalsaRioEmulation;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import standin.StandInBluetoothDevice;
import standin.StandInPrinter;

// The port layer of the app's print flow over Bluetooth, with a stand-in printer on the socket.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInBluetoothDevice.class)
public class PrinterConnectionTest {
    /**
     * JUnit makes a new test instance for each test, so state set on this printer in one test
     * never reaches another.
     */
    private final StandInPrinter printer = new StandInPrinter("TSP100IIIBI", GalsaRioEmulation.StarGraphic);

    @Before public void bond() {
        StandInBluetoothDevice.attach(printer, "00:11:62:00:00:01");
    }

    private PrinterConnection open() throws PrinterException {
        return PrinterConnection.getPort("BT:TSP100IIIBI", "", 5000, RuntimeEnvironment.getApplication());
    }

    @Test public void printsBetweenCheckedBlocksAndReadsFirmware() throws Exception {
        PrinterConnection port = open();
        try {
            assertFalse(port.beginCheckedBlock().offline);
            byte[] body = "receipt body".getBytes(StandardCharsets.US_ASCII);
            port.writePort(body, 0, body.length);
            assertFalse(port.endCheckedBlock().offline);
            // ISO-8859-1 turns each byte into one char, so the body is found even among the other
            // bytes the port sent around it.
            assertTrue(new String(printer.received(), StandardCharsets.ISO_8859_1).contains("receipt body"));

            Map<String, String> firmware = port.getFirmwareInformation();
            assertEquals("TSP100IIIBI", firmware.get("ModelName"));
            assertEquals("1.0", firmware.get("FirmwareVersion"));
        } finally {
            PrinterConnection.releasePort(port);
        }
        // released: the same printer opens again
        PrinterConnection.releasePort(open());
    }

    @Test public void offlinePrinterIsReportedWithItsCause() throws Exception {
        PrinterConnection port = open();
        try {
            printer.coverOpen = true;
            // With the cover open, beginning a block throws rather than returning an offline
            // status, while retrieveStatus still answers and names the cause.
            assertEquals("printer is offline", assertThrows(PrinterException.class, port::beginCheckedBlock).getMessage());
            PrinterStatus status = port.retrieveStatus();
            assertTrue(status.offline && status.coverOpen && !status.receiptPaperEmpty);

            printer.coverOpen = false;
            printer.paperEmpty = true;
            status = port.retrieveStatus();
            assertTrue(status.offline && status.receiptPaperEmpty && !status.coverOpen);

            // going offline while printing fails the end of the block
            printer.paperEmpty = false;
            port.beginCheckedBlock();
            printer.coverOpen = true;
            // Set before endCheckedBlock so that it gives up after 2000 ms.
            port.setEndCheckedBlockTimeoutMillis(2000);
            assertEquals("can not write to printer", assertThrows(PrinterException.class, port::endCheckedBlock).getMessage());
        } finally {
            PrinterConnection.releasePort(port);
        }
    }

    @Test public void portNamesChooseTheTransport() {
        // A port name whose prefix picks no transport fails with PrinterException, even with a
        // null context.
        assertThrows(PrinterException.class, () -> PrinterConnection.getPort("COM1:", "", 1000, null));
        // A BT name that matches no bonded device also fails with PrinterException.
        assertThrows(PrinterException.class, () -> PrinterConnection.getPort("BT:No such printer", "", 1000, RuntimeEnvironment.getApplication()));
    }
}
