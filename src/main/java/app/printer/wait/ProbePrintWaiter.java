/*
 * Implements PrintWaiter over a PrinterChannel with a readiness check that needs more than the
 * counter. waitForReady writes a print-data, layout, cut and cash-drawer batch, then polls
 * fetchStatus until the ETB counter is 0 and paper is reported absent, and finally writes layout
 * sequence B. waitForPrintEnd feeds media and polls until the counter is 1. drainBuffer reads and
 * drops incoming bytes until the channel has been quiet for 50 ms, and sendReset writes a
 * cash-drawer sequence with both flags set. Each wait shares one waitTimeMs budget and rethrows
 * checked exceptions undeclared.
 */
package app.printer.wait;

import app.port.command.CashDrawerCommands;
import app.port.command.LayoutCommands;
import app.port.command.MediaCommands;
import app.port.command.PrintDataCommands;
import app.printer.raw.PrinterChannel;
import app.util.ElapsedTimer;

import com.starmicronics.stario10.StarIO10BadResponseException;
import com.starmicronics.stario10.StarIO10ErrorCode;
import com.starmicronics.stario10.StarIO10Exception;
import com.starmicronics.stario10.StarIO10UnprintableException;
import com.starmicronics.stario10.GalsaRioStatus;
import com.starmicronics.stario10.log.Logger;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ProbePrintWaiter implements PrintWaiter 
{
    public final PrinterChannel port;

    public ProbePrintWaiter(PrinterChannel port) 
    {
        this.port = port;
    }

    public final void drainBuffer(int waitTimeMs) // throws StarIO10Exception
    {
        try
        {
            // The overall deadline counts from before the write, and the write itself is given the
            // whole waitTimeMs.
            long startTimeMs = System.currentTimeMillis();

            port.writeBytes(CashDrawerCommands.codes.getSequenceWithFlags(false, false), waitTimeMs);

            // This separate timer measures the quiet period and is restarted below whenever bytes
            // arrive.
            ElapsedTimer readTimer = new ElapsedTimer();
            readTimer.start();

            // keep reading until nothing has arrived for 50 milliseconds.
            while (true) 
            {
                // Each pass asks for 1024 bytes. The contents are only tested for emptiness and
                // then dropped.
                List<Byte> next = port.readBytes(1024);
                if(!next.isEmpty())
                {
                    synchronized (readTimer)
                    {
                        // The timer's start is reset to now, so the 50 ms check measures time
                        // since the last read that returned bytes. All three fields are set
                        // together while holding the timer's monitor.
                        readTimer.startTime = System.currentTimeMillis();
                        readTimer.stopTime = -1L;
                        readTimer.started = true;
                    }
                }

                // For example, if bytes last arrive 200 ms in, the loop ends at about 250 ms,
                // provided that is within waitTimeMs. If bytes keep coming until waitTimeMs runs
                // out, the call raises Initialize failed instead.
                if (50 < readTimer.elapsed()) 
                {
                    break;
                }

                if (waitTimeMs < elapsed(startTimeMs)) 
                {
                    StarIO10BadResponseException throwable = new StarIO10BadResponseException("Initialize failed.");
                    Logger.Companion.newLogEntry(this).log(() -> Logger.Companion.formatError(throwable));
                    throw throwable;
                }
            }
        }
        catch (Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }
    
    public final void sendReset(int waitTimeMs) // throws StarIO10Exception
    {
        // This uses the same cash-drawer builder as drainBuffer, but with both flags true. The
        // whole waitTimeMs is the write timeout, and exceptions pass out without being logged.
        port.writeBytes(CashDrawerCommands.codes.getSequenceWithFlags(true, true), waitTimeMs);
    }
    
    @Override
    public void waitForReady(int waitTimeMs) // throws StarIO10Exception
    {
        try
        {
            ElapsedTimer startTimer = new ElapsedTimer();
            startTimer.start();

            // An error that is already present fails the call before any bytes are written.
            GalsaRioStatus firstStatus = port.fetchStatus(waitTimeMs - (int)startTimer.elapsed());
            if (firstStatus.getHasError()) 
            {
                StarIO10UnprintableException exception = new StarIO10UnprintableException("Device has error.", StarIO10ErrorCode.DeviceHasError, firstStatus);
                Logger.Companion.newLogEntry(this).log(() -> Logger.Companion.formatError(exception));
                throw exception;
            }

            List<Byte> sequence = new ArrayList<>();
            sequence.addAll(PrintDataCommands.codes.getSequence());
            sequence.addAll(LayoutCommands.codes.getSequenceA());
            sequence.addAll(MediaCommands.codes.getCutSequence());
            sequence.addAll(CashDrawerCommands.codes.getSequence());

            port.writeBytes(sequence, waitTimeMs - (int)startTimer.elapsed());

            // wait for a response.
            GalsaRioStatus lastStatus = firstStatus;
            try 
            {
                while (true) 
                {
                    GalsaRioStatus status = port.fetchStatus(waitTimeMs - (int)startTimer.elapsed());
                    // lastStatus starts as the first status, so the timeout handler always has a
                    // status to inspect, even if a poll in this loop fails.
                    lastStatus = status;
                    if (status.getHasError()) 
                    {
                        throw new StarIO10UnprintableException("Device has error.", StarIO10ErrorCode.DeviceHasError, status);
                    }

                    // areEqual is null-safe. Polling continues while the counter is null or not 0,
                    // or while paper presence is TRUE or null. Only a 0 counter together with
                    // paper reported absent ends the loop.
                    Integer etbCount = status.getDetail$stario10_release().getEtbCounter();
                    // check if printer stopped, and if so if there is paper present
                    if (etbCount == null || etbCount != 0 || !Intrinsics.areEqual(status.getDetail$stario10_release().getPaperPresent(), Boolean.FALSE)) 
                    {
                        if (waitTimeMs < startTimer.elapsed()) 
                        {
                            // This exception exists only to reach the catch, where the passed
                            // deadline replaces it.
                            throw new StarIO10Exception("");
                        }
                        Thread.sleep(10L);
                        continue;
                    }
                    break;
                }
            }
            catch (StarIO10Exception ex) 
            {
                StarIO10Exception exception = ex;
                // Before the deadline, the original exception is kept. After it, the last status
                // decides: paper reported present gives PrinterHoldingPaper, and anything else
                // gives Initialize failed with code None.
                if (waitTimeMs < startTimer.elapsed()) 
                {
                    if (Intrinsics.areEqual(lastStatus.getDetail$stario10_release().getPaperPresent(), Boolean.TRUE)) 
                    {
                        exception = new StarIO10UnprintableException("Printer is holding paper.", StarIO10ErrorCode.PrinterHoldingPaper, lastStatus);
                    } 
                    else 
                    {
                        exception = new StarIO10UnprintableException("Initialize failed.", StarIO10ErrorCode.None, lastStatus);
                    }
                }
                StarIO10Exception logged = exception;
                Logger.Companion.newLogEntry(this).log(() -> Logger.Companion.formatError(logged));
                throw exception;
            }
            
            // Layout sequence B is sent only after the stopped, no-paper condition has held.
            sequence = new ArrayList<>();
            sequence.addAll(LayoutCommands.codes.getSequenceB());

            port.writeBytes(sequence, waitTimeMs - (int)startTimer.elapsed());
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
            // waitForPrintEnd measures its budget from here, and every channel call gets the
            // remainder.
            long startTimeMs = System.currentTimeMillis();

            List<Byte> sequence = new ArrayList<>();
            sequence.addAll(MediaCommands.codes.getFeedSequence());
            sequence.addAll(LayoutCommands.codes.getSequenceA());

            try 
            {
                // The write is inside the try, so a write that fails after the deadline is also
                // reported as a timeout.
                port.writeBytes(sequence, waitTimeMs - (int)elapsed(startTimeMs));

                while (true) 
                {
                    GalsaRioStatus status = port.fetchStatus(waitTimeMs - (int)elapsed(startTimeMs));
                    if (status.getHasError()) 
                    {
                        throw new StarIO10UnprintableException("Device has error.", StarIO10ErrorCode.DeviceHasError, status);
                    }

                    Integer etbCount = status.getDetail$stario10_release().getEtbCounter();
                    // The comparison with 1 unboxes the Integer, and the null test before it keeps
                    // that unboxing from throwing.
                    if (etbCount != null && etbCount == 1)
                    {
                        return;
                    }

                    if (waitTimeMs < elapsed(startTimeMs)) 
                    {
                        throw new StarIO10Exception("");
                    }
                    Thread.sleep(10L);
                }
            }
            catch (Exception ex) 
            {
                Exception exception = ex;
                // Once the deadline has passed, any Exception becomes PrintingTimeout with no
                // status. This includes an interrupt from the sleep and a device error.
                if (waitTimeMs < elapsed(startTimeMs)) 
                {
                    exception = new StarIO10UnprintableException("Print timed out.", StarIO10ErrorCode.PrintingTimeout, null);
                }
                Exception logged = exception;
                Logger.Companion.newLogEntry(this).log(() -> Logger.Companion.formatError(logged));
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
        // With T inferred as RuntimeException at the call site, this unchecked cast lets checked
        // exceptions pass unchanged.
        throw (T) thrown;
    }
}
