package app.printer.monitor;

import com.starmicronics.stario10.log.Logger;

import kotlin.f0.c.a;
import kotlin.f0.d.l;

/**
 * Captures the signal at construction, so the logged value matches the callback that follows.
 */
public final class DrawerSignalLogMessage extends l implements a {
	public final boolean open;

	@Override
	public Object invoke() {
		return Logger.Companion.a(new Object[]{this.open});
	}

	public DrawerSignalLogMessage(boolean open) {
		super(0);
		this.open = open;
	}
}
