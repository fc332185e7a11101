package app.printer.monitor;

import app.star.nic.parse.AckStatusParser;
import app.star.nic.parse.ParseResult;
import app.star.nic.parse.ParseState;

import com.starmicronics.stario10.DisplayDelegate;
import com.starmicronics.stario10.GalsaRioStatus;
import com.starmicronics.stario10.log.Logger;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * Tracks display readiness from acknowledgement responses. The request bytes are the parser's
 * header.
 */
public class DisplayHandler implements PrinterHandler {
	public DisplayHandler(DisplayDelegate delegate) {
		this.delegate = delegate;
		this.parser = new AckStatusParser();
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
	 * Null until the first successful parse, then holds the last reported readiness.
	 */
	public Boolean connected;
	public final DisplayDelegate delegate;
	public final AckStatusParser parser;

	@Override
	public void updateStatus(GalsaRioStatus status) {
		Intrinsics.checkNotNullParameter(status, "status");
	}

	@Override
	public boolean parseResponse(List<Byte> response) {
		Intrinsics.checkNotNullParameter(response, "response");
		ParseResult parseResult = this.parser.parse(response, response.size());
		// Non-success results leave connected unchanged and make this method return false.
		if (parseResult.state == ParseState.Success) {
			Boolean previous = this.connected;
			Boolean ready = this.parser.printerReady;
			if (ready == null) {
				throw new IllegalStateException("Parse is not succeeded.");
			}
			boolean printerReady = ready.booleanValue();
			// Notify the delegate only when the connection state changes
			if (!Intrinsics.areEqual(previous, printerReady)) {
				DisplayDelegate d;
				// The log line is written before the delegate callback. With a null delegate,
				// neither happens.
				if (printerReady) {
					d = this.delegate;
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

			// Readiness is read again after the callbacks, and a null here throws just like the
			// first read.
			Boolean latestReady = this.parser.printerReady;
			if (latestReady == null) {
				throw new IllegalStateException("Parse is not succeeded.");
			}

			this.connected = latestReady.booleanValue();
		}

		return parseResult.state == ParseState.Success;
	}
}
