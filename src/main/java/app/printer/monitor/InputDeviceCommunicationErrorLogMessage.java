/*
 * Log text supplier for input device communication errors. invoke gives formatParameters no
 * values, so the text carries no caller data.
 */
package app.printer.monitor;

import com.starmicronics.stario10.log.Logger;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Stateless message factory; one shared INSTANCE serves every call.
 */
public final class InputDeviceCommunicationErrorLogMessage extends Lambda<String> implements Function0<String> {
	public static final InputDeviceCommunicationErrorLogMessage INSTANCE = new InputDeviceCommunicationErrorLogMessage();

	@Override
	public String invoke() {
		return Logger.Companion.formatParameters(new Object[0]);
	}

	public InputDeviceCommunicationErrorLogMessage() {
		// Arity 0 matches the no-argument invoke of Function0.
		super(0);
	}
}
