/*
 * Drives MainActivity's launcher list through Robolectric and checks its rows, toasts and saved
 * preferences. list builds a fresh activity and takes the first content child as the ListView,
 * rows renders every adapter row to text, and tap clicks a position after running the app for 600
 * ms. The list ends with the Search printers and Reset options rows, and found printers sit under
 * the Printers header. Choosing a printer saves it in PrefStore and shows a check result as a
 * toast. A PrintActivity started afterwards must then print to that printer.
 */
package jp.dalvelio.passprnt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.starmicronics.stario10.GalsaRioEmulation;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import standin.AppHost;
import standin.StandInBluetoothDevice;
import standin.StandInPrinter;
import standin.StandInUsbDeviceConnection;
import standin.StandInWebView;

// The launcher: search, choose, check, reset.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInBluetoothDevice.class, StandInUsbDeviceConnection.class, StandInWebView.class})
public class MainActivityTest {
    // Kept in a field so the choosing test can compare the bytes the printer received before and
    // after printing.
    private final StandInPrinter bluetoothPrinter = new StandInPrinter("TSP100IIIBI", GalsaRioEmulation.StarGraphic);

    private static ListView list() {
        // Each call builds a new activity, so lists from separate calls belong to different
        // activity instances.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    // Recurses through nested ViewGroups and joins the leaf TextView texts with single spaces,
    // trimming the last one. For example, leaves "A" and "B" give "A B".
    private static String text(View row) {
        if (row instanceof TextView) {
            return ((TextView) row).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
            text.append(text(((ViewGroup) row).getChildAt(i))).append(' ');
        }
        return text.toString().trim();
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Passing null as convertView makes the adapter build every row afresh, including rows
            // that are not on screen.
            rows.add(text(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    // Taps a row once the throttle lets taps through again.
    private static void tap(ListView list, int position) throws InterruptedException {
        // Waiting 600 ms lets the throttle window from any earlier tap pass first; a click inside
        // the window would be ignored.
        AppHost.runFor(600);
        list.performItemClick(null, position, 0);
    }

    private static ListView search() throws InterruptedException {
        ListView list = list();
        // Count minus two is the Search printers row, because the list always ends with Search
        // printers and Reset options.
        tap(list, list.getCount() - 2);
        // Runs the app in 50 ms steps, up to 200 of them, while Throttle still reports the search
        // as busy. It returns the list even if the throttle never clears.
        for (int i = 0; i < 200 && Throttle.isThrottled(); i++) {
            AppHost.runFor(50);
        }
        return list;
    }

    @Test public void searchListsBluetoothAndUsbPrinters() throws Exception {
        StandInBluetoothDevice.attach(bluetoothPrinter, "00:11:62:00:00:01");
        StandInUsbDeviceConnection.attach(new StandInPrinter("TSP100IIIU", GalsaRioEmulation.StarGraphic), "Star TSP143IIIU", "12345678");

        List<String> rows = rows(search());

        assertEquals("Printers", rows.get(0));
        assertTrue(rows.toString(), rows.contains("Unknown BT:TSP100IIIBI SN:"));
        assertTrue(rows.toString(), rows.contains("TSP100IIIU USB:SN:12345678 SN:12345678"));
        // Six rows are the Printers and Settings headers, the two action rows and one row for each
        // of the two printers.
        assertEquals(6, rows.size());
    }

    @Test public void searchWithNoPrinterListsNone() throws Exception {
        assertEquals(List.of("Printers", "Settings", "Search printers", "Reset options"), rows(search()));
    }

    @Test public void choosingAPrinterChecksItAndPrintActivityPrintsToIt() throws Exception {
        StandInBluetoothDevice.attach(bluetoothPrinter, "00:11:62:00:00:01");
        ListView list = search();
        // Position 1 is the first row under the Printers header, which is the only printer found.
        tap(list, 1);
        // The check after choosing reports through a toast, so the loop polls for it for up to 300
        // steps of 50 ms.
        for (int i = 0; i < 300 && ShadowToast.getTextOfLatestToast() == null; i++) {
            AppHost.runFor(50);
        }
        // firmware TSP100IIIBI Ver1.0; the Star Line probe writes hidden (empty) bytes, so it is unknown
        assertEquals("SUPPORTED_STARLINE UNKNOWN", ShadowToast.getTextOfLatestToast());

        // The choice is saved with an empty port settings value; the Bluetooth name becomes the
        // port name "BT:TSP100IIIBI".
        PrefStore prefs = new PrefStore(RuntimeEnvironment.getApplication());
        assertEquals("BT:TSP100IIIBI", prefs.getString(PrefStore.PrefKey.PORTNAME));
        assertEquals("", prefs.getString(PrefStore.PrefKey.PORTSETTINGS));
        assertEquals("TSP100IIIBI", prefs.getString(PrefStore.PrefKey.MODEL));
        assertEquals("DESKTOP", prefs.getString(PrefStore.PrefKey.TYPE));

        // The check already sent bytes, so only what the print adds beyond this count is measured.
        int before = bluetoothPrinter.received().length;
        String link = "starpassprnt://v1/print/nopreview?back=" + Uri.encode("https://shop.test/done") + "&html=" + Uri.encode("<p>Thanks</p>");
        PrintActivity print = Robolectric.buildActivity(PrintActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        Intent callback = AppHost.runUntilStarted(print, 30000);
        assertNotNull(callback);
        assertEquals("https://shop.test/done?passprnt_code=0&passprnt_message=SUCCESS", callback.getDataString());
        // More than 500 new bytes is taken as evidence that the HTML page went out as print data.
        assertTrue(bluetoothPrinter.received().length > before + 500);
    }

    @Test public void resetClearsTheOptions() throws Exception {
        PrefStore prefs = new PrefStore(RuntimeEnvironment.getApplication());
        // Two options and the port are seeded first. Reset must clear the options and keep the
        // chosen printer.
        prefs.putString(PrefStore.PrefKey.DRAWER, "ahead");
        prefs.putString(PrefStore.PrefKey.BUZZERREPEAT, "3");
        prefs.putString(PrefStore.PrefKey.PORTNAME, "BT:TSP100IIIBI");
        ListView list = list();

        tap(list, list.getCount() - 1);

        // A cleared option reads back as the string "null", not as an empty string.
        assertEquals("null", prefs.getString(PrefStore.PrefKey.DRAWER));
        assertEquals("null", prefs.getString(PrefStore.PrefKey.BUZZERREPEAT));
        assertEquals("BT:TSP100IIIBI", prefs.getString(PrefStore.PrefKey.PORTNAME));
        assertEquals("Options reset.", ShadowToast.getTextOfLatestToast());
    }
}
