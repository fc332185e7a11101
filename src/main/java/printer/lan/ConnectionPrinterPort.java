/*
 * Bluetooth and USB port built on an SDK connection and the app's PrinterChannel instead of a
 * socket. connect turns the port name into an identifier, picks the emulation from the port
 * settings, opens the connection through PortPool, wraps it in a channel and picks the print
 * waiter matching the emulation. Reads, writes and status all go through that channel. The waiter
 * adds a ready check to beginCheckedBlock and does the print-end wait, and close always returns
 * the connection to the pool.
 */
package printer.lan;

import android.content.Context;

import app.lan.Connection;
import app.port.PortPool;
import app.printer.raw.PrinterChannel;
import app.printer.raw.PrinterFactory;
import app.printer.wait.BasicPrintWaiter;
import app.printer.wait.PrintWaiter;
import app.printer.wait.ProbePrintWaiter;
import app.printer.wait.ReadyPrintWaiter;

import com.starmicronics.stario10.GalsaRioEmulation;
import com.starmicronics.stario10.GalsaRioModel;
import com.starmicronics.stario10.GalsaRioStatus;
import com.starmicronics.stario10.InterfaceType;
import com.starmicronics.stario10.StarConnectionSettings;

import java.util.List;
import java.util.Locale;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

/**
 * A Bluetooth or USB printer port, doing its I/O through the SDK's connection for the interface.
 * The emulation follows the port settings, as the print data does.
 */
final class ConnectionPrinterPort extends BasePrinterPort
{
    private final InterfaceType interfaceType;
    private final Context context;
    /**
     * Null until connect succeeds, and every other method uses it, so connect must run first, as
     * getPort ensures.
     */
    private PrinterChannel channel;
    private PrintWaiter waiter;

    ConnectionPrinterPort(String portName, String portSettings, int timeoutMillis, InterfaceType interfaceType, Context context)
    {
        super(portName, portSettings, timeoutMillis);
        this.interfaceType = interfaceType;
        this.context = context;
    }

    @Override
    protected void connect()
    {
        // After "BT:" a device name; after "USB:" "SN:<serial>", "<bus>-<port>" or "1".
        String identifier = portName.substring(portName.indexOf(':') + 1);
        // For example, USB:SN:1234 gives 1234, USB:1-3 gives /dev/bus/usb/001/003, and BT: or
        // USB:1 gives the identifier of a new StarConnectionSettings.
        if (identifier.startsWith("SN:"))
            identifier = identifier.substring(3);
        else if (identifier.matches("[0-9]+-[0-9]+"))
        {
            String[] busPort = identifier.split("-");
            // Locale.US keeps the zero-padded numbers in ASCII digits whatever the device locale.
            identifier = String.format(Locale.US, "/dev/bus/usb/%03d/%03d", Integer.parseInt(busPort[0]), Integer.parseInt(busPort[1]));
        }
        else if (identifier.isEmpty() || (interfaceType == InterfaceType.Usb && identifier.equals("1")))
            identifier = new StarConnectionSettings().getIdentifier();

        String settings = portSettings.toLowerCase();
        GalsaRioEmulation emulation;
        // portable with escpos gives EscPosMobile, portable alone StarPRNT, escpos alone EscPos,
        // and neither StarGraphic; the same escpos test also drives endCheckedBlock and
        // convertRaster.
        if (settings.contains("portable"))
            emulation = settings.contains("escpos") ? GalsaRioEmulation.EscPosMobile : GalsaRioEmulation.StarPRNT;
        else
            emulation = settings.contains("escpos") ? GalsaRioEmulation.EscPos : GalsaRioEmulation.StarGraphic;

        Connection connection = null;
        try
        {
            // All three steps share one catch, so a failure in any of them releases what was
            // already opened.
            connection = PortPool.opener.openPort(interfaceType, identifier, timeoutMillis, context);
            channel = PrinterFactory.factory.create(connection, emulation, GalsaRioModel.Unknown);
            channel.execute(timeoutMillis);
        }
        catch (RuntimeException ex)
        {
            // Closes the connection and returns it to the pool so that a failed connect holds
            // nothing.
            if (connection != null)
            {
                connection.close();
                PortPool.opener.releasePort(connection);
            }
            // connect declares no checked exception, so sneakyThrow raises PrinterException
            // anyway; the throw keyword only satisfies the compiler, since sneakyThrow never
            // returns.
            throw sneakyThrow(new PrinterException(ex.getMessage()));
        }

        // Plain ESC/POS gets BasicPrintWaiter, mobile ESC/POS gets ReadyPrintWaiter, and both Star
        // emulations get ProbePrintWaiter.
        switch (emulation)
        {
            case EscPos:
                waiter = new BasicPrintWaiter(channel);
                break;
            case EscPosMobile:
                waiter = new ReadyPrintWaiter(channel);
                break;
            default:
                waiter = new ProbePrintWaiter(channel);
                break;
        }
        lastMessage = "";
    }

    @Override
    protected void close() throws PrinterException
    {
        try
        {
            channel.clear();
        }
        catch (RuntimeException ex)
        {
            throw new PrinterException(ex.getMessage());
        }
        finally
        {
            // Sits in finally so the pool gets the port back even when clear throws.
            PortPool.opener.releasePort(channel.getPort());
        }
    }

    @Override
    public void writePort(byte[] data, int offset, int length) throws PrinterException
    {
        try
        {
            // The channel takes a List<Byte>, so the requested range is copied out first.
            channel.writeBytes(ArraysKt.toList(ArraysKt.copyOfRange(data, offset, offset + length)), timeoutMillis);
        }
        catch (RuntimeException ex)
        {
            throw new PrinterException(ex.getMessage());
        }
    }

    @Override
    public int readPort(byte[] buffer, int offset, int length) throws PrinterException
    {
        try
        {
            List<Byte> data = channel.readBytes(length);
            // Copies and counts only the bytes the channel returned, which may be fewer than
            // length.
            System.arraycopy(CollectionsKt.toByteArray(data), 0, buffer, offset, data.size());
            return data.size();
        }
        catch (RuntimeException ex)
        {
            throw new PrinterException(ex.getMessage());
        }
    }

    @Override
    public PrinterStatus beginCheckedBlock() throws PrinterException
    {
        PrinterStatus status = super.beginCheckedBlock();
        try
        {
            // Runs only after the base class's offline check has passed, and uses timeoutMillis
            // rather than printEndTimeout.
            waiter.waitForReady(timeoutMillis);
        }
        catch (RuntimeException ex)
        {
            throw new PrinterException(ex.getMessage());
        }
        return status;
    }

    @Override
    public PrinterStatus getStatus() throws PrinterException
    {
        GalsaRioStatus status;
        try
        {
            status = channel.fetchStatus(timeoutMillis);
        }
        catch (RuntimeException ex)
        {
            throw new PrinterException(ex.getMessage());
        }

        PrinterStatus result = new PrinterStatus();
        StatusParser.fill(result, status);
        // Caches the converted status in the shared lastStatus field.
        lastStatus = result;
        return result;
    }

    @Override
    public PrinterStatus waitForPrintEnd() throws PrinterException
    {
        try
        {
            waiter.waitForPrintEnd(printEndTimeout);
        }
        catch (RuntimeException ex)
        {
            throw new PrinterException(ex.getMessage());
        }
        // Reads a fresh status once printing has ended, so the caller sees the state after the
        // job.
        return getStatus();
    }

    @Override
    public PrinterStatus waitForPrintEndCounter() throws PrinterException
    {
        // The waiter chosen in connect already matches the emulation, so the counter path needs
        // nothing different.
        return waitForPrintEnd();
    }

    // Throws a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // Generics are erased, so the cast is not checked at run time and the checked exception
        // passes through unchanged.
        throw (T) thrown;
    }
}
