/*
 * Mutable status record filled from a parsed printer status, with a raw byte buffer whose valid
 * length is rawLength.
 */
package printer.lan;

public class PrinterStatus implements Cloneable
{
    public boolean offline;
    public boolean coverOpen;
    public boolean receiptPaperEmpty;
    public boolean otherError;
    public byte[] raw = new byte[16];
    public int rawLength;

    @Override
    public Object clone()
    {
        try
        {
            PrinterStatus status = (PrinterStatus)super.clone();
            // Copies raw so the clone's buffer is independent of this one.
            status.raw = raw.clone();
            return status;
        }
        catch (CloneNotSupportedException ex)
        {
            throw new AssertionError(ex);
        }
    }
}
