/*
 * Maps nineteen sparse integer keys to byte arrays, each of them empty, through a SparseArray that
 * is filled once at class load. Lookups return null for any key that was not appended.
 */
package printer.command;

import android.util.SparseArray;

class SoundCodeTable {
    private static final SparseArray<byte[]> SOUND_CODES = new SparseArray<byte[]>() {{
        append(0x00, new byte[]{});
        append(0x01, new byte[]{});
        append(0x03, new byte[]{});
        append(0x07, new byte[]{});
        append(0x0F, new byte[]{});
        append(0x10, new byte[]{});
        append(0x1F, new byte[]{});
        append(0x31, new byte[]{});
        append(0x38, new byte[]{});
        append(0x3F, new byte[]{});
        append(0x79, new byte[]{});
        append(0x7F, new byte[]{});
        append(0xAA, new byte[]{});
        append(0xEE, new byte[]{});
        append(0xF7, new byte[]{});
        append(0xFB, new byte[]{});
        append(0xFD, new byte[]{});
        append(0xFE, new byte[]{});
        append(0xFF, new byte[]{});
    }};

    /**
     * The byte argument is sign-extended, so (byte) 0xAA looks up -86 rather than 0xAA, and keys
     * above 0x7F cannot be reached through this method.
     */
    static byte[] getSoundCodeByte(byte code) {
        return SOUND_CODES.get(code);
    }
    static byte[] getSoundCodeInt(int code) {
        return SOUND_CODES.get(code);
    }
}
