package app.lan;

import com.starmicronics.stario10.StarIO10InvalidOperationException;
import com.starmicronics.stario10.log.Logger;

/**
 * Log entry for readWithTimeout while closed; invoke hands the held error to Logger.
 */
public final class ReadExactNotOpenedLog extends kotlin.f0.d.l implements kotlin.f0.c.a {

    public final StarIO10InvalidOperationException error;

    public ReadExactNotOpenedLog(StarIO10InvalidOperationException error) {
        super(0);
        this.error = error;
    }

    @Override
    public Object invoke() {
        return Logger.Companion.a(error);
    }
}
