/*
 * Shared base for printer ports: holds the connection settings and a socket's streams, and builds
 * the checked-block and firmware queries on the abstract getStatus and the two print-end waits.
 * Subclasses open the link in connect and may replace the stream-based I/O. A checked block is
 * beginCheckedBlock, which refuses an offline printer, then the caller's writes, then
 * endCheckedBlock, which takes the ESC/POS counter wait or the Star print-end wait depending on
 * the port settings.
 */
package printer.lan;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

abstract class BasePrinterPort extends PrinterConnection
{
    protected String portName;
    protected String portSettings;
    protected int timeoutMillis;
    protected boolean keepAlive;
    protected boolean tcpNoDelay;
    protected Socket socket;
    protected DataInputStream inputStream;
    protected DataOutputStream outputStream;
    /**
     * Keeps the underlying failure message when endCheckedBlock replaces it with a fixed one.
     */
    protected String lastMessage;
    /**
     * Timeout for the print-end waits; it starts equal to timeoutMillis, and only
     * setEndCheckedBlockTimeoutMillis changes it.
     */
    protected int printEndTimeout;
    protected PrinterStatus lastStatus;

    BasePrinterPort(String portName, String portSettings, int timeoutMillis)
    {
        this.portName = portName;
        this.portSettings = portSettings;
        this.timeoutMillis = timeoutMillis;
        this.printEndTimeout = timeoutMillis;
    }

    // Opens the connection; failures are thrown as PrinterException without being declared.
    protected abstract void connect();

    public abstract PrinterStatus getStatus() throws PrinterException;

    // Star emulations: waits for the print end reply.
    public abstract PrinterStatus waitForPrintEnd() throws PrinterException;

    // ESC/POS emulations: waits for the print end counter.
    public abstract PrinterStatus waitForPrintEndCounter() throws PrinterException;

    @Override
    protected void close() throws PrinterException
    {
        try
        {
            // When no socket was opened, socket is null and close does nothing.
            if (socket != null)
                socket.close();
        }
        catch (IOException ex)
        {
            throw new PrinterException(ex.getMessage());
        }
    }

    @Override
    public void writePort(byte[] data, int offset, int length) throws PrinterException
    {
        try
        {
            outputStream.write(data, offset, length);
            // Flushes on every call so the bytes leave the buffered stream before any reply is
            // awaited.
            outputStream.flush();
        }
        catch (IOException ex)
        {
            throw new PrinterException(ex.getMessage());
        }
    }

    @Override
    public int readPort(byte[] buffer, int offset, int length) throws PrinterException
    {
        try
        {
            // Returns 0 instead of blocking when nothing has arrived, so polling loops such as
            // getFirmwareInformation can keep checking their deadline.
            if (inputStream.available() == 0)
                return 0;

            return inputStream.read(buffer, offset, length);
        }
        catch (IOException ex)
        {
            throw new PrinterException(ex.getMessage());
        }
    }

    @Override
    public PrinterStatus beginCheckedBlock() throws PrinterException
    {
        PrinterStatus status = getStatus();
        if (status.offline)
            throw new PrinterException("printer is offline");

        return status;
    }

    @Override
    public PrinterStatus endCheckedBlock() throws PrinterException
    {
        try
        {
            // A port setting containing escpos, in any case, selects the counter wait; every other
            // setting is treated as Star.
            if (portSettings.toLowerCase().contains("escpos"))
                return waitForPrintEndCounter();

            return waitForPrintEnd();
        }
        catch (PrinterException ex)
        {
            // The caller sees only the fixed text below, while the detail stays in lastMessage.
            lastMessage = ex.getMessage();
            throw new PrinterException("can not write to printer");
        }
    }

    @Override
    public PrinterStatus retrieveStatus() throws PrinterException
    {
        return getStatus();
    }

    @Override
    public void setEndCheckedBlockTimeoutMillis(int timeoutMillis)
    {
        printEndTimeout = timeoutMillis;
    }

    // Sends ESC # * LF NUL and reads the reply ESC # * , <model> Ver<version> LF NUL.
    @Override
    public Map<String, String> getFirmwareInformation() throws PrinterException
    {
        byte[] request = {0x1b, 0x23, 0x2a, 0x0a, 0x00};
        writePort(request, 0, request.length);

        byte[] reply = new byte[256];
        int total = 0;
        long limit = System.currentTimeMillis() + timeoutMillis;
        while (true)
        {
            // Each read appends after the bytes already buffered, because a reply may arrive over
            // several reads.
            total += readPort(reply, total, reply.length - total);
            // Rescans the whole buffer each round for the header 1B 23 2A 2C, so a reply split
            // across reads is still found.
            for (int start = 0; start + 4 <= total; start++)
            {
                if (reply[start] != 0x1b || reply[start + 1] != 0x23 || reply[start + 2] != 0x2a || reply[start + 3] != 0x2c)
                    continue;

                for (int end = start + 5; end < total; end++)
                {
                    // The reply ends at LF NUL; the text runs from just after the header up to,
                    // but not including, the LF.
                    if (reply[end - 1] == 0x0a && reply[end] == 0x00)
                    {
                        String text = new String(reply, start + 4, end - 1 - (start + 4), StandardCharsets.US_ASCII);
                        int ver = text.indexOf("Ver");
                        Map<String, String> info = new HashMap<>();
                        // Splits at the first Ver: the text "ABC Ver2.1" gives model "ABC" and
                        // version "2.1"; with no Ver, the whole text is the model and the version
                        // is empty.
                        info.put("ModelName", (ver < 0 ? text : text.substring(0, ver)).trim());
                        info.put("FirmwareVersion", ver < 0 ? "" : text.substring(ver + 3).trim());
                        return info;
                    }
                }
            }

            // Gives up when the 256-byte buffer is full or the timeoutMillis deadline has passed.
            if (total == reply.length || limit <= System.currentTimeMillis())
                throw new PrinterException("There was no response of the printer within the timeout period.");

            try
            {
                // Pauses briefly between polls; an interrupt only cuts the pause short.
                Thread.sleep(10);
            }
            catch (InterruptedException ex) { }
        }
    }

}
