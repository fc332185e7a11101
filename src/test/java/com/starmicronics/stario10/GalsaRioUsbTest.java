/*
 * End-to-end tests of GalsaRio over USB host devices and USB accessories, using
 * StandInUsbDeviceConnection and StandInUsbAccessory. They reuse await, contains and failure from
 * GalsaRioBluetoothTest. Each test attaches a StandInPrinter under a product name and serial,
 * opens by that serial, and checks the model, status and print results. The last test removes the
 * USB device. It then shows that an open with auto-switch on still reaches the same printer over
 * its Bluetooth attachment.
 */
package com.starmicronics.stario10;

import static com.starmicronics.stario10.GalsaRioBluetoothTest.await;
import static com.starmicronics.stario10.GalsaRioBluetoothTest.contains;
import static com.starmicronics.stario10.GalsaRioBluetoothTest.failure;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import com.starmicronics.stario10.starxpandcommand.DocumentBuilder;
import com.starmicronics.stario10.starxpandcommand.PrinterBuilder;
import com.starmicronics.stario10.starxpandcommand.StarXpandCommandBuilder;
import com.starmicronics.stario10.starxpandcommand.printer.CutType;
import java.nio.charset.StandardCharsets;
import kotlin.collections.ArraysKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbManager;
import standin.StandInBluetoothDevice;
import standin.StandInPrinter;
import standin.StandInUsbAccessory;
import standin.StandInUsbDeviceConnection;

// Open, status, print, read, monitors and errors over USB, and auto-switching.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInUsbDeviceConnection.class, StandInBluetoothDevice.class})
public class GalsaRioUsbTest {
    // The serial number is the identifier. autoSwitch decides whether an open may move to another
    // interface when USB fails.
    static GalsaRio galsaRio(String identifier, boolean autoSwitch) {
        return new GalsaRio(new StarConnectionSettings(identifier, InterfaceType.Usb, autoSwitch),
                RuntimeEnvironment.getApplication());
    }

    @Test
    public void escPosPrinterOnUsbHostPrintsUntilThePrintEndCounterMoves() throws Exception {
        StandInPrinter printer = new StandInPrinter("BSC10", GalsaRioEmulation.EscPos);
        StandInUsbDeviceConnection.attach(printer, "Star BSC10", "BSC10-0001");
        GalsaRio galsaRio = galsaRio("BSC10-0001", false);
        await(galsaRio.openAsync());
        assertEquals(GalsaRioModel.BSC10, galsaRio.getInformation().getModel());
        assertEquals(GalsaRioEmulation.EscPos, galsaRio.getInformation().getEmulation());
        byte[] data = "receipt\n".getBytes(StandardCharsets.US_ASCII);
        await(galsaRio.printRawDataAsync(ArraysKt.toList(data)));
        // A second print must end too, so the printer's print-end counter has to move again after
        // the first print.
        await(galsaRio.printRawDataAsync(ArraysKt.toList(data)));
        assertTrue(contains(printer.received(), data));

        // The general error flag alone gives an error status with no paper or cover condition.
        printer.error = true;
        GalsaRioStatus status = await(galsaRio.getStatusAsync());
        assertTrue(status.getHasError() && !status.getPaperEmpty() && !status.getCoverOpen());
        await(galsaRio.closeAsync());
    }

    @Test
    public void legacyStarPrinterOnUsbHostReportsStatusByItself() throws Exception {
        // An older model with StarGraphic emulation. The status checks pass without any print
        // sent.
        StandInPrinter printer = new StandInPrinter("TSP100U", GalsaRioEmulation.StarGraphic);
        StandInUsbDeviceConnection.attach(printer, "Star TSP143", "TSP143-0001");
        GalsaRio galsaRio = galsaRio("TSP143-0001", false);
        await(galsaRio.openAsync());
        assertEquals(GalsaRioModel.TSP100U, galsaRio.getInformation().getModel());
        assertFalse(await(galsaRio.getStatusAsync()).getCoverOpen());
        printer.coverOpen = true;
        assertTrue(await(galsaRio.getStatusAsync()).getCoverOpen());
        await(galsaRio.closeAsync());
    }

    @Test
    public void accessoryPrinterPrintsAStarXpandDocument() throws Exception {
        StandInPrinter printer = new StandInPrinter("TSP100IV", GalsaRioEmulation.StarPRNT);
        StandInUsbAccessory.attach(printer, "Star TSP143IV", "ACC-0001");
        GalsaRio galsaRio = galsaRio("ACC-0001", false);
        await(galsaRio.openAsync());
        assertEquals(GalsaRioModel.TSP100IV, galsaRio.getInformation().getModel());
        assertEquals(GalsaRioEmulation.StarPRNT, galsaRio.getInformation().getEmulation());

        String commands = new StarXpandCommandBuilder().addDocument(new DocumentBuilder()
                .addPrinter(new PrinterBuilder().actionPrintText("Thank you\n").actionCut(CutType.Partial)))
                .getCommands();
        await(galsaRio.printAsync(commands));
        // the native parser stand-in hands on the command text
        assertTrue(contains(printer.received(), commands.getBytes(StandardCharsets.UTF_8)));

        printer.coverOpen = true;
        assertTrue(await(galsaRio.getStatusAsync()).getCoverOpen());
        await(galsaRio.closeAsync());
        // The cover is closed again before reopening, so the second open runs on a printer with no
        // error.
        printer.coverOpen = false;
        await(galsaRio.openAsync());
        await(galsaRio.closeAsync());
    }

    @Test
    public void autoSwitchReachesTheStoredBluetoothAddressWhenUsbIsGone() throws Exception {
        StandInPrinter printer = new StandInPrinter("TSP100IV", GalsaRioEmulation.StarPRNT);
        // The same printer is attached twice: once as a USB device, whose handle is kept so it can
        // be removed, and once over Bluetooth.
        UsbDevice device = StandInUsbDeviceConnection.attach(printer, "Star TSP143IV", "TSP143IV-0001");
        StandInBluetoothDevice.attach(printer, "00:11:62:00:00:07");
        GalsaRio overUsb = galsaRio("TSP143IV-0001", true);
        // This first open, with auto-switch on, runs while USB is still attached. It is the only
        // contact before the USB device is removed.
        await(overUsb.openAsync());
        await(overUsb.closeAsync());

        UsbManager manager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        ((ShadowUsbManager) Shadow.extract(manager)).removeUsbDevice(device);
        // With auto-switch off, the open fails once the USB device is gone, proving that USB alone
        // no longer reaches the printer.
        assertTrue(failure(galsaRio("TSP143IV-0001", false).openAsync()) instanceof StarIO10NotFoundException);

        // Counts the bytes received before the switched print, so any growth shows the print
        // reached the printer.
        int before = printer.received().length;
        GalsaRio switched = galsaRio("TSP143IV-0001", true);
        await(switched.openAsync());
        await(switched.printRawDataAsync(ArraysKt.toList("switched\n".getBytes(StandardCharsets.US_ASCII))));
        assertTrue(printer.received().length > before);
        await(switched.closeAsync());
    }
}
