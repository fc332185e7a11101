/*
 * Returns one fixed four-byte sequence whose first three bytes equal those of QrCommands' sequence
 * A.
 */
package app.port.command;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class StatusCommands {
    public final static Codes codes = new Codes();

    public static final class Codes {
        public List<Byte> getSequence() {
            return CollectionsKt.listOf((byte) 0x1B, (byte) 0x1E, (byte) 0x42, (byte) 0x41);
        }
    }
}
