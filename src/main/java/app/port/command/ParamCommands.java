/*
 * Returns a fixed three-byte sequence, and a second one whose last byte is whatever value the
 * caller passes, placed after two fixed bytes.
 */
package app.port.command;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ParamCommands {
    public final static Codes codes = new Codes();

    public static final class Codes {
        public List<Byte> getSequenceWithByte(byte value) {
            return CollectionsKt.listOf((byte) 0x10, (byte) 0x04, value);
        }

        public List<Byte> getSequence() {
            return CollectionsKt.listOf((byte) 0x1D, (byte) 0x61, (byte) 0x00);
        }
    }
}
