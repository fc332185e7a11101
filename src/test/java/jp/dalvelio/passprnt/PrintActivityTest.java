/*
 * Runs PrintActivity end to end from starpassprnt links and checks both the bytes a StandInPrinter
 * receives and the callback URL the app opens. start builds the activity from an ACTION_VIEW
 * intent. callback and print let AppHost run it until it starts the next activity, whose data
 * string is the callback URL, or until 30 s pass. find, rasterEnd and afterImage locate command
 * sequences in the received stream so tests can assert their order and sizes. A printer is
 * attached before every test, and tests that need a clean byte stream attach a new one and
 * reassign the field before reading it.
 */
package jp.dalvelio.passprnt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.starmicronics.stario10.GalsaRioEmulation;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AppHost;
import standin.LanStandIn;
import standin.StandInBluetoothDevice;
import standin.StandInPrinter;
import standin.StandInPdfRenderer;
import standin.StandInWebView;

// PrintActivity started by starpassprnt://v1/print/nopreview?back=...&..., with a
// Bluetooth stand-in printer on the default port "bt:" unless said.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInWebView.class, StandInPdfRenderer.class, StandInPdfRenderer.StandInPage.class, StandInBluetoothDevice.class})
public class PrintActivityTest {
    // LINK ends with '&' so each test appends its own query keys directly. result builds the
    // matching expected callback.
    private static final String LINK = "starpassprnt://v1/print/nopreview?back=" + Uri.encode("http://shop/r") + "&";
    private static final String HTML = "html=" + Uri.encode("<p>PASS PRNT</p>");
    // A one-page PDF with a 200 x 100 MediaBox whose content fills a rectangle. The tall-page case
    // edits the MediaBox text of this same source.
    private static final byte[] PDF = ("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n"
            + "2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
            + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 100]/Contents 4 0 R>>endobj\n"
            + "4 0 obj<</Length 27>>stream\n0 0 0 rg 20 20 160 60 re f\nendstream endobj\n"
            + "trailer<</Root 1 0 R>>\n%%EOF\n").getBytes(StandardCharsets.US_ASCII);
    // rasterEnd matches these two as a pair. find compares them against unsigned byte values.
    private static final int[] RASTER_START = {0x1b, 0x2a, 0x72, 0x52}, RASTER_END = {0x1b, 0x2a, 0x72, 0x42};

    private StandInPrinter printer;

    @Before
    public void bondPrinter() {
        // Runs before every test, so each test starts with a TSP100IIIBI printer in the field.
        printer = attach("TSP100IIIBI", GalsaRioEmulation.StarGraphic);
    }

    private static StandInPrinter attach(String name, GalsaRioEmulation emulation) {
        StandInPrinter printer = new StandInPrinter(name, emulation);
        StandInBluetoothDevice.attach(printer, "00:11:62:00:00:01");
        return printer;
    }

    private static PrintActivity start(String url) {
        return Robolectric.buildActivity(PrintActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
    }

    /** Runs the job of LINK + query to its end and returns the callback URL the app opened. */
    private static String print(String query) throws InterruptedException {
        return callback(start(LINK + query));
    }

    private static String callback(Activity activity) throws InterruptedException {
        Intent next = AppHost.runUntilStarted(activity, 30000);
        return next == null ? null : next.getDataString();
    }

    private static String result(int code, String name) {
        return "http://shop/r?passprnt_code=" + code + "&passprnt_message=" + name;
    }

    // Naive search from index from that returns the first match or -1. Each data byte is masked to
    // 0..255, so 0xff in a sequence matches the Java byte -1. A negative from counts as 0, so a -1
    // passed on from an earlier find searches the whole array.
    private static int find(byte[] data, int from, int... sequence) {
        outer:
        for (int i = Math.max(from, 0); i + sequence.length <= data.length; i++) {
            for (int k = 0; k < sequence.length; k++) {
                if ((data[i + k] & 0xff) != sequence[k]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Where the image's ESC * r B is (the SDK sends one of its own ahead). */
    private static int rasterEnd(byte[] data) {
        // The end is searched only from the first start onward, so an earlier copy of the end
        // sequence is skipped. The result is -1 if either sequence is missing.
        int start = find(data, 0, RASTER_START);
        return start < 0 ? -1 : find(data, start, RASTER_END);
    }

    /** Where the ESC GS S image with lines of this many bytes ends, or -1. */
    private static int afterImage(byte[] data, int bytesPerLine) {
        // The six matched bytes are followed by a little-endian line count at at+6 and at+7. The
        // image ends 9 header bytes plus lines x bytesPerLine after at. For example, bytesPerLine
        // 48 and count bytes 0x10 0x00 give at + 9 + 48 x 16 = at + 777.
        int at = find(data, 0, 0x1b, 0x1d, 0x53, 0x01, bytesPerLine, 0);
        return at < 0 ? -1 : at + 9 + bytesPerLine * ((data[at + 6] & 0xff) | (data[at + 7] & 0xff) << 8);
    }

    /** Runs the app until it shows an alert other than the progress dialog. */
    private static AlertDialog awaitAlert(Activity activity) throws InterruptedException {
        // Polls up to 1000 rounds of 20 ms. A ProgressDialog is skipped because it also shows
        // while the job runs. Pending WebView loads are finished each round so the page-driven
        // flow can advance.
        for (int i = 0; i < 1000; i++) {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
                return dialog;
            }
            AppHost.runFor(20);
            StandInWebView.finishLoads(activity.getWindow().getDecorView());
        }
        throw new AssertionError("no alert");
    }

    private static String message(AlertDialog dialog) {
        // String.valueOf turns a null message into "null", so endsWith checks fail instead of
        // throwing.
        return String.valueOf(((ShadowAlertDialog) shadowOf(dialog)).getMessage());
    }

    // The link resolves to PrintActivity (manifest), the page goes out as Star raster lines
    // with black dots, and the callback gets the code after the caller's own query ('&'). The page
    // is captured on the main thread, the only one the WebView stand-in draws on.
    @Test
    public void htmlPrintsAsRasterAndCallbackGetsSuccess() throws Exception {
        // back carries its own query, the path has a trailing slash, and the resolve check adds
        // BROWSABLE as a browser link would.
        String link = "starpassprnt://v1/print/nopreview/?back=" + Uri.encode("http://shop/r?id=7") + "&" + HTML;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(PrintActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);

        assertEquals("http://shop/r?id=7&passprnt_code=0&passprnt_message=SUCCESS", callback(start(link)));
        byte[] data = printer.received();
        // start is the first match of this four-byte sequence, and end is the first RASTER_END
        // after it.
        int start = find(data, 0, 0x1b, 0x2a, 0x72, 0x41), end = find(data, start, RASTER_END);
        assertTrue(start >= 0 && end > start);
        boolean black = false;
        // Lines are stepped 75 bytes at a time: 3 header bytes plus 72 data bytes. black becomes
        // true if any data byte of any line is nonzero, so a blank capture fails.
        for (int i = start + 4; i < end; i += 75) {
            assertEquals(0x62, data[i]); // b 72 0: one line of 576 dots
            assertEquals(72, data[i + 1]);
            for (int k = 3; k < 75; k++) {
                black |= data[i + k] != 0;
            }
        }
        assertTrue(black);
    }

    // On "portable;escpos" the page goes out in GS v 0 bands (RasterImage -> PrinterConnection.convertRaster).
    @Test
    public void htmlOnPortableEscPosPrintsRasterBands() throws Exception {
        // Attaching at the same address replaces the printer the job reaches. The settings value
        // is "portable;escpos" URI-encoded.
        StandInPrinter mobile = attach("SM-S230i", GalsaRioEmulation.EscPosMobile);
        assertEquals(result(0, "SUCCESS"), print("settings=portable%3Bescpos&" + HTML));
        assertTrue(find(mobile.received(), 0, 0x1d, 0x76, 0x30, 0x00, 72, 0) >= 0);
    }

    // size sets the raster width, cut the cut after the image (StarPRNT on "portable"; the
    // Star Graphic cut bytes, the tear bar and the other paper names are hidden and stay empty); blackmark
    // sends ESC RS m n ahead of the Star Graphic raster.
    @Test
    public void sizeCutAndBlackmarkShapeThePrintData() throws Exception {
        StandInPrinter portable = attach("SM-S230i", GalsaRioEmulation.StarPRNT);
        assertEquals(result(0, "SUCCESS"), print("settings=portable&size=2&" + HTML));
        // With size=2 the line is 48 bytes.
        int end = afterImage(portable.received(), 48); // ESC GS S, 48 bytes = 384 dots a line
        // The cut must begin exactly where the image ends, not merely somewhere after it.
        assertTrue(end > 0 && find(portable.received(), end, 0x0a, 0x1b, 0x64, 0x33) == end); // partial cut

        portable = attach("SM-S230i", GalsaRioEmulation.StarPRNT);
        assertEquals(result(0, "SUCCESS"), print("settings=portable&size=4&cut=full&" + HTML));
        // size=4 gives 104 bytes a line, which is 832 dots.
        end = afterImage(portable.received(), 104);
        assertTrue(end > 0 && find(portable.received(), end, 0x0a, 0x1b, 0x64, 0x32) == end); // full cut

        portable = attach("SM-S230i", GalsaRioEmulation.StarPRNT);
        assertEquals(result(0, "SUCCESS"), print("settings=portable&cut=nocut&" + HTML));
        // Without size the line is 72 bytes. With nocut no cut sequence may appear anywhere after
        // the image.
        end = afterImage(portable.received(), 72);
        assertTrue(end > 0 && find(portable.received(), end, 0x1b, 0x64) == -1);

        StandInPrinter graphic = attach("TSP100IIIBI", GalsaRioEmulation.StarGraphic);
        assertEquals(result(0, "SUCCESS"), print("blackmark=enable&bmposition=back&" + HTML));
        byte[] data = graphic.received();
        // The mark command must come before the first RASTER_START, that is, ahead of the raster.
        int mark = find(data, 0, 0x1b, 0x1e, 0x6d, 0x01);
        assertTrue(mark >= 0 && find(data, 0, RASTER_START) > mark);
    }

    // The first page of the base64 PDF is scaled to the paper width (200 x 100 pt at 576 dots:
    // 288 lines, the stand-in renderer's frame black along its edges) and printed; a page over
    // 8000 high in paper units gives CODE_03, a document without a page CODE_11.
    @Test
    public void pdfPrintsItsFirstPageAtPaperWidth() throws Exception {
        assertEquals(result(0, "SUCCESS"), print("pdf=" + base64(PDF)));
        byte[] data = printer.received();
        // The 4 bytes of the start sequence are skipped so the span counts only the raster lines.
        int start = find(data, 0, 0x1b, 0x2a, 0x72, 0x41) + 4, end = rasterEnd(data);
        // 576 dots over 200 pt is a scale of 2.88, so 100 pt becomes 288 lines of 75 bytes each.
        assertEquals(288 * 75, end - start);
        assertEquals(-1, data[start + 3]);                     // top edge
        assertEquals(-1, data[start + 144 * 75 + 3]);          // left edge, mid page
        assertEquals(0, data[start + 144 * 75 + 40]);          // inside
        assertEquals(-1, data[start + 287 * 75 + 40]);         // bottom edge

        // Changing the MediaBox to 100 x 10000 keeps the document valid but makes the page far
        // taller than it is wide at paper width.
        String tall = new String(PDF, StandardCharsets.US_ASCII).replace("0 0 200 100", "0 0 100 10000");
        assertEquals(result(3, "ERROR_INVALID_DATA_LENGTH"), print("popup=disable&pdf=" + base64(tall.getBytes(StandardCharsets.US_ASCII))));
        // A header and trailer with no objects parse to a document without a page.
        assertEquals(result(11, "ERROR_ILLEGALARGUMENT_EXCEPTION"),
                print("popup=disable&pdf=" + base64("%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.US_ASCII))));
    }

    private static String base64(byte[] data) {
        // Base64 can contain '+', '/' and '=', so it is URI-encoded before going into the query.
        return Uri.encode(Base64.getEncoder().encodeToString(data));
    }

    // url= is fetched; text/html with an html tag prints as HTML does, application/pdf goes to the
    // printer as a PDF does, another type gives CODE_14 and a failed download CODE_16.
    @Test
    public void urlDownloadsHtmlOrPdf() throws Exception {
        // Port 0 on loopback lets the system choose a free port, which is read back below to build
        // the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // /doc returns the PDF as application/pdf and /page returns HTML as text/html. Any
            // other path returns the same HTML labelled text/plain, and /gone answers with 404.
            byte[] body = path.equals("/doc") ? PDF : "<html><body><p>FROM URL</p></body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", path.equals("/doc") ? "application/pdf"
                    : path.equals("/page") ? "text/html; charset=utf-8" : "text/plain");
            exchange.sendResponseHeaders(path.equals("/gone") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The base URL and each path are encoded separately and joined, forming one encoded url
        // value.
        String base = "url=" + Uri.encode("http://127.0.0.1:" + server.getAddress().getPort());
        try {
            assertEquals(result(0, "SUCCESS"), print(base + Uri.encode("/page")));
            assertTrue(find(printer.received(), 0, RASTER_START) >= 0);
            assertEquals(result(14, "ERROR_NONSUPPORTED_FILEFORMAT"), print("popup=disable&" + base + Uri.encode("/text")));
            assertEquals(result(16, "ERROR_DOWNLOAD_DATA_FAILURE"), print("popup=disable&" + base + Uri.encode("/gone")));

            // A fresh printer makes rasterEnd measure only the PDF job and not the earlier HTML
            // one.
            printer = attach("TSP100IIIBI", GalsaRioEmulation.StarGraphic);
            assertEquals(result(0, "SUCCESS"), print(base + Uri.encode("/doc")));
            // The downloaded PDF gives the same 288 lines as the inline base64 one.
            assertEquals(288 * 75, rasterEnd(printer.received()) - find(printer.received(), 0, 0x1b, 0x2a, 0x72, 0x41) - 4);
        } finally {
            // stop(0) runs in finally, so the port is released even when an assertion fails.
            server.stop(0);
        }
    }

    // drawer alone sends only the drawer pulse (drawerpulse > 200 is the long one); with
    // content it goes before or after the raster.
    @Test
    public void drawerOpensAloneOrAroundThePrint() throws Exception {
        // With no html, pdf or url the job is only the drawer command. drawerpulse=300 selects a
        // different pulse sequence from the one seen below.
        assertEquals(result(0, "SUCCESS"), print("drawer=ahead&drawerpulse=300"));
        byte[] data = printer.received();
        assertTrue(find(data, 0, 0x1b, 0x07, 0x32, 0x32, 0x07) >= 0);
        assertEquals(-1, find(data, 0, RASTER_START));

        printer = attach("TSP100IIIBI", GalsaRioEmulation.StarGraphic);
        assertEquals(result(0, "SUCCESS"), print("drawer=ahead&" + HTML));
        data = printer.received();
        // Without drawerpulse the pulse uses this sequence, and drawerpulse=100 below gives the
        // same one.
        int drawer = find(data, 0, 0x1b, 0x07, 0x14, 0x14, 0x07);
        assertTrue(drawer >= 0 && find(data, 0, RASTER_START) > drawer);

        printer = attach("TSP100IIIBI", GalsaRioEmulation.StarGraphic);
        assertEquals(result(0, "SUCCESS"), print("drawer=after&drawerpulse=100&" + HTML));
        data = printer.received();
        int end = rasterEnd(data);
        // With after, the pulse must follow the raster end.
        assertTrue(end > 0 && find(data, end, 0x1b, 0x07, 0x14, 0x14, 0x07) > end);
    }

    // buzzer: ESC GS EM DC1/DC2 with channel, drive and delay in 20 ms units and the repeat count,
    // alone or after the raster; out-of-range values are clamped, missing ones default.
    @Test
    public void buzzerSoundsAloneOrAfterThePrint() throws Exception {
        // Drive time 400 ms and delay 1000 ms appear as 20 and 50, that is, divided by 20.
        // channel2 gives 0x32 where the default below gives 0x31, and repeat 3 is followed by 0.
        assertEquals(result(0, "SUCCESS"), print("buzzer=ahead&buzzerchannel=channel2&buzzerrepeat=3"
                + "&buzzerdrivetime=400&buzzerdelaytime=1000"));
        byte[] data = printer.received();
        assertTrue(find(data, 0, 0x1b, 0x1d, 0x19, 0x11, 0x32, 20, 50, 0x1b, 0x1d, 0x19, 0x12, 0x32, 3, 0) >= 0);
        assertEquals(-1, find(data, 0, RASTER_START));

        printer = attach("TSP100IIIBI", GalsaRioEmulation.StarGraphic);
        // repeat 50 is clamped to 20 and drive time 9999 ms to 0xff units. The missing delay
        // defaults to 10.
        assertEquals(result(0, "SUCCESS"), print("buzzer=after&buzzerrepeat=50&buzzerdrivetime=9999&" + HTML));
        data = printer.received();
        int end = rasterEnd(data);
        assertTrue(end > 0 && find(data, end, 0x1b, 0x1d, 0x19, 0x11, 0x31, 0xff, 10, 0x1b, 0x1d, 0x19, 0x12, 0x31, 20, 0) > end);
    }

    // the melody speaker's command bytes in SoundCodeTable are hidden and stay empty;
    // the command-only job still runs to SUCCESS with nothing printed.
    @Test
    public void soundJobCompletesWithItsHiddenCommand() throws Exception {
        // The storage area, number and max volume are accepted even though no command bytes can be
        // checked.
        assertEquals(result(0, "SUCCESS"), print("sound=ahead&soundstoragearea=area1&soundnumber=3&soundvolume=max"));
        assertEquals(-1, find(printer.received(), 0, RASTER_START));
    }

    // title and message go to the progress dialog, BACK is refused with a toast, and
    // capturetimer holds the capture of the measured page back by its time.
    @Test
    public void progressDialogKeysAndCaptureTimer() throws Exception {
        // Started directly instead of through print, so the dialog and keys can be inspected while
        // the job is still running.
        PrintActivity activity = start(LINK + "title=Kasse&message=Bitte%20warten&capturetimer=1000&" + HTML);
        ProgressDialog progress = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(progress.isShowing());
        assertEquals("Kasse", shadowOf(progress).getTitle());
        assertEquals("Bitte warten", shadowOf(progress).getMessage());
        // BACK is sent straight to onKeyDown. The job must go on and the toast must explain why.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("This key cannot be used while printing.", ShadowToast.getTextOfLatestToast());

        ViewGroup container = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        AppHost.runFor(20);
        StandInWebView.finishLoads(activity.getWindow().getDecorView()); // the measure page is loaded
        // Timing starts only after the measure page has loaded, so the 1000 ms check measures the
        // capture delay alone. The loop gives up after 10 s.
        long measured = System.currentTimeMillis();
        while (container.getChildCount() < 2 && System.currentTimeMillis() - measured < 10000) {
            AppHost.runFor(20);
        }
        assertEquals(2, container.getChildCount()); // the capture view, added after the wait
        assertTrue(System.currentTimeMillis() - measured >= 1000);
        // The held-back job still ends in SUCCESS, and finishing closes the progress dialog.
        assertEquals(result(0, "SUCCESS"), callback(activity));
        assertFalse(progress.isShowing());
    }

    // Path, callback and content errors: popup=disable hands the code straight back; with
    // the popup the error dialog comes first and its OK opens the callback; with no back there is
    // nothing to call.
    @Test
    public void requestErrorsReachTheCallbackWithTheirCodes() throws Exception {
        // Only nopreview is accepted, so preview gives the invalid-path error.
        PrintActivity activity = start("starpassprnt://v1/print/preview?back=" + Uri.encode("http://shop/r") + "&" + HTML);
        AlertDialog dialog = awaitAlert(activity);
        assertEquals("Invalid path", shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(result(1, "ERROR_INVALID_PATH"), callback(activity));

        // Without back, OK finishes the activity and starts nothing.
        activity = start("starpassprnt://v1/print/nopreview?" + HTML);
        dialog = awaitAlert(activity);
        assertEquals("Invalid callback", shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the finish request time to take effect before the checks.
        AppHost.runFor(100);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // popup=disable with no html, pdf or url gives CODE_09.
        assertEquals(result(9, "ERROR_INVALID_RECEIPT_DATA"), print("popup=disable"));
        assertEquals(result(14, "ERROR_NONSUPPORTED_FILEFORMAT"), print("popup=disable&pdf=aGVsbG8%3D")); // "hello"
        // "=" alone decodes to no bytes, which is also rejected as an unsupported format.
        assertEquals(result(14, "ERROR_NONSUPPORTED_FILEFORMAT"), print("popup=disable&pdf=%3D"));
    }

    // A printer that is offline (cover open) brings the retry dialog; once it is
    // fixed, Retry prints.
    @Test
    public void offlinePrinterRetriesAndPrintsOnceFixed() throws Exception {
        // coverOpen makes the printer report offline before any print data is sent, so no raster
        // arrives until Retry.
        printer.coverOpen = true;
        PrintActivity activity = start(LINK + HTML);
        AlertDialog dialog = awaitAlert(activity);
        assertEquals("Printer offline", shadowOf(dialog).getTitle());
        assertTrue(message(dialog).endsWith("The printer cover is open."));
        assertEquals(-1, find(printer.received(), 0, RASTER_START));
        printer.coverOpen = false;
        // The positive button is Retry, which restarts the job against the printer that is now
        // online.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(result(0, "SUCCESS"), callback(activity));
        assertTrue(find(printer.received(), 0, RASTER_START) >= 0);
    }

    // Cancel on the retry dialog (paper empty) gives CODE_05 in the callback; with
    // popup=disable an offline printer gives CODE_05 and a missing one CODE_04 with no dialog.
    @Test
    public void offlinePrinterCancelledOrWithoutPopupReturnsItsCode() throws Exception {
        printer.paperEmpty = true;
        PrintActivity activity = start(LINK + HTML);
        AlertDialog dialog = awaitAlert(activity);
        assertTrue(message(dialog).endsWith("The printer is out of paper."));
        // The negative button is Cancel, which hands CODE_05 to the callback.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(result(5, "ERROR_DEVICE_OFFLINE_BEGINCHECKEDBLOCK"), callback(activity));

        printer.paperEmpty = false;
        // error alone, with paper restored, also counts as offline and gives the same code.
        printer.error = true;
        assertEquals(result(5, "ERROR_DEVICE_OFFLINE_BEGINCHECKEDBLOCK"), print("popup=disable&" + HTML));

        // port=BT:none names a device that is not attached, and timeout=2000 bounds the wait. The
        // raster check covers this printer across all three jobs in this test.
        assertEquals(result(4, "ERROR_GETPORT_FAILURE"), print("popup=disable&timeout=2000&port=BT:none&" + HTML));
        assertEquals(-1, find(printer.received(), 0, RASTER_START));
    }

    // tcp: goes to printer.lan.LanPrinterPort, whose status query is hidden (an empty array sent as
    // a 13-byte DatagramPacket): doInBackground fails with IllegalArgumentException, the task
    // ends with no result and finishWithResult throws on the null ErrorInfo; no callback is opened
    // and nothing reaches the printer.
    @Test
    public void tcpPortStopsAtTheHiddenStatusQuery() throws Exception {
        // try-with-resources closes the LAN listener even when an assertion fails.
        try (LanStandIn lan = new LanStandIn(new StandInPrinter("TSP100IIILAN", GalsaRioEmulation.StarGraphic),
                "TSP143IIILAN (STR_T-001)")) {
            PrintActivity activity = start(LINK + "port=TCP:" + lan.address + "&" + HTML);
            assertThrows(NullPointerException.class, () -> AppHost.runUntilStarted(activity, 30000));
            // lan.printer is the printer passed to LanStandIn, so zero bytes means the job wrote
            // nothing to it.
            assertEquals(0, lan.printer.received().length);
        }
    }
}
