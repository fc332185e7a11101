/*
 * End-to-end tests of GalsaRio over Bluetooth, against a StandInPrinter attached at an address
 * through StandInBluetoothDevice. Each test attaches a printer, builds a GalsaRio for the address,
 * and awaits the Deferred results of open, status, print, read and close. Each test then sets the
 * printer's flags to change what later calls report. Open must come before status or print and is
 * paired with a close. The static helpers are reused by GalsaRioUsbTest.
 */
package com.starmicronics.stario10;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlinx.coroutines.Deferred;
import kotlinx.coroutines.future.FutureKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import standin.StandInBluetoothDevice;
import standin.StandInPrinter;

// Open, status, print, read, monitors and errors over Bluetooth: GalsaRio against a stand-in printer
// bonded on Robolectric's adapter.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInBluetoothDevice.class)
public class GalsaRioBluetoothTest {
    static final String ADDRESS = "00:11:62:00:00:02";

    /**
     * Blocks for up to 60 seconds on the Deferred through a CompletableFuture. It rethrows the
     * cause of an ExecutionException, so tests see the library's own exception type.
     */
    static <T> T await(Deferred<T> deferred) throws Exception {
        try {
            return FutureKt.asCompletableFuture(deferred).get(60, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            throw (Exception) e.getCause();
        }
    }

    /**
     * Returns the StarIO10Exception the call ended with. A call that succeeds fails the test, and
     * any other exception propagates.
     */
    static Exception failure(Deferred<?> deferred) throws Exception {
        try {
            await(deferred);
        } catch (StarIO10Exception e) {
            return e;
        }
        throw new AssertionError("no StarIO10Exception");
    }

    /**
     * Auto-switch is off, so the connection stays on Bluetooth.
     */
    static GalsaRio galsaRio(String identifier) {
        return new GalsaRio(new StarConnectionSettings(identifier, InterfaceType.Bluetooth, false),
                RuntimeEnvironment.getApplication());
    }

    /**
     * True when part appears as a contiguous run anywhere in all. Other bytes sent before and
     * after the data do not matter.
     */
    static boolean contains(byte[] all, byte[] part) {
        return Collections.indexOfSubList(ArraysKt.toList(all), ArraysKt.toList(part)) >= 0;
    }

    @Test
    public void opensStarPrinterDetectsModelReadsStatusAndCloses() throws Exception {
        StandInPrinter printer = new StandInPrinter("TSP100IV", GalsaRioEmulation.StarPRNT);
        StandInBluetoothDevice.attach(printer, ADDRESS);
        GalsaRio galsaRio = galsaRio(ADDRESS);
        await(galsaRio.openAsync());
        assertEquals(GalsaRioModel.TSP100IV, galsaRio.getInformation().getModel());
        assertEquals(GalsaRioEmulation.StarPRNT, galsaRio.getInformation().getEmulation());

        GalsaRioStatus status = await(galsaRio.getStatusAsync());
        assertFalse(status.getHasError() || status.getCoverOpen() || status.getPaperEmpty());
        // The printer's flags are read on each status request, so each getStatusAsync reflects the
        // flag set just before it.
        printer.coverOpen = true;
        status = await(galsaRio.getStatusAsync());
        assertTrue(status.getCoverOpen() && status.getHasError());
        printer.coverOpen = false;
        printer.paperEmpty = true;
        status = await(galsaRio.getStatusAsync());
        assertTrue(status.getPaperEmpty() && !status.getCoverOpen());

        await(galsaRio.closeAsync());
        // closed: the connection is released and opens again
        printer.paperEmpty = false;
        await(galsaRio.openAsync());
        await(galsaRio.closeAsync());
    }

    @Test
    public void printsRawDataUntilThePrinterReportsPrintEnd() throws Exception {
        StandInPrinter printer = new StandInPrinter("TSP100IV", GalsaRioEmulation.StarPRNT);
        StandInBluetoothDevice.attach(printer, ADDRESS);
        GalsaRio galsaRio = galsaRio(ADDRESS);
        await(galsaRio.openAsync());
        byte[] data = "Hello printer\n".getBytes(StandardCharsets.US_ASCII);
        await(galsaRio.printRawDataAsync(ArraysKt.toList(data)));
        assertTrue(contains(printer.received(), data));

        printer.coverOpen = true;
        // With the cover open, the print is refused with DeviceHasError. The exception carries the
        // status that caused it.
        StarIO10UnprintableException e = (StarIO10UnprintableException) failure(galsaRio.printRawDataAsync(ArraysKt.toList(data)));
        assertEquals(StarIO10ErrorCode.DeviceHasError, e.getErrorCode());
        assertTrue(e.getStatus().getCoverOpen());
        await(galsaRio.closeAsync());
    }

    @Test
    public void escPosMobilePrinterIsDetectedAndPrints() throws Exception {
        StandInPrinter printer = new StandInPrinter("SM-S210I", GalsaRioEmulation.EscPosMobile);
        StandInBluetoothDevice.attach(printer, ADDRESS);
        GalsaRio galsaRio = galsaRio(ADDRESS);
        await(galsaRio.openAsync());
        // The reply names SM-S210I, and the model is reported as SM_S210i.
        assertEquals(GalsaRioModel.SM_S210i, galsaRio.getInformation().getModel());
        assertEquals(GalsaRioEmulation.EscPosMobile, galsaRio.getInformation().getEmulation());
        byte[] data = "mobile\n".getBytes(StandardCharsets.US_ASCII);
        await(galsaRio.printRawDataAsync(ArraysKt.toList(data)));
        assertTrue(contains(printer.received(), data));
        printer.paperEmpty = true;
        assertTrue(await(galsaRio.getStatusAsync()).getPaperEmpty());
        await(galsaRio.closeAsync());
    }

    @Test
    public void readsWhatThePrinterSends() throws Exception {
        StandInPrinter printer = new StandInPrinter("TSP100IV", GalsaRioEmulation.StarPRNT);
        StandInBluetoothDevice.attach(printer, ADDRESS);
        GalsaRio galsaRio = galsaRio(ADDRESS);
        await(galsaRio.openAsync());
        printer.send(new byte[] {'a', 'b', 'c'});
        // Requests up to 5000 bytes and gets the 3 the printer sent.
        assertEquals(Arrays.asList((byte) 'a', (byte) 'b', (byte) 'c'), await(galsaRio.readAsync(5000)));
        await(galsaRio.closeAsync());
    }

    @Test
    public void delegatesHearStatusChanges() throws Exception {
        StandInPrinter printer = new StandInPrinter("TSP100IV", GalsaRioEmulation.StarPRNT);
        StandInBluetoothDevice.attach(printer, ADDRESS);
        // Synchronized because the delegates add events while awaitEvents reads the list from the
        // test thread.
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        GalsaRio galsaRio = galsaRio(ADDRESS);
        galsaRio.setPrinterDelegate(new PrinterDelegate() {
            @Override public void onReady() { events.add("ready"); }
            @Override public void onCoverOpened() { events.add("cover opened"); }
            @Override public void onPaperEmpty() { events.add("paper empty"); }
        });
        galsaRio.setDrawerDelegate(new DrawerDelegate() {
            @Override public void onOpenCloseSignalSwitched(boolean open) { events.add("drawer " + open); }
        });
        galsaRio.setInputDeviceDelegate(new InputDeviceDelegate() {
            @Override public void onConnected() { events.add("input connected"); }
            @Override public void onDataReceived(List<Byte> data) {
                events.add("input " + new String(CollectionsKt.toByteArray(data), StandardCharsets.US_ASCII));
            }
        });
        galsaRio.setDisplayDelegate(new DisplayDelegate() {
            @Override public void onConnected() { events.add("display connected"); }
        });
        await(galsaRio.openAsync());
        // Right after opening, the printer delegate reports ready and the drawer delegate reports
        // closed.
        awaitEvents(events, "ready", "drawer false");

        printer.coverOpen = true;
        printer.drawerOpen = true;
        printer.inputDeviceConnected = true;
        printer.displayConnected = true;
        printer.inputData("4901234567894".getBytes(StandardCharsets.US_ASCII));
        // Each changed flag produces its own event, and the input data arrives as the ASCII text
        // that was sent.
        awaitEvents(events, "cover opened", "drawer true", "input connected", "input 4901234567894", "display connected");
        // Paper empty was never set, so no such event may appear.
        assertFalse(events.contains("paper empty"));
        await(galsaRio.closeAsync());
    }

    /**
     * Polls every 20 ms for up to 20 seconds until all expected events are present. Order and
     * extra events are not checked.
     */
    static void awaitEvents(List<String> events, String... expected) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!events.containsAll(Arrays.asList(expected))) {
            if (System.currentTimeMillis() > end) {
                fail("events " + events + ", expected " + Arrays.toString(expected));
            }
            Thread.sleep(20);
        }
    }

    @Test
    public void typedErrors() throws Exception {
        StandInPrinter printer = new StandInPrinter("TSP100IV", GalsaRioEmulation.StarPRNT);
        StandInBluetoothDevice.attach(printer, ADDRESS);
        GalsaRio galsaRio = galsaRio(ADDRESS);
        // Asking for status before any open is an invalid operation.
        assertTrue(failure(galsaRio.getStatusAsync()) instanceof StarIO10InvalidOperationException);
        await(galsaRio.openAsync());
        // A second open on a GalsaRio that is already open is also an invalid operation.
        assertTrue(failure(galsaRio.openAsync()) instanceof StarIO10InvalidOperationException);
        await(galsaRio.closeAsync());
        // No printer is attached at this address, so open reports NotFound.
        assertTrue(failure(galsaRio("00:11:62:99:99:99").openAsync()) instanceof StarIO10NotFoundException);
    }
}
