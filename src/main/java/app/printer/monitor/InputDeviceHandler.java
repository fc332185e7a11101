/*
 * Tracks an input device's connection and forwards its data by parsing each printer response
 * twice. An InputDeviceConnectionParser reads the connected flag, and a LengthPrefixedParser reads
 * a payload. The request is the connection pattern followed by the data pattern. Connection
 * changes reach the delegate only when the flag differs from connected, which starts as null. A
 * successful data parse with a non-empty payload is logged and passed to onDataReceived.
 */
package app.printer.monitor;

import app.star.nic.parse.InputDeviceConnectionParser;
import app.star.nic.parse.LengthPrefixedParser;
import app.star.nic.parse.ParseResult;
import app.star.nic.parse.ParseState;

import com.starmicronics.stario10.InputDeviceDelegate;
import com.starmicronics.stario10.GalsaRioStatus;
import com.starmicronics.stario10.log.Logger;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public class InputDeviceHandler implements PrinterHandler {
	public InputDeviceHandler(InputDeviceDelegate inputDelegate) {
		this.inputDelegate = inputDelegate;
		this.connectionParser = new InputDeviceConnectionParser();
		this.dataParser = new LengthPrefixedParser();
	}

	@Override
	public List<Byte> getRequestBytes() {
		// Built into a fresh list on every call, with the connection pattern first and the data
		// pattern second.
		List<Byte> requestBytes = new ArrayList<>();
		requestBytes.addAll(this.connectionParser.pattern);
		requestBytes.addAll(this.dataParser.pattern);
		return requestBytes;
	}

	@Override
	public boolean isStatusOnly() {
		return false;
	}

	/**
	 * Null until the first successful connection parse, so that first result always notifies the
	 * delegate.
	 */
	public Boolean connected;
	public final InputDeviceDelegate inputDelegate;
	public final InputDeviceConnectionParser connectionParser;
	public final LengthPrefixedParser dataParser;

	@Override
	public void updateStatus(GalsaRioStatus status) {
		// Input-device state comes only from parsed responses, so the status is checked for null
		// and otherwise ignored.
		Intrinsics.checkNotNullParameter(status, "status");
	}

	@Override
	public boolean parseResponse(List<Byte> response) {
		Intrinsics.checkNotNullParameter(response, "response");
		// Both parsers receive the whole response, and the connection result does not decide
		// whether the data parse runs.
		ParseResult connectionResult = this.connectionParser.parse(response, response.size());
		if (connectionResult.state == ParseState.Success) {
			Boolean previous = this.connected;
			Boolean flag = this.connectionParser.connected;
			if (flag == null) {
				throw new IllegalStateException("Parse is not succeeded.");
			}

			boolean deviceConnected = flag.booleanValue();
			// Notify the delegate only when the connection state changes
			if (!Intrinsics.areEqual(previous, deviceConnected)) {
				InputDeviceDelegate d;
				if (deviceConnected) {
					d = this.inputDelegate;
					if (d != null) {
						Logger.Companion.newLogEntry(this).log(InputConnectedLogMessage.INSTANCE);
					}

					d = this.inputDelegate;
					if (d != null) {
						d.onConnected();
					}
				} else {
					d = this.inputDelegate;
					if (d != null) {
						Logger.Companion.newLogEntry(this).log(InputDisconnectedLogMessage.INSTANCE);
					}

					d = this.inputDelegate;
					if (d != null) {
						d.onDisconnected();
					}
				}
			}

			Boolean latestFlag = this.connectionParser.connected;
			if (latestFlag == null) {
				throw new IllegalStateException("Parse is not succeeded.");
			}

			this.connected = latestFlag.booleanValue();
		}

		boolean connectedParseSucceeded = connectionResult.state == ParseState.Success;
		// Runs even when the connection parse failed, so a payload can still be delivered from a
		// response that carried no connection reply.
		ParseResult dataResult = this.dataParser.parse(response, response.size());
		if (dataResult.state == ParseState.Success) {
			List<Byte> payload = this.dataParser.payload;
			if (payload == null) {
				throw new IllegalStateException("Parse is not succeeded.");
			}

			// An empty payload is a successful parse with nothing to deliver, so there is no log
			// entry and no callback.
			if (!payload.isEmpty()) {
				InputDeviceDelegate d = this.inputDelegate;
				if (d != null) {
					Logger.Companion.newLogEntry(this).log(new InputDataLogMessage(payload));
				}

				d = this.inputDelegate;
				if (d != null) {
					d.onDataReceived(payload);
				}
			}
		}

		boolean dataParseSucceeded = dataResult.state == ParseState.Success;
		// Reports completion only when both parses succeed. For example, connection Success with
		// data not Success returns false, even though the connection change was already applied
		// and reported.
		return connectedParseSucceeded && dataParseSucceeded;
	}
}
