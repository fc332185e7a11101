package app.discovery;

import com.starmicronics.stario10.GalsaRio;
import com.starmicronics.stario10.log.Logger;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Zero-argument function yielding log text built from the printer captured at construction, passed
 * as the only argument.
 */
public final class PrinterLogProvider extends Lambda<String> implements Function0<String> {
    public final GalsaRio printer;

    public PrinterLogProvider(GalsaRio printer) {
        super(0);
        this.printer = printer;
    }

    @Override
    public final String invoke() {
        return Logger.Companion.formatParameters(this.printer);
    }
}
