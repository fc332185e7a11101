/*
 * Log text supplier for a failed print write. It holds one StarIO10Exception, and every invoke
 * call returns Logger.formatError of it.
 */
package app.port;

import com.starmicronics.stario10.StarIO10Exception;
import com.starmicronics.stario10.log.Logger;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Logs a print write that failed before the print timeout.
 * Behaves the same as StarErrorLogger: stores the exception and formats it only in invoke.
 */
public final class WriteErrorLogger extends Lambda<String>
        implements Function0<String> {
    public final StarIO10Exception error;

    public WriteErrorLogger(StarIO10Exception error) {
        // Arity 0 matches Function0, whose invoke takes no arguments.
        super(0);
        this.error = error;
    }

    @Override
    public String invoke() {
        return Logger.Companion.formatError(error);
    }
}
