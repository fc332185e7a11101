/*
 * Log text supplier for display communication errors. invoke formats an empty parameter array, so
 * no caller state reaches the text.
 */
package app.printer.monitor;

import com.starmicronics.stario10.log.Logger;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Stateless message factory, so one shared INSTANCE serves every log call.
 */
public final class DisplayCommunicationErrorLogMessage extends Lambda<String> implements Function0<String> {
	public static final DisplayCommunicationErrorLogMessage INSTANCE = new DisplayCommunicationErrorLogMessage();

	@Override
	public String invoke() {
		return Logger.Companion.formatParameters(new Object[0]);
	}

	public DisplayCommunicationErrorLogMessage() {
		// Arity 0 matches the no-argument invoke of Function0.
		super(0);
	}
}
