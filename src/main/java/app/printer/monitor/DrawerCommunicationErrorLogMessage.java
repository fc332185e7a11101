/*
 * Log text supplier for drawer communication errors. invoke hands formatParameters an empty array,
 * so the text never depends on the caller.
 */
package app.printer.monitor;

import com.starmicronics.stario10.log.Logger;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Stateless message factory; one shared INSTANCE serves every call.
 */
public final class DrawerCommunicationErrorLogMessage extends Lambda<String> implements Function0<String> {
	public static final DrawerCommunicationErrorLogMessage INSTANCE = new DrawerCommunicationErrorLogMessage();

	@Override
	public String invoke() {
		return Logger.Companion.formatParameters(new Object[0]);
	}

	public DrawerCommunicationErrorLogMessage() {
		// Arity 0 matches the no-argument invoke of Function0.
		super(0);
	}
}
