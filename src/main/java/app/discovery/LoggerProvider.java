package app.discovery;

import com.starmicronics.stario10.log.Logger;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Zero-argument function yielding a Logger built with no context values; INSTANCE is shared by all
 * callers.
 */
public final class LoggerProvider extends Lambda implements Function0<Logger> {
    public static final LoggerProvider INSTANCE = new LoggerProvider();

    public LoggerProvider() {
        super(0);
    }

    @Override
    public final Logger invoke() {
        Logger logger = Logger.Companion.a(new Object[0]);
        return logger;
    }
}
