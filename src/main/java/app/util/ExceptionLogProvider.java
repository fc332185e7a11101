package app.util;

import com.starmicronics.stario10.StarIO10UnknownException;
import com.starmicronics.stario10.log.Logger;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Zero-argument function yielding a Logger built from the captured exception, built only when
 * invoked.
 */
public final class ExceptionLogProvider extends Lambda implements Function0<Logger> {
    public final StarIO10UnknownException exception;

    public ExceptionLogProvider(StarIO10UnknownException starIO10UnknownException) {
        super(0);
        this.exception = starIO10UnknownException;
    }

    @Override
    public final Logger invoke() {
        Object[] objArr = new Object[1];
        objArr[0] = this.exception;
        Logger logger = Logger.Companion.a(objArr);
        return logger;
    }
}
