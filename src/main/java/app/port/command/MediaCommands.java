/*
 * Returns two fixed sequences, a four-byte one ending in a zero byte and a single-byte one, each
 * built as a new list per call.
 */
package app.port.command;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class MediaCommands {
    public final static Codes codes = new Codes();

    public static final class Codes {
        public List<Byte> getCutSequence() {
            return CollectionsKt.listOf((byte) 0x1B, (byte) 0x1E, (byte) 0x45, (byte) 0x00);
        }

        public List<Byte> getFeedSequence() {
            return CollectionsKt.listOf((byte) 0x17);
        }
    }
}
