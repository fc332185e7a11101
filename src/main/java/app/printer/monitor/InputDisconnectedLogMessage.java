package app.printer.monitor;

import com.starmicronics.stario10.log.Logger;

import kotlin.f0.c.a;
import kotlin.f0.d.l;

/**
 * Stateless message factory, so one shared INSTANCE serves every log call of this kind.
 */
public final class InputDisconnectedLogMessage extends l implements a {
	public static final InputDisconnectedLogMessage INSTANCE = new InputDisconnectedLogMessage();

	@Override
	public Object invoke() {
		return Logger.Companion.a(new Object[0]);
	}

	public InputDisconnectedLogMessage() {
		super(0);
	}
}
