/*
 * Implements PrintWaiter over a PrinterChannel by writing fixed command sequences and polling the
 * raw status until the ETB counter reaches a target value: 0 in waitForReady and 1 in
 * waitForPrintEnd. Each call draws on a single waitTimeMs budget and passes every channel call
 * only the time that remains. Device errors and overruns are logged and thrown as StarIO10
 * exceptions, and rethrow lets those exceptions leave without being declared.
 */
package app.printer.wait;

import app.port.command.CursorCommands;
import app.port.command.DensityCommands;
import app.port.command.ParamCommands;
import app.printer.raw.PrinterChannel;
import app.util.ElapsedTimer;

import com.starmicronics.stario10.StarIO10ErrorCode;
import com.starmicronics.stario10.StarIO10Exception;
import com.starmicronics.stario10.StarIO10UnprintableException;
import com.starmicronics.stario10.GalsaRioStatus;
import com.starmicronics.stario10.log.Logger;

import java.util.ArrayList;
import java.util.List;

public final class BasicPrintWaiter implements PrintWaiter 
{
    /**
     * Every write, status fetch and execute goes through this channel, which is set once in the
     * constructor.
     */
    public final PrinterChannel port;

    public BasicPrintWaiter(PrinterChannel port) 
    {
        this.port = port;
    }

    /**
     * The write gets the whole waitTimeMs as its timeout. There is no try wrapper here, so
     * anything the channel throws passes straight out.
     */
    public final void sendPreamble(int waitTimeMs) // throws StarIO10Exception
    { 
        port.writeBytes(ParamCommands.codes.getSequence(), waitTimeMs);
    }
    
    @Override
    public void waitForReady(int waitTimeMs) // throws StarIO10Exception
    {
        try
        {
            // Each later call gets waitTimeMs minus the elapsed time. For example, with 3000 ms
            // allowed and 1200 ms gone, the next call is given 1800 ms.
            ElapsedTimer startTimer = new ElapsedTimer();
            startTimer.start();

            // An error that is already present fails the call before anything is written.
            GalsaRioStatus firstStatus = port.fetchStatus(waitTimeMs - (int)startTimer.elapsed());
            if (firstStatus.getHasError()) 
            {
                StarIO10UnprintableException exception = new StarIO10UnprintableException("Device has error.", StarIO10ErrorCode.DeviceHasError, firstStatus);
                Logger.Companion.newLogEntry(this).log(() -> Logger.Companion.formatError(exception));
                throw exception;
            }

            // The three command groups are collected into one list so they go out in a single
            // write with one timeout.
            List<Byte> sequence = new ArrayList<>();
            sequence.addAll(CursorCommands.codes.getSequenceA());
            sequence.addAll(DensityCommands.codes.getLevelTwo());
            sequence.addAll(DensityCommands.codes.getLevelZero());
            
            port.writeBytes(sequence, waitTimeMs - (int)startTimer.elapsed());

            try 
            {
                while (true) 
                {
                    // This is a raw status, polled about every 10 ms, unlike the fetchStatus used
                    // for the first check.
                    GalsaRioStatus status = port.fetchRawStatus(waitTimeMs - (int)startTimer.elapsed());
                    if (status.getHasError()) 
                    {
                        throw new StarIO10UnprintableException("Device has error.", StarIO10ErrorCode.DeviceHasError, status);
                    }

                    // verify it started over
                    Integer etbCount = status.getDetail$stario10_release().getEtbCounter();
                    if (etbCount != null && etbCount.intValue() == 0) 
                    {
                        break;
                    }

                    // give up once the wait time has passed
                    if (waitTimeMs < startTimer.elapsed()) 
                    {
                        // This exception exists only to reach the catch below, which replaces it
                        // because the deadline has passed.
                        throw new StarIO10Exception("");
                    }
                    Thread.sleep(10L);
                }
            } 
            catch (StarIO10Exception ex) 
            {
                StarIO10Exception exception = ex;
                // After the deadline, any StarIO10Exception, including a device error from the
                // loop, becomes Initialize failed. An interrupt during the sleep is not a
                // StarIO10Exception, so it skips this logging and leaves through the outer
                // rethrow.
                if (waitTimeMs < startTimer.elapsed()) 
                {
                    exception = new StarIO10UnprintableException("Initialize failed.");
                }
                // The exception is copied because a lambda may capture only an effectively final
                // variable, and exception may have been reassigned above.
                StarIO10Exception logged = exception;
                Logger.Companion.newLogEntry(this).log(() -> Logger.Companion.formatError(logged));
                throw exception;
            }
            
            // Sequence B is written only after the counter has been seen at 0, and execute then
            // runs with whatever time remains.
            sequence = new ArrayList<>();
            sequence.addAll(CursorCommands.codes.getSequenceB());

            port.writeBytes(sequence, waitTimeMs - (int)startTimer.elapsed());

            port.execute(waitTimeMs - (int)startTimer.elapsed());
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

            List<Byte> sequence = new ArrayList<>();
            sequence.addAll(DensityCommands.codes.getLevelOne());
            sequence.addAll(CursorCommands.codes.getSequenceA());
            sequence.addAll(DensityCommands.codes.getLevelZero());

            try 
            {
                // The write is inside the inner try, so a write that fails after the deadline is
                // also reported as a timeout.
                port.writeBytes(sequence, waitTimeMs - (int)elapsed(startTimeMs));

                while (true) 
                {
                    GalsaRioStatus status = port.fetchRawStatus(waitTimeMs - (int)elapsed(startTimeMs));
                    if (status.getHasError()) 
                    {
                        throw new StarIO10UnprintableException("Device has error.", StarIO10ErrorCode.DeviceHasError, status);
                    }

                    // verify it stopped printing.
                    Integer etbCount = status.getDetail$stario10_release().getEtbCounter();
                    // The call returns on the first status that shows the counter at 1. A null
                    // counter keeps the loop polling.
                    if (etbCount != null && etbCount.intValue() == 1) 
                    {
                        return;
                    }
                    
                    // give up once the wait time has passed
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
                // This catches every Exception, including an interrupt from the sleep. Past the
                // deadline, even a device error becomes a PrintingTimeout with no status attached.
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
        // T is inferred as RuntimeException at each call site, so this unchecked cast lets a
        // checked exception escape unchanged. Callers write throw rethrow(...) so the compiler
        // sees that the path ends.
        throw (T) thrown;
    }
}
