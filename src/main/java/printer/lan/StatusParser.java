package printer.lan;

// Reads the automatic status block, with the bit layout of app.star.nic.parse.AbstractStatusParser.
final class StatusParser
{
    static void parse(PrinterStatus status)
    {
        byte[] raw = status.raw;
        status.offline = status.rawLength > 2 && (raw[2] & 0x08) != 0;
        status.coverOpen = status.rawLength > 2 && (raw[2] & 0x20) != 0;
        status.otherError = status.rawLength > 4 && (raw[4] & 0x08) != 0;
        status.receiptPaperEmpty = status.rawLength > 5 && (raw[5] & 0x08) != 0;
    }

    // The print end reply carries the remaining time in seconds; 0 keeps the current timeout.
    static int counterTimeout(byte[] seconds, int timeoutMillis)
    {
        int millis = (seconds[0] & 0xff) * 1000;
        return millis > timeoutMillis ? millis : 0;
    }

    // The counter of an ESC GS ETX reply (1B 1D 03 n 00 00 c 00); 0 when printing has ended.
    static int readCounter(byte[] reply)
    {
        return reply[6] & 0xff;
    }
}
