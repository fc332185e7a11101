package app.printer.raw;

import com.starmicronics.stario10.StarIO10CommunicationException;
import com.starmicronics.stario10.log.Logger;

// Supplies the log message for a read that timed out.
public final class TimeoutLogger extends kotlin.f0.d.l implements kotlin.f0.c.a {
    public final StarIO10CommunicationException error;

    /**
     * Keeps the timeout error so its message can be built later, when invoke is called.
     */
    public TimeoutLogger(StarIO10CommunicationException error) {
        super(0);
        this.error = error;
    }

    @Override
    public Object invoke() {
        return Logger.Companion.a(this.error);
    }
}
