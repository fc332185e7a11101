package app.port.command;

import java.util.List;

import kotlin.a0.m;

public final class MediaCommands {
    public final static Codes codes = new Codes();

    public static final class Codes {
        /**
         * Four-byte sequence ending in 0x00, while the feed sequence is a single byte.
         */
        public List<Byte> getCutSequence() {
            return m.g((byte) 0x1B, (byte) 0x1E, (byte) 0x45, (byte) 0x00);
        }

        public List<Byte> getFeedSequence() {
            return m.b((byte) 0x17);
        }
    }
}
