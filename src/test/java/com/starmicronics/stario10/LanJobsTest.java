/*
 * Tests LAN discovery, open, status and raw printing against LanStandIn, which serves a
 * StandInPrinter. LanStandIn counts its NIC queries. Before each test a new printer and LanStandIn
 * are created, and after each test the LanStandIn is closed, so no state or open connection
 * carries over between tests. Calls are awaited with runBlocking, and each opened GalsaRio is
 * closed in the test.
 */
package com.starmicronics.stario10;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import kotlin.collections.ArraysKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Deferred;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.LanStandIn;
import standin.StandInPrinter;

// LAN discovery, open and printing against the LAN stand-in: a TSP100IIILAN
// whose NIC reply names "TSP143IIILAN (STR_T-001)", on the test namespace's site-local address.
@RunWith(RobolectricTestRunner.class)
public class LanJobsTest {
    private StandInPrinter printer;
    private LanStandIn lan;

    @Before public void startStandIn() throws Exception {
        printer = new StandInPrinter("TSP100IIILAN", GalsaRioEmulation.StarGraphic);
        lan = new LanStandIn(printer, "TSP143IIILAN (STR_T-001)");
    }

    @After public void stopStandIn() {
        lan.close();
    }

    /**
     * Waits for the Deferred inside runBlocking with no time limit, unlike the Bluetooth helper.
     */
    private static <T> T await(Deferred<T> deferred) throws Exception {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> deferred.await(c));
    }

    /**
     * Builds a GalsaRio for the LanStandIn's address with auto-switch off and opens it. The caller
     * must close it.
     */
    private GalsaRio open() throws Exception {
        GalsaRio galsaRio = new GalsaRio(new StarConnectionSettings(lan.address, InterfaceType.Lan, false),
                RuntimeEnvironment.getApplication());
        await(galsaRio.openAsync());
        return galsaRio;
    }

    // Broadcast discovery as written: calculateBroadcast splits on no delimiters (they are hidden),
    // the scan aborts before any packet is sent, nothing is found and only the finished callback
    // arrives.
    @Test public void broadcastDiscoveryStopsOnHiddenSplitAndFinishesEmpty() throws Exception {
        StarDeviceDiscoveryManager manager = StarDeviceDiscoveryManagerFactory.Companion.create(
                Collections.singletonList(InterfaceType.Lan), RuntimeEnvironment.getApplication());
        List<GalsaRio> found = new ArrayList<>();
        // A one-element array lets the callback set the flag from inside the anonymous class.
        boolean[] finished = {false};
        manager.setDiscoveryTime(2000);
        manager.setCallback(new StarDeviceDiscoveryManager.Callback() {
            @Override public void onPrinterFound(GalsaRio printer) { found.add(printer); }
            @Override public void onDiscoveryFinished() { finished[0] = true; }
        });
        manager.startDiscovery();
        // Runs the main looper's queued work every 10 ms until finished is set or 5 seconds pass,
        // longer than the 2-second discovery time.
        for (long end = System.currentTimeMillis() + 5000; !finished[0] && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(finished[0]);
        assertEquals(Collections.emptyList(), found);
        // No NIC query reached LanStandIn, so no packet was sent.
        assertEquals(0, lan.nicQueries.get());
    }

    // The IP identifier is looked up by the NIC query to that address; model and emulation come
    // from the NIC reply's deviceModel (NicPrinter); close releases the port, so it opens again.
    @Test public void openByIpTakesModelFromNicReplyAndCloses() throws Exception {
        GalsaRio galsaRio = open();
        // At least one NIC query shows the open looked the address up.
        assertTrue(lan.nicQueries.get() > 0);
        assertEquals(GalsaRioModel.TSP100IIILAN, galsaRio.getInformation().getModel());
        assertEquals(GalsaRioEmulation.StarGraphic, galsaRio.getInformation().getEmulation());
        await(galsaRio.closeAsync());
        // Reopening after close succeeds only if the close released the port.
        await(galsaRio.openAsync());
        await(galsaRio.closeAsync());
    }

    // Status over a new 9101 connection per read (BufferedPrinter).
    @Test public void statusOnlineThenCoverOpen() throws Exception {
        GalsaRio galsaRio = open();
        try {
            GalsaRioStatus online = await(galsaRio.getStatusAsync());
            assertFalse(online.getHasError());
            assertFalse(online.getCoverOpen());
            printer.coverOpen = true;
            GalsaRioStatus coverOpen = await(galsaRio.getStatusAsync());
            assertTrue(coverOpen.getHasError());
            assertTrue(coverOpen.getCoverOpen());
        } finally {
            await(galsaRio.closeAsync());
        }
    }

    // Raw print: ready (ETB counter 0, no paper held), the bytes on 9100, then the ETB the
    // ProbePrintWaiter sends brings the counter to 1 on 9101 and the print ends.
    @Test public void printRawDataReachesPrinterAndEnds() throws Exception {
        GalsaRio galsaRio = open();
        byte[] data = "LAN print\n".getBytes(StandardCharsets.US_ASCII);
        try {
            await(galsaRio.printRawDataAsync(ArraysKt.asList(data)));
        } finally {
            await(galsaRio.closeAsync());
        }
        // ISO-8859-1 maps each byte to one char, so indices in the string equal indices in the
        // byte array.
        String received = new String(printer.received(), StandardCharsets.ISO_8859_1);
        int at = received.indexOf("LAN print\n");
        // The data does not start at index 0, so other bytes were sent before it.
        assertTrue(at > 0);
        // The ETB byte 0x17 must come after the start of the data.
        assertTrue(received.indexOf('\u0017', at) > at);
        assertArrayEquals(data, Arrays.copyOfRange(printer.received(), at, at + data.length));
    }
}
