/*
 * Supplies the log text for a drawer signal change. The open value is captured at construction, so
 * DrawerHandler creates a new instance for each event.
 */
package app.printer.monitor;

import com.starmicronics.stario10.log.Logger;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DrawerSignalLogMessage extends Lambda<String> implements Function0<String> {
	public final boolean open;

	@Override
	public String invoke() {
		return Logger.Companion.formatParameters(new Object[]{this.open});
	}

	public DrawerSignalLogMessage(boolean open) {
		super(0);
		this.open = open;
	}
}
