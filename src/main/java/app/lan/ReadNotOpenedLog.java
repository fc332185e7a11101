package app.lan;

import com.starmicronics.stario10.StarIO10InvalidOperationException;
import com.starmicronics.stario10.log.Logger;

/**
 * Log entry for read2 while closed; the error is passed to Logger when invoked.
 */
public final class ReadNotOpenedLog extends kotlin.f0.d.l implements kotlin.f0.c.a {

    public final StarIO10InvalidOperationException error;

    public ReadNotOpenedLog(StarIO10InvalidOperationException error) {
        super(0);
        this.error = error;
    }

    @Override
    public Object invoke() {
        return Logger.Companion.a(error);
    }
}
