/*
 * Returns one fixed seven-byte sequence, built as a new list on each call through Kotlin's listOf.
 */
package app.port.command;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ImageCommands {
    public final static Codes codes = new Codes();

    public static final class Codes {
        public List<Byte> getSequence() {
            return CollectionsKt.listOf((byte) 0x1B, (byte) 0x1D, (byte) 0x29, (byte) 0x49, (byte) 0x01, (byte) 0x00, (byte) 0x31);
        }
    }
}
