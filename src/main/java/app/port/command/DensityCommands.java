/*
 * Returns three fixed six-byte sequences that share their first three and last two bytes. Only the
 * fourth byte varies, 0x02, 0x01 and 0x00, following the method names' two, one and zero.
 */
package app.port.command;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class DensityCommands {
    public final static Codes codes = new Codes();

    public static final class Codes {
        public List<Byte> getLevelTwo() {
            return CollectionsKt.listOf((byte) 0x1B, (byte) 0x1D, (byte) 0x03, (byte) 0x02, (byte) 0x00, (byte) 0x00);
        }

        public List<Byte> getLevelOne() {
            return CollectionsKt.listOf((byte) 0x1B, (byte) 0x1D, (byte) 0x03, (byte) 0x01, (byte) 0x00, (byte) 0x00);
        }

        public List<Byte> getLevelZero() {
            return CollectionsKt.listOf((byte) 0x1B, (byte) 0x1D, (byte) 0x03, (byte) 0x00, (byte) 0x00, (byte) 0x00);
        }
    }
}
