/*
 * Returns a fixed two-byte sequence; the same two bytes open several of the longer sequences in
 * this package.
 */
package app.port.command;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class InitCommands {
    public final static Codes codes = new Codes();

    public static final class Codes {
        public List<Byte> getSequence() {
            return CollectionsKt.listOf((byte) 0x1B, (byte) 0x1D);
        }
    }
}
