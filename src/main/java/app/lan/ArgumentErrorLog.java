/*
 * Builds the log text for the invalid-identifier error that LanPort.connect throws, calling
 * Logger.Companion.formatError only when invoke runs.
 */
package app.lan;

import com.starmicronics.stario10.StarIO10ArgumentException;
import com.starmicronics.stario10.log.Logger;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ArgumentErrorLog extends Lambda<String> implements Function0<String> {
    public final StarIO10ArgumentException exception;
    public ArgumentErrorLog(StarIO10ArgumentException exception) {
        // Arity 0 matches the no-argument Function0 interface.
        super(0);
        this.exception = exception;
    }

    @Override
    public String invoke() {
        return Logger.Companion.formatError(this.exception);
    }
}
