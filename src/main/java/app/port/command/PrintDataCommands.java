/*
 * Returns one fixed four-byte sequence, built as a new list on each call through Kotlin's listOf.
 */
package app.port.command;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class PrintDataCommands {
    public final static Codes codes = new Codes();

    public static final class Codes {
        public List<Byte> getSequence() {
            return CollectionsKt.listOf((byte) 0x1B, (byte) 0x2A, (byte) 0x72, (byte) 0x42);
        }
    }
}
