/*
 * Produces the log text for the network-unavailable error that LanPort.ensureReady raises when no
 * site-local address is found, formatting the exception on each invoke call.
 */
package app.lan;

import com.starmicronics.stario10.StarIO10IllegalHostDeviceStateException;
import com.starmicronics.stario10.log.Logger;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class NetworkUnavailableLog extends Lambda<String> implements Function0<String> {
    public final StarIO10IllegalHostDeviceStateException exception;
    public NetworkUnavailableLog(StarIO10IllegalHostDeviceStateException exception) {
        super(0);
        this.exception = exception;
    }
    @Override
    public String invoke() {
        return Logger.Companion.formatError(this.exception);
    }
}
