package app.lan;

import com.starmicronics.stario10.log.Logger;

import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Holds bytes added by fillBuffer; invoke passes them to Logger. Built from an array, it holds a
 * view of the array itself, so its contents are read when invoke runs.
 */
public final class ReceivedDataLog extends Lambda<String> implements Function0<String> {

    public final List<Byte> received;

    public ReceivedDataLog(List<Byte> received) {
        super(0);
        this.received = received;
    }

    public ReceivedDataLog(byte[] bytes) {
        this(ArraysKt.asList(bytes));
    }

    @Override
    public final String invoke() {
        return Logger.Companion.formatReceived(this.received);
    }
}
