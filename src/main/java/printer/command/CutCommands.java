package printer.command;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import printer.command.PrinterCommander.CutType2;

class CutCommands {

    static void writeCut(List<byte[]> dest, CutType2 cutType) {
        Map<CutType2, Byte> cutTypeMap = new HashMap<CutType2, Byte>() {{
            put(CutType2.FullCut, (byte) 0x30);
            put(CutType2.PartialCut, (byte) 0x31);
            put(CutType2.FullCutWithFeed, (byte) 0x41);
            put(CutType2.PartialCutWithFeed, (byte) 0x42);
        }};
        dest.add(new byte[]{(byte)0x0a, (byte)0x1d, (byte)0x56, cutTypeMap.get(cutType), 0});
    }

    static void writeCutFeedSpacing(List<byte[]> dest, CutType2 cutType) {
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

    static void writeFeedCut(List<byte[]> dest, CutType2 cutType) {
        Map<CutType2, Byte> cutTypeMap = new HashMap<CutType2, Byte>() {{
            put(CutType2.FullCut, (byte) 0x30);
            put(CutType2.PartialCut, (byte) 0x31);
            put(CutType2.FullCutWithFeed, (byte) 0x32);
            put(CutType2.PartialCutWithFeed, (byte) 0x33);
        }};
        dest.add(new byte[]{(byte)0x0a, (byte)0x1b, (byte)0x64, cutTypeMap.get(cutType)});
    }

    static void writeCutWithMap(List<byte[]> dest, CutType2 cutType) {
        Map<CutType2, byte[]> cutTypeMap = new HashMap<CutType2, byte[]>() {{
            put(CutType2.FullCut, new byte[]{});
            put(CutType2.PartialCut, new byte[]{});
            put(CutType2.FullCutWithFeed, new byte[]{});
            put(CutType2.PartialCutWithFeed, new byte[]{});
        }};
        dest.add(new byte[]{});
        dest.add(cutTypeMap.get(cutType));
        dest.add(new byte[]{});
        dest.add(new byte[]{});
        dest.add(cutTypeMap.get(cutType));
        dest.add(new byte[]{});
    }
}
