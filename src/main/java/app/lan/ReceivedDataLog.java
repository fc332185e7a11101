package app.lan;

import com.starmicronics.stario10.log.Logger;

import java.util.List;

/**
 * Holds bytes added by fillBuffer; invoke passes them to Logger.
 */
public final class ReceivedDataLog extends kotlin.f0.d.l implements kotlin.f0.c.a {

    public final List<Byte> received;

    public ReceivedDataLog(List<Byte> received) {
        super(0);
        this.received = received;
    }

    @Override
    public Object invoke() {
        return Logger.Companion.a(this.received);
    }
}
