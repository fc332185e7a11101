/*
 * Polls a printer channel in a loop for printer, drawer, input-device and display status, and
 * reports the results to the delegates. Setting model builds one handler for each delegate already
 * set. Each cycle holds the shared mutex while it sends all handlers' requests in one write and
 * feeds the responses back until every handler has parsed its own. A StarIO10Exception is passed
 * to every delegate and to the error handler, and then monitoring is cancelled.
 */
package app.printer.monitor

import app.printer.emulation.PrinterModelInfo
import app.printer.raw.PrinterChannel
import app.util.Cancelable
import app.util.RestartableTimer
import com.starmicronics.stario10.DisplayDelegate
import com.starmicronics.stario10.DrawerDelegate
import com.starmicronics.stario10.InputDeviceDelegate
import com.starmicronics.stario10.PrinterDelegate
import com.starmicronics.stario10.StarIO10Exception
import com.starmicronics.stario10.GalsaRioModel
import com.starmicronics.stario10.log.Logger
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class MasterMonitor(val mutex: Mutex) : Cancelable()
{
    var port: PrinterChannel? = null
    var printerDelegate: PrinterDelegate? = null
    var drawerDelegate: DrawerDelegate? = null
    var inputDeviceDelegate: InputDeviceDelegate? = null
    var displayDelegate: DisplayDelegate? = null
    var printerMonitor: PrinterHandler? = null
    var drawerMonitor: PrinterHandler? = null
    var inputDeviceMonitor: PrinterHandler? = null
    var displayMonitor: PrinterHandler? = null
    var errorHandler: IoErrorCallback? = null
    /**
     * Handlers are built only from delegates set at this moment, so delegates must be assigned
     * before model. The input-device and display handlers need a PrinterModelInfo entry that marks
     * support, so an unknown model gets neither.
     */
    var model: GalsaRioModel = GalsaRioModel.Unknown
        set(value) {
            field = value
            printerMonitor = printerDelegate?.let { PrinterStatusHandler(it) }
            drawerMonitor = drawerDelegate?.let { DrawerHandler(it) }
            inputDeviceMonitor = inputDeviceDelegate?.let { if (PrinterModelInfo.models[value]?.inputDeviceSupport ?: false) InputDeviceHandler(it) else null }
            displayMonitor = displayDelegate?.let { if (PrinterModelInfo.models[value]?.displaySupport ?: false) DisplayHandler(it) else null }
        }

    override fun onStart() { }

    override suspend fun runOperation(token: RestartableTimer)
    {
        // A port must be set before starting; otherwise the operation throws at once.
        val port = port ?: throw IllegalStateException()
        val timeout = 10000

        while(true)
        {
            if(token.expired) return

            // The mutex is passed in from outside, so other code holding it cannot use the channel
            // during a poll. The 500 ms delay runs after the lock is released.
            mutex.withLock {
                executeWithTimeout(port, timeout)
            }
            delay(500)
        }
    }

    fun executeWithTimeout(port: PrinterChannel, timeout: Int)
    {
        val startTime = System.currentTimeMillis()
        // With no handlers, the cycle returns without any I/O.
        val monitors = getMonitors().ifEmpty { return }
        val requestBytes = ArrayList<Byte>()
        var anyStatusOnly = false

        for (handler in monitors)
        {
            anyStatusOnly = anyStatusOnly or handler.isStatusOnly()
            requestBytes.addAll(handler.getRequestBytes())
        }

        try
        {
            // Discarding first removes stale input so that it is not parsed as a response to this
            // request.
            port.discard()

            if (anyStatusOnly)
            {
                // Every step draws on one 10000 ms budget. If 3000 ms have passed, this call gets
                // 7000.
                val status = port.fetchStatus(timeout - (System.currentTimeMillis() - startTime).toInt())
                for (handler in monitors)
                {
                    if (!started || isRunning)
                        return
                    handler.updateStatus(status)
                }
            }

            if (requestBytes.isNotEmpty())
            {
                port.writeBytes(requestBytes, timeout - (System.currentTimeMillis() - startTime).toInt())

                val responseBytes = ArrayList<Byte>()
                val remainingHandlers = ArrayList<PrinterHandler>().apply { addAll(monitors) }

                do
                {
                    // Responses build up across reads, and each handler parses the whole buffer,
                    // so a reply split over several reads is still seen.
                    responseBytes.addAll(port.readBytes(1024))

                    for (handler in remainingHandlers.toTypedArray())
                    {
                        if (!started || isRunning)
                            return

                        if (handler.parseResponse(responseBytes))
                            // A handler that returns true is removed, and the cycle ends once none
                            // are left.
                            remainingHandlers.remove(handler)
                    }

                    if (remainingHandlers.size == 0)
                        return
                }
                // The body runs at least once. Reading stops when the elapsed time passes the
                // budget, even if some handlers never matched.
                while (timeout >= System.currentTimeMillis() - startTime)
            }
        }
        catch(e: StarIO10Exception)
        {
            printerDelegate?.let { Logger.newLogEntry(this).log(PrinterCommunicationErrorLogMessage.INSTANCE); it.onCommunicationError(e) }
            drawerDelegate?.let { Logger.newLogEntry(this).log(DrawerCommunicationErrorLogMessage.INSTANCE); it.onCommunicationError(e) }
            inputDeviceDelegate?.let { Logger.newLogEntry(this).log(InputDeviceCommunicationErrorLogMessage.INSTANCE); it.onCommunicationError(e) }
            displayDelegate?.let { Logger.newLogEntry(this).log(DisplayCommunicationErrorLogMessage.INSTANCE); it.onCommunicationError(e) }
            errorHandler?.onFailure(e)
            // Cancelling stops the polling loop after a communication error.
            cancel()
        }
    }

    fun getMonitors(): List<PrinterHandler>
    {
        // The order is printer, drawer, input device, display, and this order also sets the order
        // of the request bytes.
        return listOfNotNull(printerMonitor, drawerMonitor, inputDeviceMonitor, displayMonitor)
    }
}
