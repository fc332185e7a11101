/*
 * Returns one fixed five-byte sequence whose last byte is zero, built as a new list on each call.
 */
package app.port.command;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ModeCommands {
    public final static Codes codes = new Codes();

    public static final class Codes {
        public List<Byte> getSequence() {
            return CollectionsKt.listOf((byte) 0x1B, (byte) 0x23, (byte) 0x2A, (byte) 0x0A, (byte) 0x00);
        }
    }
}
