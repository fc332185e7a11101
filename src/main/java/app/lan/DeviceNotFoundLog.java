package app.lan;

import com.starmicronics.stario10.StarIO10NotFoundException;
import com.starmicronics.stario10.log.Logger;

/**
 * Log entry when connect finds no matching device; invoke passes the error to Logger.
 */
public final class DeviceNotFoundLog extends kotlin.f0.d.l implements kotlin.f0.c.a {

    public final StarIO10NotFoundException error;

    public DeviceNotFoundLog(StarIO10NotFoundException error) {
        super(0);
        this.error = error;
    }

    @Override
    public Object invoke() {
        return Logger.Companion.a(error);
    }
}
