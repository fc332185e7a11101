/*
 * Supplies fixed byte sequences, each built as a new list on every call, plus one sequence whose
 * last byte is built from two flags.
 */
package app.port.command;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class CashDrawerCommands {
    public final static Codes codes = new Codes();

    public static final class Codes {
        public List<Byte> getPulseSequence() {
            return CollectionsKt.listOf((byte) 0x04);
        }

        public List<Byte> getSequence() {
            return CollectionsKt.listOf((byte) 0x1B, (byte) 0x06, (byte) 0x01);
        }

        public List<Byte> getSequenceWithFlags(boolean isHigh1, boolean isHigh2) {
            byte value = 0;

            // The last byte encodes the flags as bits: the first flag adds 1 and the second adds
            // 2, so (true, false) gives 1, (true, true) gives 3 and neither gives 0.
            if (isHigh1 || isHigh2) {
                if (isHigh1 && !isHigh2) {
                    value = 1;
                } else if (!isHigh1 && isHigh2) {
                    value = 2;
                } else {
                    value = 3;
                }
            }

            return CollectionsKt.listOf((byte) 0x1B, (byte) 0x1E, (byte) 0x61, value);
        }
    }
}
