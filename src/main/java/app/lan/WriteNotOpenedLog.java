package app.lan;

import com.starmicronics.stario10.StarIO10InvalidOperationException;
import com.starmicronics.stario10.log.Logger;

/**
 * Log entry for write2 while closed; invoke hands the held error to Logger.
 */
public final class WriteNotOpenedLog extends kotlin.f0.d.l implements kotlin.f0.c.a {

    public final StarIO10InvalidOperationException error;

    public WriteNotOpenedLog(StarIO10InvalidOperationException error) {
        super(0);
        this.error = error;
    }

    @Override
    public Object invoke() {
        return Logger.Companion.a(error);
    }
}
