/*
 * Returns two fixed byte sequences as new lists per call; the three-byte one equals what
 * ParamCommands builds when given the byte 0x04.
 */
package app.port.command;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class CounterCommands {
    public final static Codes codes = new Codes();

    public static final class Codes {
        public List<Byte> getSequenceB() {
            return CollectionsKt.listOf((byte) 0x10, (byte) 0x04, (byte) 0x04);
        }

        public List<Byte> getSequenceA() {
            return CollectionsKt.listOf((byte) 0x1B, (byte) 0x76);
        }
    }
}
