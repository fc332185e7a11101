/*
 * A zero-argument Kotlin function holding a StarIO10Exception; each invoke formats it with the SDK
 * Logger's formatError, so the message text is made only when the function is called.
 */
package app.port;

import com.starmicronics.stario10.StarIO10Exception;
import com.starmicronics.stario10.log.Logger;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class StarErrorLogger extends Lambda<String>
        implements Function0<String> {
    public final StarIO10Exception error;

    public StarErrorLogger(StarIO10Exception error) {
        super(0);
        this.error = error;
    }

    @Override
    public String invoke() {
        return Logger.Companion.formatError(error);
    }
}
