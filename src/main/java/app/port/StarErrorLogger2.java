package app.port;

import com.starmicronics.stario10.StarIO10Exception;
import com.starmicronics.stario10.log.Logger;

import kotlin.f0.c.a;
import kotlin.f0.d.l;

/**
 * Behaves the same as StarErrorLogger: stores the exception and formats it only in invoke.
 */
public final class StarErrorLogger2 extends l
        implements a {
    public final StarIO10Exception error;

    public StarErrorLogger2(StarIO10Exception error) {
        super(0);
        this.error = error;
    }

    @Override
    public Object invoke() {
        return Logger.Companion.a(error);
    }
}
