/*
 * Reports the cash drawer's open/close signal from printer status snapshots, with no response to
 * parse: it requests no bytes, marks itself status-only and accepts any response. updateStatus
 * compares each status with lastStatus. When the signal differs, or no status has been seen yet,
 * it logs and calls onOpenCloseSignalSwitched, and lastStatus is replaced on every call.
 */
package app.printer.monitor;

import com.starmicronics.stario10.DrawerDelegate;
import com.starmicronics.stario10.GalsaRioStatus;
import com.starmicronics.stario10.log.Logger;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class DrawerHandler implements PrinterHandler {
	@Override
	public List<Byte> getRequestBytes() {
		return bytes;
	}

	@Override
	public boolean isStatusOnly() {
		return true;
	}

	public final DrawerDelegate drawerDelegate;
	public final List<Byte> bytes;
	public GalsaRioStatus lastStatus;
	@Override
	public void updateStatus(GalsaRioStatus status) {
		Intrinsics.checkNotNullParameter(status, "status");
		GalsaRioStatus previous = this.lastStatus;
		// For example, with lastStatus null the first status always notifies; after that, false
		// then false is skipped, while false then true notifies with true.
		if (previous == null || previous.getDrawerOpenCloseSignal() != status.getDrawerOpenCloseSignal()) {
			boolean open = status.getDrawerOpenCloseSignal();
			DrawerDelegate d = this.drawerDelegate;
			if (d != null) {
				Logger.Companion.newLogEntry(this).log(new DrawerSignalLogMessage(open));
			}

			d = this.drawerDelegate;
			if (d != null) {
				d.onOpenCloseSignalSwitched(open);
			}
		}

		this.lastStatus = status;
	}

	@Override
	public boolean parseResponse(List<Byte> response) {
		Intrinsics.checkNotNullParameter(response, "response");
		// Nothing is parsed here, so this always reports completion.
		return true;
	}

	public DrawerHandler(DrawerDelegate drawerDelegate) {
		this.drawerDelegate = drawerDelegate;
		this.bytes = CollectionsKt.emptyList();
	}
}
