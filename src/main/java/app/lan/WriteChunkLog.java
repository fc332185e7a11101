/*
 * Formats one chunk written by LanPort.writeData for the log, holding that loop's offset and
 * chunkSize references rather than their values.
 */
package app.lan;

import com.starmicronics.stario10.log.Logger;

import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

public final class WriteChunkLog extends Lambda<String> implements Function0<String> {
    public final byte[] bytes;
    public final Ref.IntRef offset;
    public final Ref.IntRef chunkSize;

    public WriteChunkLog(byte[] bytes, Ref.IntRef offset, Ref.IntRef chunkSize) {
        super(0);
        this.bytes = bytes;
        this.offset = offset;
        this.chunkSize = chunkSize;
    }

    /**
     * Reads offset and chunkSize when invoke runs; with offset 1024 and chunkSize 452 it formats
     * bytes 1024 through 1475.
     */
    @Override
    public final String invoke() {
        List<Byte> bytes = ArraysKt.toList(this.bytes);
        int start = this.offset.element;
        return Logger.Companion.formatWrite(bytes.subList(start, start + this.chunkSize.element));
    }
}
