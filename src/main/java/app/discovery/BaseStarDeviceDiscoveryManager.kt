/*
 * Runs one timed discovery session and turns the raw results of a subclass's discover into
 * deduplicated, main-thread callbacks to the public callback. startDiscovery logs and hands off to
 * the inherited startOperation. onStart checks availability and resets the seen-printer buffer,
 * and runOperation passes discover a wrapper callback plus the timer. The wrapper and
 * stopDiscovery share printersLock, which orders each duplicate check and add against
 * cancellation.
 */
package app.discovery

import android.content.Context
import app.util.Cancelable
import app.util.RestartableTimer
import app.util.SlidingBuffer
import com.starmicronics.stario10.StarDeviceDiscoveryManager
import com.starmicronics.stario10.GalsaRio
import com.starmicronics.stario10.log.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class BaseStarDeviceDiscoveryManager(val context: Context) : Cancelable(), StarDeviceDiscoveryManager {
    override var callback: StarDeviceDiscoveryManager.Callback? = null
    override var discoveryTime: Int
        get() = delayMillis
        set(value) { delayMillis = value }
    private val printersLock: Any = Any()
    /**
     * Printers reported during the current run, compared by connection identifier; onStart empties
     * it so a new run can report the same printers again.
     */
    private val printers: SlidingBuffer<GalsaRio> = SlidingBuffer(0, 1)

    override fun onStart() {
        // If the check throws, the clear below is skipped and the exception leaves onStart.
        checkAvailability()
        printers.clear()
    }

    override suspend fun runOperation(timer: RestartableTimer) {
        discover(object : StarDeviceDiscoveryManager.Callback {
            override fun onPrinterFound(printer: GalsaRio) {
                synchronized(printersLock) {
                    // Duplicates are matched by identifier and dropped, as are results arriving
                    // after the timer expires. The check and the add share printersLock with
                    // stopDiscovery, so cancel never lands between them.
                    if (containsPrinter(printer) || timer.expired) {
                        return
                    }
                    printers.add(printer)
                    // Delivery is posted onto scope and switched to the main thread, so the thread
                    // running discover does not wait on the client callback.
                    scope.launch {
                        withContext(Dispatchers.Main) {
                            callback?.let {
                                Logger.newLogEntry(this@BaseStarDeviceDiscoveryManager).log(PrinterLogProvider(printer))
                            }
                            callback?.onPrinterFound(printer)
                        }
                    }
                }
            }

            override fun onDiscoveryFinished() {
                // Finish goes through no duplicate or timer check; it is posted to the main thread
                // in the same way as printer results.
                scope.launch {
                    withContext(Dispatchers.Main) {
                        callback?.let {
                            Logger.newLogEntry(this@BaseStarDeviceDiscoveryManager).log(DiscoveryFinishedLogProvider.INSTANCE)
                        }
                        callback?.onDiscoveryFinished()
                    }
                }
            }
        }, timer)
    }

    /**
     * Linear scan of the buffer. For example, two results whose identifiers are the same
     * normalized address count as one printer, whatever else differs.
     */
    fun containsPrinter(printer: GalsaRio): Boolean =
        printers.peekAll().any { it.connectionSettings.identifier == printer.connectionSettings.identifier }

    abstract fun checkAvailability()

    abstract suspend fun discover(callback: StarDeviceDiscoveryManager.Callback, timer: RestartableTimer)

    override fun startDiscovery() {
        Logger.newLogEntry(this).log(StartLogMessage)
        startOperation()
    }

    override fun stopDiscovery() {
        Logger.newLogEntry(this).log(StopLogMessage)
        // Cancelling under printersLock waits for any onPrinterFound already in progress to finish
        // its add.
        synchronized(printersLock) { cancel() }
    }

    protected object StartLogMessage : () -> Any? {
        override fun invoke(): Any? {
            return Logger.formatParameters()
        }
    }

    protected object StopLogMessage : () -> Any? {
        override fun invoke(): Any? {
            return Logger.formatParameters()
        }
    }
}
