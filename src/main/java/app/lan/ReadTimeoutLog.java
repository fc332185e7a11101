/*
 * Holds the error from readWithTimeout when not enough bytes arrive in time, formatted through
 * Logger only when invoked.
 */
package app.lan;

import com.starmicronics.stario10.StarIO10CommunicationException;
import com.starmicronics.stario10.log.Logger;

public final class ReadTimeoutLog extends kotlin.jvm.internal.Lambda<String> implements kotlin.jvm.functions.Function0<String> {

    public final StarIO10CommunicationException error;

    public ReadTimeoutLog(StarIO10CommunicationException error) {
        super(0);
        this.error = error;
    }

    @Override
    public String invoke() {
        return Logger.Companion.formatError(error);
    }
}
