package app.port;

import com.starmicronics.stario10.GalsaRioInformation;

import kotlin.f0.c.a;
import kotlin.f0.d.l;

/**
 * Keeps the printer information so the message text is built only when invoke runs.
 */
public final class PrinterInfoLogger extends l
        implements a {
    public final GalsaRioInformation information;

    public PrinterInfoLogger(GalsaRioInformation information) {
        super(0);
        this.information = information;
    }

    @Override
    public Object invoke() {
        return "information - " + this.information;
    }
}
