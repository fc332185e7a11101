/*
 * Carries the error thrown when the Bluetooth adapter is missing or not on, and returns it
 * formatted by Logger when this zero-argument function is invoked.
 */
package app.lan;

import com.starmicronics.stario10.StarIO10IllegalHostDeviceStateException;
import com.starmicronics.stario10.log.Logger;

public final class HostStateErrorLog extends kotlin.jvm.internal.Lambda<String> implements kotlin.jvm.functions.Function0<String> {

    public final StarIO10IllegalHostDeviceStateException error;

    public HostStateErrorLog(StarIO10IllegalHostDeviceStateException error) {
        super(0);
        this.error = error;
    }

    @Override
    public String invoke() {
        return Logger.Companion.formatError(error);
    }
}
