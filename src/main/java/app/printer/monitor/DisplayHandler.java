/*
 * Watches a display's connection state by parsing printer responses with a DisplayConnectionParser
 * and reporting changes to a DisplayDelegate. parseResponse feeds each response to the parser. On
 * success it compares the parser's connected flag with the value last stored in connected. The
 * delegate gets a log entry and then onConnected or onDisconnected only when the two values
 * differ. Status snapshots play no part, since isStatusOnly is false.
 */
package app.printer.monitor;

import app.star.nic.parse.DisplayConnectionParser;
import app.star.nic.parse.ParseResult;
import app.star.nic.parse.ParseState;

import com.starmicronics.stario10.DisplayDelegate;
import com.starmicronics.stario10.GalsaRioStatus;
import com.starmicronics.stario10.log.Logger;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * Tracks the display connection from the parser's replies. The request bytes are the parser's
 * header.
 */
public class DisplayHandler implements PrinterHandler {
	public DisplayHandler(DisplayDelegate delegate) {
		this.delegate = delegate;
		this.parser = new DisplayConnectionParser();
	}

	@Override
	public List<Byte> getRequestBytes() {
		return this.parser.header;
	}

	@Override
	public boolean isStatusOnly() {
		return false;
	}

	/**
	 * Null until the first successful parse, so that first result always counts as a change and
	 * notifies the delegate; after that it holds the last reported state.
	 */
	public Boolean connected;
	public final DisplayDelegate delegate;
	public final DisplayConnectionParser parser;

	@Override
	public void updateStatus(GalsaRioStatus status) {
		// Display state comes only from parsed responses, so the status is checked for null and
		// otherwise ignored.
		Intrinsics.checkNotNullParameter(status, "status");
	}

	@Override
	public boolean parseResponse(List<Byte> response) {
		Intrinsics.checkNotNullParameter(response, "response");
		ParseResult parseResult = this.parser.parse(response, response.size());
		if (parseResult.state == ParseState.Success) {
			Boolean previous = this.connected;
			Boolean flag = this.parser.connected;
			if (flag == null) {
				// A Success result without a flag leaves no state to report, so this throws rather
				// than guess one.
				throw new IllegalStateException("Parse is not succeeded.");
			}
			boolean displayConnected = flag.booleanValue();
			// Notify the delegate only when the connection state changes
			if (!Intrinsics.areEqual(previous, displayConnected)) {
				DisplayDelegate d;
				if (displayConnected) {
					d = this.delegate;
					// The log entry is written only when a delegate is present, so a handler with
					// no delegate logs nothing.
					if (d != null) {
						Logger.Companion.newLogEntry(this).log(ConnectedLogMessage.INSTANCE);
					}

					d = this.delegate;
					if (d != null) {
						d.onConnected();
					}
				} else {
					d = this.delegate;
					if (d != null) {
						Logger.Companion.newLogEntry(this).log(DisconnectedLogMessage.INSTANCE);
					}

					d = this.delegate;
					if (d != null) {
						d.onDisconnected();
					}
				}
			}

			// The flag is read again after the callbacks, and a null here throws just like the
			// first read.
			Boolean latestFlag = this.parser.connected;
			if (latestFlag == null) {
				throw new IllegalStateException("Parse is not succeeded.");
			}

			this.connected = latestFlag.booleanValue();
		}

		// Returns true only on Success. Any other parse state returns false and leaves connected
		// unchanged.
		return parseResult.state == ParseState.Success;
	}
}
