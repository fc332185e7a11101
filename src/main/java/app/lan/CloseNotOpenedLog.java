package app.lan;

import com.starmicronics.stario10.StarIO10InvalidOperationException;
import com.starmicronics.stario10.log.Logger;

/**
 * Log entry for close without open; invoke hands the stored error to Logger.
 */
public final class CloseNotOpenedLog extends kotlin.f0.d.l implements kotlin.f0.c.a {

    public final StarIO10InvalidOperationException error;

    public CloseNotOpenedLog(StarIO10InvalidOperationException error) {
        super(0);
        this.error = error;
    }

    @Override
    public Object invoke() {
        return Logger.Companion.a(error);
    }
}
