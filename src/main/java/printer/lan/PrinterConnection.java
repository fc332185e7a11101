/*
 * Entry point for the app: getPort picks the port class from the name prefix and connects it,
 * releasePort closes it, and convertRaster wraps an ESC/POS raster band. The abstract methods are
 * the operations every connected port offers.
 */
package printer.lan;

import android.content.Context;

import com.starmicronics.stario10.InterfaceType;

import java.util.Map;

/**
 * A printer port named as the app writes it: "TCP:<address>", "BT:<device name>" or
 * "USB:<serial>", case-insensitive; "BT:" and "USB:" alone take the first printer found.
 */
public abstract class PrinterConnection
{
    public static PrinterConnection getPort(String portName, String portSettings, int timeoutMillis, Context context) throws PrinterException
    {
        BasePrinterPort port;
        String name = portName.toLowerCase();
        // The prefix tests use the lower-cased name, but the port receives the original portName.
        if (name.startsWith("tcp:"))
            port = new LanPrinterPort(portName, portSettings, timeoutMillis);
        else if (name.startsWith("bt:"))
            port = new ConnectionPrinterPort(portName, portSettings, timeoutMillis, InterfaceType.Bluetooth, context);
        else if (name.startsWith("usb:"))
            port = new ConnectionPrinterPort(portName, portSettings, timeoutMillis, InterfaceType.Usb, context);
        else
            throw new PrinterException("Invalid port name.");

        // Connects before returning, so a connect failure surfaces here as PrinterException and no
        // port is handed out.
        port.connect();
        return port;
    }

    public static void releasePort(PrinterConnection port) throws PrinterException
    {
        port.close();
    }

    /**
     * Converts one band of 1-bit raster lines for the printer the settings name, or returns null
     * when the band needs no conversion. ESC/POS printers get GS v 0.
     */
    public static byte[] convertRaster(int bytesPerLine, int lines, byte[] band, String portSettings) throws PrinterException
    {
        if (!portSettings.toLowerCase().contains("escpos"))
            return null;

        byte[] command = new byte[8 + bytesPerLine * lines];
        command[0] = 0x1d;
        command[1] = 0x76;
        command[2] = 0x30;
        command[3] = 0x00;
        command[4] = (byte)bytesPerLine;
        command[5] = (byte)(bytesPerLine >> 8);
        command[6] = (byte)lines;
        command[7] = (byte)(lines >> 8);
        // band must hold at least bytesPerLine * lines bytes or arraycopy throws; any further
        // bytes are ignored.
        System.arraycopy(band, 0, command, 8, bytesPerLine * lines);
        return command;
    }

    protected abstract void close() throws PrinterException;

    public abstract void writePort(byte[] data, int offset, int length) throws PrinterException;

    public abstract int readPort(byte[] buffer, int offset, int length) throws PrinterException;

    // Throws "printer is offline" when the printer is offline.
    public abstract PrinterStatus beginCheckedBlock() throws PrinterException;

    // Waits until the printer has printed what was written; throws "can not write to printer"
    // when that fails.
    public abstract PrinterStatus endCheckedBlock() throws PrinterException;

    public abstract PrinterStatus retrieveStatus() throws PrinterException;

    public abstract void setEndCheckedBlockTimeoutMillis(int timeoutMillis);

    // Model name and firmware version, under the keys "ModelName" and "FirmwareVersion".
    public abstract Map<String, String> getFirmwareInformation() throws PrinterException;
}
