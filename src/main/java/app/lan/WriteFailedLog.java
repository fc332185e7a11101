/*
 * Wraps the single error that any Bluetooth write failure is turned into, returned formatted by
 * Logger when invoked.
 */
package app.lan;

import com.starmicronics.stario10.StarIO10CommunicationException;
import com.starmicronics.stario10.log.Logger;

public final class WriteFailedLog extends kotlin.jvm.internal.Lambda<String> implements kotlin.jvm.functions.Function0<String> {

    public final StarIO10CommunicationException error;

    public WriteFailedLog(StarIO10CommunicationException error) {
        super(0);
        this.error = error;
    }

    @Override
    public String invoke() {
        return Logger.Companion.formatError(error);
    }
}
