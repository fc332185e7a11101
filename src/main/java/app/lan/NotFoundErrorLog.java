/*
 * Wraps a StarIO10NotFoundException as a zero-argument Kotlin function whose invoke returns the
 * text Logger.Companion.formatError builds for it.
 */
package app.lan;

import com.starmicronics.stario10.StarIO10NotFoundException;
import com.starmicronics.stario10.log.Logger;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class NotFoundErrorLog extends Lambda<String> implements Function0<String> {
    public final StarIO10NotFoundException exception;
    public NotFoundErrorLog(StarIO10NotFoundException exception) {
        super(0);
        // Kept so the message is built only when invoke runs.
        this.exception = exception;
    }
    @Override
    public String invoke() {
        return Logger.Companion.formatError(this.exception);
    }
}
