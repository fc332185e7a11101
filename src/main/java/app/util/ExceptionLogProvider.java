package app.util;

import com.starmicronics.stario10.StarIO10UnknownException;
import com.starmicronics.stario10.log.Logger;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Zero-argument function yielding log text built from the captured exception, built only when
 * invoked.
 */
public final class ExceptionLogProvider extends Lambda<String> implements Function0<String> {
    public final StarIO10UnknownException exception;

    public ExceptionLogProvider(StarIO10UnknownException exception) {
        super(0);
        this.exception = exception;
    }

    @Override
    public final String invoke() {
        return Logger.Companion.formatParameters(this.exception);
    }
}
