/*
 * Supplies log text for open failures in LanPort.connect; the field is typed as the base
 * StarIO10Exception because connect passes either an in-use or a communication exception.
 */
package app.lan;

import com.starmicronics.stario10.StarIO10Exception;
import com.starmicronics.stario10.log.Logger;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class OpenFailureLog extends Lambda<String> implements Function0<String> {
    public final StarIO10Exception exception;
    public OpenFailureLog(StarIO10Exception exception) {
        super(0);
        this.exception = exception;
    }
    @Override
    public String invoke() {
        return Logger.Companion.formatError(this.exception);
    }
}
