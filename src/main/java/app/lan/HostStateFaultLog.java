/*
 * Wraps a StarIO10IllegalHostDeviceStateException as a zero-argument Kotlin function, so a log
 * entry can be handed the error and produce its text later.
 */
package app.lan;

import com.starmicronics.stario10.StarIO10IllegalHostDeviceStateException;
import com.starmicronics.stario10.log.Logger;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class HostStateFaultLog extends Lambda<String> implements Function0<String> {
    public final StarIO10IllegalHostDeviceStateException exception;
    public HostStateFaultLog(StarIO10IllegalHostDeviceStateException exception) {
        super(0);
        this.exception = exception;
    }
    @Override
    public String invoke() {
        // Formats the stored exception again on every call.
        return Logger.Companion.formatError(this.exception);
    }
}
