package app.printer.raw;

import com.starmicronics.stario10.GalsaRioStatus;
import com.starmicronics.stario10.log.Logger;

// Supplies the log message for a status read by fetchStatus.
public final class StatusLogger extends kotlin.f0.d.l implements kotlin.f0.c.a {
    public final GalsaRioStatus status;

    /**
     * Keeps the status so the message can be built later, when invoke is called.
     */
    public StatusLogger(GalsaRioStatus status) {
        super(0);
        this.status = status;
    }

    @Override
    public Object invoke() {
        return Logger.Companion.a(this.status);
    }
}
