/*
 * Holds a printer information object as a zero-argument Kotlin function; each invoke returns a
 * message made by appending that object's toString to a fixed prefix.
 */
package app.port;

import com.starmicronics.stario10.GalsaRioInformation;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class PrinterInfoLogger extends Lambda<String>
        implements Function0<String> {
    public final GalsaRioInformation information;

    public PrinterInfoLogger(GalsaRioInformation information) {
        super(0);
        this.information = information;
    }

    @Override
    public String invoke() {
        return "information - " + this.information;
    }
}
