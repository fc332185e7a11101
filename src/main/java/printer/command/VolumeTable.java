/*
 * Translates volume levels 0 to 15 into codes through a SparseArray that is filled once at class
 * load; each code is also a key in SoundCodeTable.
 */
package printer.command;

import android.util.SparseArray;

class VolumeTable {
    private static final SparseArray<Integer> VOLUME_VALUES = new SparseArray<Integer>() {{
        append(0, 0);
        append(1, 1);
        append(2, 3);
        append(3, 7);
        append(4, 0xf);
        append(5, 0x10);
        append(6, 0x1f);
        append(7, 0x31);
        append(8, 0x38);
        append(9, 0x3f);
        append(10, 0x79);
        append(11, 0x7f);
        append(12, 0xaa);
        append(13, 0xee);
        append(14, 0xf7);
        append(15, 0xfb);
    }};

    static int mapVolume(int level) {
        // Level 5 gives 0x10, while a level outside 0..15 makes get return null, and unboxing that
        // null into int throws NullPointerException.
        return VOLUME_VALUES.get(level);
    }
}
