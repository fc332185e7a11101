/*
 * Returns two fixed six-byte sequences that differ only in their fourth byte, 0x06 for A and 0x05
 * for B; the last two bytes of each are zero.
 */
package app.port.command;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class PrintModeCommands {
    public final static Codes codes = new Codes();

    public static final class Codes {
        public List<Byte> getSequenceA() {
            return CollectionsKt.listOf((byte) 0x1B, (byte) 0x1C, (byte) 0x15, (byte) 0x06, (byte) 0x00, (byte) 0x00);
        }

        public List<Byte> getSequenceB() {
            return CollectionsKt.listOf((byte) 0x1B, (byte) 0x1C, (byte) 0x15, (byte) 0x05, (byte) 0x00, (byte) 0x00);
        }
    }
}
