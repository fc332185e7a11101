/*
 * Static helpers that append cut command chunks to a caller-owned list. Each picks a per-CutType
 * value from a map that is rebuilt on every call.
 */
package printer.command;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import printer.command.PrinterCommander.CutType;

class CutCommands {

    static void writeCut(List<byte[]> dest, CutType cutType) {
        Map<CutType, Byte> cutTypeMap = new HashMap<CutType, Byte>() {{
            put(CutType.FullCut, (byte) 0x30);
            put(CutType.PartialCut, (byte) 0x31);
            put(CutType.FullCutWithFeed, (byte) 0x41);
            put(CutType.PartialCutWithFeed, (byte) 0x42);
        }};
        // A line feed, three command bytes ending in the looked-up code, then a zero; PartialCut
        // gives 0x0a 0x1d 0x56 0x31 0x00. A CutType missing from the map, or null, makes get
        // return null, and unboxing that null throws NullPointerException.
        dest.add(new byte[]{(byte)0x0a, (byte)0x1d, (byte)0x56, cutTypeMap.get(cutType), 0});
    }

    static void writeCutFeedSpacing(List<byte[]> dest, CutType cutType) {
        // Both branches append the same empty array, so every CutType ends up adding exactly two
        // empty chunks, counting the one after the switch.
        switch (cutType) {
            case FullCutWithFeed:
            case PartialCutWithFeed:
                dest.add(new byte[]{});
                break;
            default:
                dest.add(new byte[]{});
                break;
        }
        dest.add(new byte[]{});
    }

    static void writeFeedCut(List<byte[]> dest, CutType cutType) {
        Map<CutType, Byte> cutTypeMap = new HashMap<CutType, Byte>() {{
            put(CutType.FullCut, (byte) 0x30);
            put(CutType.PartialCut, (byte) 0x31);
            put(CutType.FullCutWithFeed, (byte) 0x32);
            put(CutType.PartialCutWithFeed, (byte) 0x33);
        }};
        // Four bytes with no trailing zero, and the feed variants map to 0x32 and 0x33 where
        // writeCut uses 0x41 and 0x42.
        dest.add(new byte[]{(byte)0x0a, (byte)0x1b, (byte)0x64, cutTypeMap.get(cutType)});
    }

    static void writeCutWithMap(List<byte[]> dest, CutType cutType) {
        Map<CutType, byte[]> cutTypeMap = new HashMap<CutType, byte[]>() {{
            put(CutType.FullCut, new byte[]{});
            put(CutType.PartialCut, new byte[]{});
            put(CutType.FullCutWithFeed, new byte[]{});
            put(CutType.PartialCutWithFeed, new byte[]{});
        }};
        // Six chunks in a fixed order, with the looked-up array added second and fifth, so the
        // same array instance appears twice; every map value is an empty array.
        dest.add(new byte[]{});
        dest.add(cutTypeMap.get(cutType));
        dest.add(new byte[]{});
        dest.add(new byte[]{});
        dest.add(cutTypeMap.get(cutType));
        dest.add(new byte[]{});
    }
}
