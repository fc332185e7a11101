package app.printer.monitor;

import com.starmicronics.stario10.log.Logger;

import kotlin.f0.c.a;
import kotlin.f0.d.l;

/**
 * Stateless message factory; one shared INSTANCE serves every call.
 */
public final class ReadyLogMessage extends l implements a {
	public static final ReadyLogMessage INSTANCE = new ReadyLogMessage();

	@Override
	public Object invoke() {
		return Logger.Companion.a(new Object[0]);
	}

	public ReadyLogMessage() {
		super(0);
	}
}
