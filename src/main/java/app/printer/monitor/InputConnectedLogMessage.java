package app.printer.monitor;

import com.starmicronics.stario10.log.Logger;

import kotlin.f0.c.a;
import kotlin.f0.d.l;

/**
 * Stateless message factory, so one shared INSTANCE serves every log call.
 */
public final class InputConnectedLogMessage extends l implements a {
	public static final InputConnectedLogMessage INSTANCE = new InputConnectedLogMessage();

	@Override
	public Object invoke() {
		return Logger.Companion.a(new Object[0]);
	}

	public InputConnectedLogMessage() {
		super(0);
	}
}
