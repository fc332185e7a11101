package app.printer.monitor;

import com.starmicronics.stario10.log.Logger;

import java.util.List;

import kotlin.f0.c.a;
import kotlin.f0.d.l;

/**
 * Holds the payload list so the logged data matches what the delegate receives.
 */
public final class InputDataLogMessage extends l implements a {
	public final List<Byte> data;

	@Override
	public Object invoke() {
		return Logger.Companion.a(new Object[]{this.data});
	}

	public InputDataLogMessage(List<Byte> data) {
		super(0);
		this.data = data;
	}
}
