/*
 * Produces the log text for the "Write failed." exception that LanPort.writeData throws,
 * formatting it with Logger.Companion.formatError whenever invoke is called.
 */
package app.lan;

import com.starmicronics.stario10.StarIO10CommunicationException;
import com.starmicronics.stario10.log.Logger;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class WriteFailureLog extends Lambda<String> implements Function0<String> {
    public final StarIO10CommunicationException exception;
    public WriteFailureLog(StarIO10CommunicationException exception) {
        super(0);
        this.exception = exception;
    }
    @Override
    public String invoke() {
        return Logger.Companion.formatError(this.exception);
    }
}
