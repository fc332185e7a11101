package app.lan;

import com.starmicronics.stario10.log.Logger;

import kotlin.f0.d.u;

/**
 * Keeps the offset and chunk holders themselves, not copies, so invoke logs the slice their
 * current values describe.
 */
public final class WrittenDataLog extends kotlin.f0.d.l<String> implements kotlin.f0.c.a<String> {

    public final byte[] bytes;
    public final u offset;
    public final u chunk;

    public WrittenDataLog(byte[] bytes, u offset, u chunk) {
        super(0);
        this.bytes = bytes;
        this.offset = offset;
        this.chunk = chunk;
    }

    @Override
    public final String invoke() {
        return Logger.Companion.b(kotlin.a0.g.Q(this.bytes).subList(this.offset.a, this.offset.a + this.chunk.a));
    }
}
