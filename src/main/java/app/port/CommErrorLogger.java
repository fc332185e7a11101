/*
 * Holds a communication exception as a zero-argument Kotlin function. Each invoke formats that
 * exception with the SDK Logger's formatError, so the text is built only when the function is
 * called.
 */
package app.port;

import com.starmicronics.stario10.StarIO10CommunicationException;
import com.starmicronics.stario10.log.Logger;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class CommErrorLogger extends Lambda<String>
        implements Function0<String> {
    public final StarIO10CommunicationException error;

    public CommErrorLogger(StarIO10CommunicationException error) {
        super(0);
        this.error = error;
    }

    @Override
    public String invoke() {
        return Logger.Companion.formatError(error);
    }
}
