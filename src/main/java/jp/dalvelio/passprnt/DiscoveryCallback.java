/*
 * Receives discovery events, adds each found printer to the shared list, and releases the
 * semaphore that discoverPrinters waits on once discovery finishes. For a USB search, the first
 * printer found schedules a stop of discovery 500 ms later.
 */
package jp.dalvelio.passprnt;

import android.os.Handler;

import com.starmicronics.stario10.StarDeviceDiscoveryManager;
import com.starmicronics.stario10.GalsaRio;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

class DiscoveryCallback implements StarDeviceDiscoveryManager.Callback {
	final ArrayList<PrinterInfo> printers;
	final String interfaceName;
	final StarDeviceDiscoveryManager manager;
	final Semaphore semaphore;
	DiscoveryCallback(PrintHelper helper, ArrayList<PrinterInfo> printers, String interfaceName, StarDeviceDiscoveryManager manager, Semaphore semaphore) {
		this.printers = printers;
		this.interfaceName = interfaceName;
		this.manager = manager;
		this.semaphore = semaphore;
	}
	@Override
	public void onDiscoveryFinished() {
		semaphore.release(); //セマフォを解放し、メインスレッドに処理を返します。
	}
	@Override
	public void onPrinterFound(GalsaRio printer) { //プリンタが見つかった時の処理を記述します。
		printers.add(new PrinterInfo(printer));
		// Only the first USB find schedules the stop, so later finds within the 500 ms are still
		// added but do not post more stops.
		if (interfaceName.equalsIgnoreCase("USB") && printers.size() == 1) {
			new Handler().postDelayed(new DelayedStop(this), 500L);
		}
	}
}
