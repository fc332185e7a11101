package app.printer.wait;

/**
 * Each method spreads one waitTimeMs budget across all of its port calls.
 */
public interface PrintWaiter 
{
    void waitForReady(int waitTimeMs); // throws StarIO10Exception

    void waitForPrintEnd(int waitTimeMs); // throws StarIO10Exception
}
