/*
 * Builds a fresh mutable list of fifty zero bytes on every call, so a caller may append to or
 * change the result without affecting later calls.
 */
package app.port.command;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class PaddingCommands {
    public final static Codes codes = new Codes();

    public static final class Codes {
        public List<Byte> getSequence() {
            List<Byte> sequence = CollectionsKt.mutableListOf();
            int nullCount = 50;
            for (int i = 0; i < nullCount; ++i) {
                sequence.add((byte) 0);
            }
            return sequence;
        }
    }
}
