package app.lan;

import com.starmicronics.stario10.StarIO10ArgumentException;
import com.starmicronics.stario10.log.Logger;

/**
 * Log entry for an interface type the factory cannot build; invoke passes the error to Logger.
 */
public final class UnsupportedInterfaceLog extends kotlin.f0.d.l implements kotlin.f0.c.a {

    public final StarIO10ArgumentException error;

    public UnsupportedInterfaceLog(StarIO10ArgumentException error) {
        super(0);
        this.error = error;
    }

    @Override
    public Object invoke() {
        return Logger.Companion.a(error);
    }
}
