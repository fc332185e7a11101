/*
 * Checked exception carrying only a message, thrown for every port failure.
 */
package printer.lan;

public class PrinterException extends Exception
{
    public PrinterException(String message)
    {
        super(message);
    }
}
