/*
 * Supplies the log text for received input data. It holds the payload list it was given, which
 * formatParameters renders only when invoke runs.
 */
package app.printer.monitor;

import com.starmicronics.stario10.log.Logger;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class InputDataLogMessage extends Lambda<String> implements Function0<String> {
	public final List<Byte> data;

	@Override
	public String invoke() {
		return Logger.Companion.formatParameters(new Object[]{this.data});
	}

	public InputDataLogMessage(List<Byte> data) {
		super(0);
		this.data = data;
	}
}
