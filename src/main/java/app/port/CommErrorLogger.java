package app.port;

import com.starmicronics.stario10.StarIO10CommunicationException;
import com.starmicronics.stario10.log.Logger;

import kotlin.f0.c.a;
import kotlin.f0.d.l;

/**
 * Keeps the communication exception so its log text is produced only when invoke runs.
 */
public final class CommErrorLogger extends l
        implements a {
    public final StarIO10CommunicationException error;

    public CommErrorLogger(StarIO10CommunicationException error) {
        super(0);
        this.error = error;
    }

    @Override
    public Object invoke() {
        return Logger.Companion.a(error);
    }
}
