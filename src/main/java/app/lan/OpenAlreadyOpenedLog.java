package app.lan;

import com.starmicronics.stario10.StarIO10InvalidOperationException;
import com.starmicronics.stario10.log.Logger;

/**
 * Log entry for open on an already open connection; invoke hands the error to Logger.
 */
public final class OpenAlreadyOpenedLog extends kotlin.f0.d.l implements kotlin.f0.c.a {

    public final StarIO10InvalidOperationException error;

    public OpenAlreadyOpenedLog(StarIO10InvalidOperationException error) {
        super(0);
        this.error = error;
    }

    @Override
    public Object invoke() {
        return Logger.Companion.a(error);
    }
}
