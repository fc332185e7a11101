/*
 * Supplies the log text for a display connecting as a no-argument function. DisplayHandler logs
 * the shared, stateless INSTANCE, and the text is formatted only when invoke runs.
 */
package app.printer.monitor;

import com.starmicronics.stario10.log.Logger;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ConnectedLogMessage extends Lambda<String> implements Function0<String> {
	public static final ConnectedLogMessage INSTANCE = new ConnectedLogMessage();

	@Override
	public String invoke() {
		return Logger.Companion.formatParameters(new Object[0]);
	}

	public ConnectedLogMessage() {
		super(0);
	}
}
