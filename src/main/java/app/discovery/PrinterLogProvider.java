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

    public PrinterLogProvider(GalsaRio galsaRio) {
        super(0);
        this.printer = galsaRio;
    }

    @Override
    public final String invoke() {
        Object[] objArr = new Object[1];
        objArr[0] = this.printer;
        String logger = Logger.Companion.formatParameters(objArr);
        return logger;
    }
}
