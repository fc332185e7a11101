package printer.command;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import printer.command.PrinterCommander.PrinterNumber;

class HeatCommands {

    static void writeHeatSettings(List<byte[]> dest, PrinterNumber printArea, int heatTime, int heatDensity, int heatInterval) {
        Map<PrinterNumber, Byte> printAreaMap = new HashMap<PrinterNumber, Byte>() {{
            put(PrinterNumber.No1, (byte) 0x31);
            put(PrinterNumber.No2, (byte) 0x32);
        }};
        if (heatTime < 1) {
            heatTime = 1;
        }
        if (heatTime > 0x14) {
            heatTime = 0x14;
        }
        int d = heatDensity / 20;
        if (d < 0) {
            d = 0;
        }
        if (d > 0xff) {
            d = 0xff;
        }
        int i = heatInterval / 20;
        if (i < 0) {
            i = 0;
        }
        if (i > 0xff) {
            i = 0xff;
        }
        byte pa = printAreaMap.get(printArea);
        dest.add(new byte[]{(byte)0x1b, 0x1d, 0x19, 0x11, pa, (byte)d, (byte)i, 0x1b, 0x1d, 0x19, 0x12, pa, (byte)heatTime, 0});
    }
    static void writeNoOp(List<byte[]> dest, PrinterNumber printArea, int heatTime, int heatDensity, int heatInterval) {
    }

    static void writeHeatSettingsAlt(List<byte[]> dest, PrinterNumber printArea, int heatTime, int heatDensity, int heatInterval) {
        Map<PrinterNumber, Byte> printAreaMap = new HashMap<PrinterNumber, Byte>() {{
            put(PrinterNumber.No1, (byte) 0x31);
            put(PrinterNumber.No2, (byte) 0x32);
        }};
        if (heatTime < 1) {
            heatTime = 1;
        }
        if (heatTime > 0x14) {
            heatTime = 0x14;
        }
        int d = heatDensity / 20;
        if (d < 0) {
            d = 0;
        }
        if (d > 0xff) {
            d = 0xff;
        }
        int i = heatInterval / 20;
        if (i < 0) {
            i = 0;
        }
        if (i > 0xff) {
            i = 0xff;
        }
        byte pa = printAreaMap.get(printArea);
        dest.add(new byte[]{(byte)0x1b, 0x1d, 0x19, 0x11, pa, (byte)d, (byte)i, 0x1b, 0x1d, 0x19, 0x12, pa, (byte)heatTime, 0});
    }
}
