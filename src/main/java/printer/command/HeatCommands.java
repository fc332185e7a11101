/*
 * Builds one buzzer command chunk after clamping its inputs into the byte ranges that the chunk
 * carries. writeBuzzerAlt forwards to writeBuzzer unchanged, and writeNoOp ignores all of its
 * arguments.
 */
package printer.command;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import printer.command.PrinterCommander.PrinterNumber;

class HeatCommands {

    static void writeBuzzer(List<byte[]> dest, PrinterNumber channel, int repeat, int driveTime, int delayTime) {
        Map<PrinterNumber, Byte> channelCodes = new HashMap<PrinterNumber, Byte>() {{
            put(PrinterNumber.No1, (byte) 0x31);
            put(PrinterNumber.No2, (byte) 0x32);
        }};
        // repeat is clamped to 1..20 (0x14), so 0 becomes 1 and 50 becomes 20.
        if (repeat < 1) {
            repeat = 1;
        }
        if (repeat > 0x14) {
            repeat = 0x14;
        }
        // Times are divided by 20 with truncation and then clamped to 0..255, so 130 gives 6, 19
        // gives 0 and 6000 gives 255.
        int drive = driveTime / 20;
        if (drive < 0) {
            drive = 0;
        }
        if (drive > 0xff) {
            drive = 0xff;
        }
        int delay = delayTime / 20;
        if (delay < 0) {
            delay = 0;
        }
        if (delay > 0xff) {
            delay = 0xff;
        }
        // Only No1 and No2 are mapped; any other channel makes get return null, and unboxing that
        // null throws NullPointerException.
        byte channelCode = channelCodes.get(channel);
        // Two sub-commands share the channel code, the first carrying drive and delay and the
        // second the repeat count, followed by a trailing zero.
        dest.add(new byte[]{(byte)0x1b, 0x1d, 0x19, 0x11, channelCode, (byte)drive, (byte)delay, 0x1b, 0x1d, 0x19, 0x12, channelCode, (byte)repeat, 0});
    }
    static void writeNoOp(List<byte[]> dest, PrinterNumber channel, int repeat, int driveTime, int delayTime) {
    }

    static void writeBuzzerAlt(List<byte[]> dest, PrinterNumber channel, int repeat, int driveTime, int delayTime) {
        writeBuzzer(dest, channel, repeat, driveTime, delayTime);
    }
}
