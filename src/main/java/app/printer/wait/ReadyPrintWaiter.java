/*
 * Implements PrintWaiter over a PrinterChannel with a one-byte reply check instead of status
 * polling: after writing print-mode sequences, it reads a single byte and accepts only 38 or 39.
 * waitForReady checks status, writes B followed by A, checks the reply, then writes B again.
 * waitForPrintEnd writes A, checks the reply, and then checks status for errors. One waitTimeMs
 * budget covers each call.
 */
package app.printer.wait;

import app.port.command.PrintModeCommands;
import app.printer.raw.PrinterChannel;

import com.starmicronics.stario10.StarIO10BadResponseException;
import com.starmicronics.stario10.StarIO10ErrorCode;
import com.starmicronics.stario10.StarIO10UnprintableException;
import com.starmicronics.stario10.GalsaRioStatus;
import com.starmicronics.stario10.log.Logger;

import java.util.ArrayList;
import java.util.List;

public final class ReadyPrintWaiter implements PrintWaiter 
{
    public final PrinterChannel port;

    public ReadyPrintWaiter(PrinterChannel port) 
    {
        this.port = port;
    }

    @Override
    public void waitForReady(int waitTimeMs) // throws StarIO10Exception
    {
        try
        {
            // Each later call gets waitTimeMs minus the time spent so far. For example, 2000 ms
            // with 300 ms gone leaves 1700 ms.
            long startTimeMs = System.currentTimeMillis();

            GalsaRioStatus firstStatus = port.fetchStatus(waitTimeMs - (int)elapsed(startTimeMs));
            if (firstStatus.getHasError()) 
            {
                StarIO10UnprintableException exception = new StarIO10UnprintableException("Device has error.", StarIO10ErrorCode.DeviceHasError, firstStatus);
                Logger.Companion.newLogEntry(this).log(() -> Logger.Companion.formatError(exception));
                throw exception;
            }

            // The sequences are fetched once, so the same B bytes serve both the combined write
            // and the final write.
            List<Byte> sequenceB = PrintModeCommands.codes.getSequenceB();
            List<Byte> sequenceA = PrintModeCommands.codes.getSequenceA();

            List<Byte> sequence = new ArrayList<>();
            sequence.addAll(sequenceB);
            sequence.addAll(sequenceA);

            port.writeBytes(sequence, waitTimeMs - (int)elapsed(startTimeMs));

            // wait for a response.
            List<Byte> response = port.readBytesWithTimeout(1, waitTimeMs - (int)elapsed(startTimeMs));
            // The Byte is unboxed against the byte constants, so this compares values. Any other
            // reply is a bad response, thrown without any deadline check.
            if (response.get(0) != (byte)38 && response.get(0) != (byte)39) // '&' or '\''
            {
                StarIO10BadResponseException exception = new StarIO10BadResponseException("Bad response from device.");
                Logger.Companion.newLogEntry(this).log(() -> Logger.Companion.formatError(exception));
                throw exception;
            }

            // B alone is written again, and only after an accepted reply.
            port.writeBytes(sequenceB, waitTimeMs - (int)elapsed(startTimeMs));
        }
        catch (Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    @Override
    public void waitForPrintEnd(int waitTimeMs) // throws StarIO10Exception
    {
        try
        {
            long startTimeMs = System.currentTimeMillis();

            List<Byte> response;
            // Only the write and the read are covered by this try. After the deadline, any failure
            // from them becomes PrintingTimeout with no status.
            try
            {
                port.writeBytes(PrintModeCommands.codes.getSequenceA(), waitTimeMs - (int)elapsed(startTimeMs));

                response = port.readBytesWithTimeout(1, waitTimeMs - (int)elapsed(startTimeMs));
            }
            catch (Exception ex) 
            {
                Exception exception = ex;
                if (waitTimeMs < elapsed(startTimeMs)) 
                {
                    exception = new StarIO10UnprintableException("Print timed out.", StarIO10ErrorCode.PrintingTimeout, null);
                }
                // The exception is copied because the logging lambda needs an effectively final
                // variable.
                Exception logged = exception;
                Logger.Companion.newLogEntry(this).log(() -> Logger.Companion.formatError(logged));
                throw exception;
            }

            if (response.get(0) != (byte)38 && response.get(0) != (byte)39) // '&' or '\''
            {
                StarIO10BadResponseException exception = new StarIO10BadResponseException("Bad response from device.");
                Logger.Companion.newLogEntry(this).log(() -> Logger.Companion.formatError(exception));
                throw exception;
            }

            // After an accepted reply, one status check still lets a device error fail the call.
            GalsaRioStatus status = port.fetchStatus(waitTimeMs - (int)elapsed(startTimeMs));
            if (status.getHasError()) 
            {
                StarIO10UnprintableException exception = new StarIO10UnprintableException("Device has error.", StarIO10ErrorCode.DeviceHasError, status);
                Logger.Companion.newLogEntry(this).log(() -> Logger.Companion.formatError(exception));
                throw exception;
            }
        }
        catch (Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    // time since startTimeMs, or 0 when no start time was taken
    private static long elapsed(long startTimeMs)
    {
        return startTimeMs < 0L ? 0L : System.currentTimeMillis() - startTimeMs;
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // With T inferred as RuntimeException, the unchecked cast lets the original exception
        // leave unchanged, whether it is checked or not.
        throw (T) thrown;
    }
}
