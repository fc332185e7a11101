/*
 * EXAMPLE, NOT A TEST: starts the app in its host here, Robolectric, with a stand-in Bluetooth
 * printer (a TSP100IIIBI speaking Star Graphic) bonded. The README's start command runs it:
 *   mvn -B test -Dtest=PrintExample -Dpassprnt.url='starpassprnt://v1/print/nopreview?back=...&html=...'
 * With a URL it launches PrintActivity for it, the way Android does for a link, and prints what
 * reached the printer and the callback URL the app opened. Without one it launches MainActivity,
 * searches, prints the rows it lists and checks the first printer found.
 */
package standin;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.starmicronics.stario10.GalsaRioEmulation;

import jp.dalvelio.passprnt.MainActivity;
import jp.dalvelio.passprnt.PrintActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInWebView.class, StandInPdfRenderer.class, StandInPdfRenderer.StandInPage.class, StandInBluetoothDevice.class})
public class PrintExample {
    @Test
    public void run() throws Exception {
        StandInPrinter printer = new StandInPrinter("TSP100IIIBI", GalsaRioEmulation.StarGraphic);
        StandInBluetoothDevice.attach(printer, "00:11:62:00:00:01");
        String url = System.getProperty("passprnt.url", "");

        if (url.isEmpty()) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ListView list = (ListView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
            list.performItemClick(null, list.getCount() - 2, 0);
            for (int i = 0; i < 100 && list.getCount() <= 4; i++) {
                AppHost.runFor(100);
            }
            for (int i = 0; i < list.getCount(); i++) {
                System.out.println(text(list.getAdapter().getView(i, null, list)));
            }
            if (list.getCount() > 4) {
                list.performItemClick(null, 1, 0);
                for (int i = 0; i < 300 && ShadowToast.getTextOfLatestToast() == null; i++) {
                    AppHost.runFor(100);
                }
                System.out.println("Check of the first printer: " + ShadowToast.getTextOfLatestToast());
            }
            return;
        }

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        PrintActivity activity = Robolectric.buildActivity(PrintActivity.class, link).setup().get();
        Intent callback = AppHost.runUntilStarted(activity, 60000);
        byte[] received = printer.received();
        System.out.println("Printer received " + received.length + " bytes:");
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < received.length; i++) {
            hex.append(String.format("%02X", received[i])).append(i % 32 == 31 ? "\n" : " ");
        }
        System.out.println(hex);
        System.out.println("Callback opened: " + (callback == null ? "none" : callback.getData()));
    }

    private static String text(View row) {
        if (row instanceof TextView) {
            return ((TextView) row).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; row instanceof ViewGroup && i < ((ViewGroup) row).getChildCount(); i++) {
            text.append(text(((ViewGroup) row).getChildAt(i))).append("  ");
        }
        return text.toString().trim();
    }
}
