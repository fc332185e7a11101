package app.lan;

import com.starmicronics.stario10.log.Logger;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Log message supplier for received bytes. It holds the array itself, so its contents are read
 * when invoke runs.
 */
public final class ReceivedDataLog extends Lambda<String> implements Function0<String> {
    public final byte[] $bytes;
    public ReceivedDataLog(byte[] bytes) {
        super(0);
        this.$bytes = bytes;
    }
    @Override
    public final String invoke() {
        return Logger.Companion.a(kotlin.a0.g.Q(this.$bytes));
    }
}
