/*
 * Returns two fixed four-byte sequences that differ in their second and fourth bytes: 0x1E then
 * 0x31 for A, and 0x1D then 0x32 for B.
 */
package app.port.command;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class QrCommands {
    public final static Codes codes = new Codes();

    public static final class Codes {
        public List<Byte> getSequenceA() {
            return CollectionsKt.listOf((byte) 0x1B, (byte) 0x1E, (byte) 0x42, (byte) 0x31);
        }

        public List<Byte> getSequenceB() {
            return CollectionsKt.listOf((byte) 0x1B, (byte) 0x1D, (byte) 0x42, (byte) 0x32);
        }
    }
}
