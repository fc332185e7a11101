/*
 * Returns two fixed six-byte sequences that differ only in the fourth byte, 0x04 for A and 0x03
 * for B; they match CursorCommands' sequences byte for byte.
 */
package app.port.command;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class LayoutCommands {
    public final static Codes codes = new Codes();

    public static final class Codes {
        public List<Byte> getSequenceA() {
            return CollectionsKt.listOf((byte) 0x1B, (byte) 0x1D, (byte) 0x03, (byte) 0x04, (byte) 0x00, (byte) 0x00);
        }

        public List<Byte> getSequenceB() {
            return CollectionsKt.listOf((byte) 0x1B, (byte) 0x1D, (byte) 0x03, (byte) 0x03, (byte) 0x00, (byte) 0x00);
        }
    }
}
