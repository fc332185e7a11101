/*
 * Wraps an int bit mask as an immutable value that compares equal by its bits, so masks can be
 * intersected and tested for containment; the constants cover each single bit from 1 to 128.
 */
package app.util;

public final class BitFlags {
    public static final BitFlags BIT_1 = new BitFlags(1);
    public static final BitFlags BIT_128 = new BitFlags(128);
    public static final BitFlags BIT_16 = new BitFlags(16);
    public static final BitFlags BIT_2 = new BitFlags(2);
    public static final BitFlags BIT_32 = new BitFlags(32);
    public static final BitFlags BIT_4 = new BitFlags(4);
    public static final BitFlags BIT_64 = new BitFlags(64);
    public static final BitFlags BIT_8 = new BitFlags(8);
    public final int bits;

    public BitFlags(int bits) {
        this.bits = bits;
    }

    /**
     * True when every bit of the argument is set here: 0b0110 contains 0b0100, because the
     * intersection equals it, but not 0b1000, whose intersection is 0; an empty mask is always
     * contained.
     */
    public final boolean contains(BitFlags bitFlags) {
        return intersect(bitFlags).equals(bitFlags);
    }

    public final BitFlags intersect(BitFlags bitFlags) {
        return new BitFlags(this.bits & bitFlags.bits);
    }

    public boolean equals(Object obj) {
        return this == obj || ((obj instanceof BitFlags) && this.bits == ((BitFlags) obj).bits);
    }

    public int hashCode() {
        return Integer.valueOf(this.bits).hashCode();
    }

    public String toString() {
        String simpleName = BitFlags.class.getSimpleName();
        String num = Integer.toString(this.bits, 2);
        return simpleName + "(bits=0b" + num + ")";
    }
}
