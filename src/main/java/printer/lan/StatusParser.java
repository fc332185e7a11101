/*
 * Maps SDK status results onto PrinterStatus and reads fields out of print-end replies.
 */
package printer.lan;

import app.star.nic.parse.NoEtbSupport;
import app.star.nic.parse.ParseState;

import com.starmicronics.stario10.GalsaRioStatus;

import kotlin.collections.ArraysKt;

// The automatic status block, read by the SDK's own parser (app.star.nic.parse).
final class StatusParser
{
    static void parse(PrinterStatus status)
    {
        NoEtbSupport parser = new NoEtbSupport();
        // On a failed parse, the status keeps its previous field values.
        if (parser.parse(ArraysKt.toList(status.raw), status.rawLength).state == ParseState.Success)
            fill(status, parser.status);
    }

    // A black mark is a paper separator to the printer.
    static void fill(PrinterStatus status, GalsaRioStatus parsed)
    {
        // Any error the SDK reports counts as offline.
        status.offline = parsed.getHasError();
        status.coverOpen = parsed.getCoverOpen();
        status.receiptPaperEmpty = parsed.getPaperEmpty();
        status.otherError = Boolean.TRUE.equals(parsed.getDetail$stario10_release().getPaperSeparatorError());
    }

    // The print end reply carries the remaining time in seconds; 0 keeps the current timeout.
    static int counterTimeout(byte[] seconds, int timeoutMillis)
    {
        int millis = (seconds[0] & 0xff) * 1000;
        // A reply of 30 gives 30000 ms, which is used only if it exceeds the current timeout;
        // otherwise the method returns 0.
        return millis > timeoutMillis ? millis : 0;
    }

    // The counter of an ESC GS ETX reply (1B 1D 03 n 00 00 c 00); 0 when printing has ended.
    static int readCounter(byte[] reply)
    {
        return reply[6] & 0xff;
    }
}
