/*
 * Formats one written chunk for the logger: invoke copies bytes into a list and takes the sublist
 * from offset to offset plus chunk, reading both values from the shared IntRef cells at the moment
 * invoke runs.
 */
package app.lan;

import com.starmicronics.stario10.log.Logger;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Ref;

public final class WrittenDataLog extends kotlin.jvm.internal.Lambda<String> implements kotlin.jvm.functions.Function0<String> {

    public final byte[] bytes;
    public final Ref.IntRef offset;
    public final Ref.IntRef chunk;

    public WrittenDataLog(byte[] bytes, Ref.IntRef offset, Ref.IntRef chunk) {
        super(0);
        this.bytes = bytes;
        this.offset = offset;
        this.chunk = chunk;
    }

    @Override
    public final String invoke() {
        return Logger.Companion.formatWrite(ArraysKt.toList(this.bytes).subList(this.offset.element, this.offset.element + this.chunk.element));
    }
}
