package app.printer.monitor;

import com.starmicronics.stario10.log.Logger;

import kotlin.f0.c.a;
import kotlin.f0.d.l;

/**
 * Stateless message factory; one shared INSTANCE serves every call.
 */
public final class ResetLogMessage extends l implements a {
	public static final ResetLogMessage INSTANCE = new ResetLogMessage();

	@Override
	public Object invoke() {
		return Logger.Companion.a(new Object[0]);
	}

	public ResetLogMessage() {
		super(0);
	}
}
