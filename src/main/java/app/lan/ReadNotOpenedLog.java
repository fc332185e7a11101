package app.lan;

import com.starmicronics.stario10.StarIO10InvalidOperationException;
import com.starmicronics.stario10.log.Logger;

/**
 * Log entry for read while closed; the error is passed to Logger when invoked.
 */
public final class ReadNotOpenedLog extends kotlin.jvm.internal.Lambda<String> implements kotlin.jvm.functions.Function0<String> {

    public final StarIO10InvalidOperationException error;

    public ReadNotOpenedLog(StarIO10InvalidOperationException error) {
        super(0);
        this.error = error;
    }

    @Override
    public String invoke() {
        return Logger.Companion.formatError(error);
    }
}
