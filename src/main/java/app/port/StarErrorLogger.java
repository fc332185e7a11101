package app.port;

import com.starmicronics.stario10.StarIO10Exception;
import com.starmicronics.stario10.log.Logger;

import kotlin.f0.c.a;
import kotlin.f0.d.l;

/**
 * Keeps the exception; its log text is produced only when invoke runs.
 */
public final class StarErrorLogger extends l
        implements a {
    public final StarIO10Exception error;

    public StarErrorLogger(StarIO10Exception error) {
        super(0);
        this.error = error;
    }

    @Override
    public Object invoke() {
        return Logger.Companion.a(error);
    }
}
