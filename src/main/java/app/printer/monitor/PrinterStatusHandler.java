/*
 * Turns printer status snapshots into PrinterDelegate events for four conditions: error, paper
 * empty, paper near empty and cover open. It sends no request bytes, marks itself status-only and
 * accepts any response without parsing it. updateStatus compares the new status with lastStatus
 * flag by flag. For each flag that changed, or for every flag on the first call, it logs and then
 * calls the matching delegate method. lastStatus is then replaced.
 */
package app.printer.monitor;

import com.starmicronics.stario10.PrinterDelegate;
import com.starmicronics.stario10.GalsaRioStatus;
import com.starmicronics.stario10.log.Logger;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class PrinterStatusHandler implements PrinterHandler {
	@Override
	public List<Byte> getRequestBytes() {
		return bytes;
	}

	@Override
	public boolean isStatusOnly() {
		return true;
	}

	public final PrinterDelegate printerDelegate;
	public final List<Byte> bytes;
	public GalsaRioStatus lastStatus;
	@Override
	public void updateStatus(GalsaRioStatus status) {
		Intrinsics.checkNotNullParameter(status, "status");
		GalsaRioStatus previous = this.lastStatus;
		// Error is checked first, then paper empty, near empty and cover, so a status with several
		// changed flags reaches the delegate in that order.
		if (previous == null || previous.getHasError() != status.getHasError()) {
			PrinterDelegate d;
			if (status.getHasError()) {
				d = this.printerDelegate;
				// The log entry is written only when a delegate is present, so a handler with no
				// delegate logs nothing.
				if (d != null) {
					Logger.Companion.newLogEntry(this).log(ErrorLogMessage.INSTANCE);
				}

				d = this.printerDelegate;
				if (d != null) {
					d.onError();
				}
			} else {
				d = this.printerDelegate;
				if (d != null) {
					Logger.Companion.newLogEntry(this).log(ReadyLogMessage.INSTANCE);
				}

				d = this.printerDelegate;
				if (d != null) {
					d.onReady();
				}
			}
		}

		// For example, paper empty going from true to false logs PaperReadyLogMessage and calls
		// onPaperReady, while an unchanged flag produces nothing.
		if (previous == null || previous.getPaperEmpty() != status.getPaperEmpty()) {
			PrinterDelegate d;
			if (status.getPaperEmpty()) {
				d = this.printerDelegate;
				if (d != null) {
					Logger.Companion.newLogEntry(this).log(PaperEmptyLogMessage.INSTANCE);
				}

				d = this.printerDelegate;
				if (d != null) {
					d.onPaperEmpty();
				}
			} else {
				d = this.printerDelegate;
				if (d != null) {
					Logger.Companion.newLogEntry(this).log(PaperReadyLogMessage.INSTANCE);
				}

				d = this.printerDelegate;
				if (d != null) {
					d.onPaperReady();
				}
			}
		}

		if (previous == null || previous.getPaperNearEmpty() != status.getPaperNearEmpty()) {
			PrinterDelegate d;
			// Only a change to true is reported. Near-empty turning false, including a false value
			// on the first call, produces no log entry and no callback.
			if (status.getPaperNearEmpty()) {
				d = this.printerDelegate;
				if (d != null) {
					Logger.Companion.newLogEntry(this).log(PaperNearEmptyLogMessage.INSTANCE);
				}

				d = this.printerDelegate;
				if (d != null) {
					d.onPaperNearEmpty();
				}
			}
		}

		if (previous == null || previous.getCoverOpen() != status.getCoverOpen()) {
			PrinterDelegate d;
			if (status.getCoverOpen()) {
				d = this.printerDelegate;
				if (d != null) {
					Logger.Companion.newLogEntry(this).log(CoverOpenedLogMessage.INSTANCE);
				}

				d = this.printerDelegate;
				if (d != null) {
					d.onCoverOpened();
				}
			} else {
				d = this.printerDelegate;
				if (d != null) {
					Logger.Companion.newLogEntry(this).log(CoverClosedLogMessage.INSTANCE);
				}

				d = this.printerDelegate;
				if (d != null) {
					d.onCoverClosed();
				}
			}
		}

		// Stored only after every comparison, so all four flags are compared against the same
		// previous snapshot.
		this.lastStatus = status;
	}

	@Override
	public boolean parseResponse(List<Byte> response) {
		Intrinsics.checkNotNullParameter(response, "response");
		// Nothing is parsed here, so this always reports completion.
		return true;
	}

	public PrinterStatusHandler(PrinterDelegate printerDelegate) {
		this.printerDelegate = printerDelegate;
		this.bytes = CollectionsKt.emptyList();
	}
}
