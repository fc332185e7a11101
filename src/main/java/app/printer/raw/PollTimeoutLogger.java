/*
 * Log message supplier passed to a log entry when PollingPrinter.readStatus gives up; invoke
 * formats the held exception only when it is called.
 */
package app.printer.raw;

import com.starmicronics.stario10.StarIO10CommunicationException;
import com.starmicronics.stario10.log.Logger;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

// Supplies the log message for a status poll that timed out.
public final class PollTimeoutLogger extends Lambda<String> implements Function0<String> {
    public final StarIO10CommunicationException error;

    public PollTimeoutLogger(StarIO10CommunicationException error) {
        // Arity 0 matches Function0, a supplier that takes no arguments.
        super(0);
        this.error = error;
    }

    @Override
    public String invoke() {
        return Logger.Companion.formatError(this.error);
    }
}
