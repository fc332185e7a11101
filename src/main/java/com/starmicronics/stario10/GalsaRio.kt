/*
 * Holds one printer connection. It opens a port, trying other known interfaces when auto-switch is
 * on, detects the model and emulation, then builds a channel and a print waiter and passes the
 * channel to the monitor that serves the delegates. Every public async method runs on mainScope
 * under one lazily created Mutex, so open, close, status, print and read never overlap on the
 * shared port, commandSender, communicator and opened fields. openAsync must succeed before
 * status, print or read, which otherwise fail with a not-opened exception. Each internal step
 * spends the rest of one millisecond budget, measured by a local elapsed helper.
 */
package com.starmicronics.stario10

import android.content.Context
import app.port.CommErrorLogger
import app.port.CommunicationErrorHandler
import app.port.PortPool
import app.port.WriteErrorLogger
import app.port.PrinterInfoLogger
import app.port.StarErrorLogger
import app.printer.raw.PrinterChannel
import app.printer.raw.PrinterFactory
import app.printer.identifier.IdentifierStorage
import app.printer.emulation.ModelDetector
import app.printer.emulation.NicPrinter
import app.printer.emulation.PrinterBase
import app.printer.emulation.PrinterModelInfo
import app.printer.emulation.UsbAccessoryPrinter
import app.printer.emulation.UsbDevicePrinter
import app.printer.monitor.DisplayHandler
import app.printer.monitor.DrawerHandler
import app.printer.monitor.InputDeviceHandler
import app.printer.monitor.MasterMonitor
import app.printer.monitor.PrinterStatusHandler
import app.lan.BluetoothConnection
import app.lan.Connection
import app.lan.LanPort
import app.lan.UsbHostPort
import app.lan.UsbPort
import app.util.ElapsedTimer
import app.util.ObjectDumper
import app.printer.wait.BasicPrintWaiter
import app.printer.wait.PrintWaiter
import app.printer.wait.ProbePrintWaiter
import app.printer.wait.ReadyPrintWaiter
import com.starmicronics.stario10.autoswitchinterface.StarConnectionIdentifier
import com.starmicronics.stario10.log.Logger
import com.starmicronics.stario10.starxpandcommand.StarXpandCommandParser
import java.lang.reflect.Modifier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Represents an individual printer.
 * @constructor Initializes a new instance of the GalsaRio class.
 */
class GalsaRio {
    /**
     * information stays null here, so the first open always probes the model and emulation in
     * detectInformation.
     */
    constructor(connectionSettings: StarConnectionSettings, context: Context) {
        this.connectionSettings = connectionSettings
        this.context = context
    }

    /**
     * A given information object is reused by detectInformation, which skips probing when both
     * model and emulation are known. Its connectionIdentifier also seeds the auto-switch lookup in
     * internalOpen.
     */
    constructor(information: GalsaRioInformation, connectionSettings: StarConnectionSettings, context: Context) {
        this.information = information
        this.connectionSettings = connectionSettings
        this.context = context
    }

    val context: Context
    /**
     * SupervisorJob keeps one failed call, such as a failed open, from cancelling the scope, so
     * later calls still run. Failures reach the caller through the returned Deferred.
     */
    internal val mainScope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    /**
     * Created on first use by getOrCreateMutex. The same instance locks the public calls and is
     * handed to MasterMonitor in getCommunicator.
     */
    private var mutex: Mutex? = null

    /**
     * Gets the connection settings.
     */
    val connectionSettings: StarConnectionSettings

    /**
     * Sets and gets the print delegate.
     */
    var printerDelegate: PrinterDelegate? = null
        set(value) {
            // Setting any delegate creates the communicator if it does not exist yet. Setting null
            // removes the matching handler from it.
            field = value

            getCommunicator().printerDelegate = value
            getCommunicator().printerMonitor = if (value == null) null else PrinterStatusHandler(value)
        }

    /**
     * Sets and gets the cash drawer delegate.
     */
    var drawerDelegate: DrawerDelegate? = null
        set(value) {
            field = value

            getCommunicator().drawerDelegate = value
            getCommunicator().drawerMonitor = if (value == null) null else DrawerHandler(value)
        }

    /**
     * Sets and gets the input device delegate.
     */
    var inputDeviceDelegate: InputDeviceDelegate? = null
        set(value) {
            field = value

            getCommunicator().inputDeviceDelegate = value
            // An input device handler is attached only when the model table marks the
            // communicator's model as supporting input devices. internalOpen sets that model after
            // detection, so a delegate set earlier is checked against whatever model the
            // communicator holds at that time.
            getCommunicator().inputDeviceMonitor =
                if (value != null && PrinterModelInfo.models[getCommunicator().model]?.inputDeviceSupport == true) InputDeviceHandler(
                    value
                ) else null
        }

    /**
     * Sets and gets the display device delegate.
     */
    var displayDelegate: DisplayDelegate? = null
        set(value) {
            field = value

            getCommunicator().displayDelegate = value
            // This follows the same rule as the input device delegate, but uses the model's
            // displaySupport flag.
            getCommunicator().displayMonitor =
                if (value != null && PrinterModelInfo.models[getCommunicator().model]?.displaySupport == true) DisplayHandler(
                    value
                ) else null
        }

    /**
     * This is the channel built in internalOpen. The catch block there resets it to null when
     * opening fails.
     */
    private var port: PrinterChannel? = null
    /**
     * The waiter is chosen by emulation in internalOpen. internalPrint throws if it is still null.
     */
    private var commandSender: PrintWaiter? = null
    private var communicator: MasterMonitor? = null
    /**
     * Set true only as the last step of a successful open. internalClose clears it, which lets
     * openAsync run again.
     */
    private var opened: Boolean = false
    /**
     * Creates the MasterMonitor on first need and gives it the shared mutex. Both the delegate
     * setters and the open path see this one instance.
     */
    private fun getCommunicator(): MasterMonitor {
        val mutex = getOrCreateMutex()

        return communicator ?: MasterMonitor(mutex).also { communicator = it }
    }

    @Synchronized
    private fun getOrCreateMutex(): Mutex {
        return mutex ?: Mutex()
            .also { mutex = it }
    }

    /**
     * Closes the connection.
     */
    private fun internalClose() {
        // The monitor is cancelled before the channel is cleared and its underlying port is
        // released to PortPool.
        this.communicator?.cancel()
        this.port?.clear()
        this.port?.let { PortPool.opener.releasePort(it.port) }
        this.opened = false
    }

    /**
     * Fetches the printer status.
     */
    private fun internalGetStatus(timeout: Int): GalsaRioStatus {
        if (this.port == null) {
            throw IllegalStateException()
        }

        return this.port!!.fetchStatus(timeout)
    }

    /**
     * Read bytes from the printer.
     */
    private fun internalReadOnce(timeout: Int): List<Byte> {
        if (this.port == null) {
            throw IllegalStateException()
        }

        // The first read waits up to timeout for a single byte. The second read, given
        // Int.MAX_VALUE, collects what follows, and both results are joined into one list.
        return this.port!!.readBytesWithTimeout(1, timeout) + this.port!!.readBytes(Int.MAX_VALUE)
    }

    private var information: GalsaRioInformation? = null

    /**
     * Gets the printer information.
     */
    fun getInformation(): GalsaRioInformation? {
        return information
    }

    /**
     * Opens the connection specified by connectionSettings property.
     */
    private fun internalOpen(timeout: Int) {
        val startTime = System.currentTimeMillis()
        // Each later step gets timeout minus elapsed. For example, with timeout 10000, detection
        // that starts 3000 ms in gets 7000.
        fun elapsed(): Long = if (startTime < 0L) 0L else System.currentTimeMillis() - startTime

        var port: Connection? = null

        if (this.connectionSettings.autoSwitchInterface == true) {
            val autoSwitchTimeout = timeout - elapsed().toInt()
            val context = this@GalsaRio.context
            var connectionIdentifier: StarConnectionIdentifier? = null
            // A stored identifier that already has every field set is used as it is.
            if (this.information != null && this.information!!.connectionIdentifier.allIdentifierSet()) {
                connectionIdentifier = this.information!!.connectionIdentifier
            } else {
                if (this.information != null) {
                    // Otherwise the partial identifier is matched against the saved identifiers.
                    // The result may be null.
                    connectionIdentifier = IdentifierStorage.operations.findMatchingIdentifier(
                        this.information!!.connectionIdentifier,
                        context
                    )
                }
                if (connectionIdentifier == null) {
                    connectionIdentifier = StarConnectionIdentifier()
                    // Only Bluetooth, Usb and Lan can seed an identifier. Any other interface type
                    // throws here.
                    when (this.connectionSettings.interfaceType) {
                        InterfaceType.Bluetooth -> connectionIdentifier.bluetoothAddress = this.connectionSettings.identifier

                        InterfaceType.Usb -> connectionIdentifier.usbSerialNumber = this.connectionSettings.identifier

                        InterfaceType.Lan -> connectionIdentifier.macAddress = this.connectionSettings.identifier

                        else -> throw IllegalStateException()
                    }
                    connectionIdentifier.specifiedIdentifier = this.connectionSettings.identifier
                    connectionIdentifier.unifyFormat()
                    // If this lookup also returns null, the whole auto-switch block is skipped and
                    // the plain open below runs.
                    connectionIdentifier = IdentifierStorage.operations.findMatchingIdentifier(
                        connectionIdentifier,
                        context
                    )
                }
            }

            if (connectionIdentifier != null) {
                val connectionType: InterfaceType = this.connectionSettings.interfaceType
                val identifier: String = this.connectionSettings.identifier

                // Tries the specified interface, then the other known interfaces, with a longer timeout on each round.
                val timer = ElapsedTimer()
                timer.start()

                var i = 0
                while (true) {
                    // Rounds get 2000, 3000, 4000 ms and so on, so i = 2 allows 4000 ms per
                    // attempt.
                    val roundTimeout = 2000 + i * 1000

                    try {
                        var attemptTimeout = roundTimeout
                        // Clips the attempt so it ends at the shared budget. For example, with
                        // autoSwitchTimeout 10000, 8500 ms elapsed and roundTimeout 3000, the attempt
                        // gets 1500 ms. If the budget is already spent, attemptTimeout can be zero or
                        // negative and is passed as it is.
                        if ((timer.elapsed() + attemptTimeout) >= autoSwitchTimeout) {
                            attemptTimeout = autoSwitchTimeout - timer.elapsed().toInt()
                        }
                        // Exceptions from openPort are swallowed so that the next interface can
                        // still be tried in the same round.
                        port = PortPool.opener.openPort(connectionType, identifier, attemptTimeout, context)
                    } catch (ignored: Exception) {
                    }

                    if (port != null) {
                        break
                    }

                    // The loop stops once more than autoSwitchTimeout has passed. Equal elapsed
                    // time still lets the next attempt run.
                    if (autoSwitchTimeout < timer.elapsed()) {
                        break
                    }

                    val usbSerialNumber = connectionIdentifier.usbSerialNumber
                    // The interface that was already tried as the requested one is skipped, as is
                    // any interface with no known identifier.
                    if (connectionType != InterfaceType.Usb && usbSerialNumber != null) {
                        try {
                            var attemptTimeout = roundTimeout
                            if ((timer.elapsed() + attemptTimeout) >= autoSwitchTimeout) {
                                attemptTimeout = autoSwitchTimeout - timer.elapsed().toInt()
                            }
                            // The fallback opens by the printer's USB serial number, not by the
                            // identifier from the settings.
                            port = PortPool.opener.openPort(InterfaceType.Usb, usbSerialNumber, attemptTimeout, context)
                        } catch (ignored: Exception) {
                        }
                    }

                    if (port != null) {
                        break
                    }

                    if (autoSwitchTimeout < timer.elapsed()) {
                        break
                    }

                    val bluetoothAddress = connectionIdentifier.bluetoothAddress
                    if (connectionType != InterfaceType.Bluetooth && bluetoothAddress != null) {
                        try {
                            var attemptTimeout = roundTimeout
                            if ((timer.elapsed() + attemptTimeout) >= autoSwitchTimeout) {
                                attemptTimeout = autoSwitchTimeout - timer.elapsed().toInt()
                            }
                            port = PortPool.opener.openPort(InterfaceType.Bluetooth, bluetoothAddress, attemptTimeout, context)
                        } catch (ignored: Exception) {
                        }
                    }

                    if (port != null) {
                        break
                    }

                    if (autoSwitchTimeout < timer.elapsed()) {
                        break
                    }

                    // Unlike the blocks before it, this try also wraps the identifier check, so
                    // any exception there is swallowed as well.
                    try {
                        val macAddress = connectionIdentifier.macAddress
                        if (connectionType != InterfaceType.Lan && macAddress != null) {
                            var attemptTimeout = roundTimeout
                            if (timer.elapsed() + roundTimeout >= autoSwitchTimeout) {
                                attemptTimeout = autoSwitchTimeout - timer.elapsed().toInt()
                            }
                            port = PortPool.opener.openPort(InterfaceType.Lan, macAddress, attemptTimeout, context)
                        }
                    } catch (ignored: Exception) {
                    }

                    if (port != null) {
                        break
                    }

                    if (autoSwitchTimeout < timer.elapsed()) {
                        break
                    }

                    // The loop ends only through a break. That happens when a port opens or when
                    // the budget runs out after any attempt.
                    i++
                }

                // Every attempt failed within the budget, so a communication error is logged and
                // thrown.
                if (port == null) {
                    val exception = StarIO10CommunicationException("Open failed.")
                    Logger.newLogEntry(this).log(CommErrorLogger(exception))
                    throw exception
                }
            }
        }

        // This path runs when auto-switch is off or no matching identifier was found. It uses the
        // remaining budget for the requested interface only.
        if (port == null) {
            port = PortPool.opener.openPort(
                this.connectionSettings.interfaceType,
                this.connectionSettings.identifier,
                timeout - elapsed().toInt(),
                this.context
            )
        }

        try {
            // Returns the stored information, probed if needed. Each step below gets only the time
            // left in the budget.
            val information = this.detectInformation(port, timeout - elapsed().toInt(), this.context)
            Logger.newLogEntry(this).log(PrinterInfoLogger(information))

            val channel = PrinterFactory.factory.create(port, information.emulation, information.model)
            // The channel is stored before execute, so the catch block can reset it if execute or
            // a later step fails.
            this.port = channel
            channel.execute(timeout - elapsed().toInt())

            val modelInfo = PrinterModelInfo.models[information.model]

            // Identifiers are read and saved only when both the settings and the model table
            // enable auto-switch. The identifier from the settings is kept as specifiedIdentifier
            // so that later lookups can match it.
            if (this@GalsaRio.connectionSettings.autoSwitchInterface == true && modelInfo?.autoSwitchInterfaceSupport == true) {
                var identifierStorage = IdentifierStorage.operations
                var newConnectionIdentifier =
                    identifierStorage.fetchIdentifier(channel, timeout - elapsed().toInt())
                newConnectionIdentifier.specifiedIdentifier = this@GalsaRio.connectionSettings.identifier
                identifierStorage.saveIdentifier(newConnectionIdentifier, this@GalsaRio.context)
                information.connectionIdentifier = newConnectionIdentifier
            }

            // Information is stored here, before the waiter is chosen. If the emulation is not
            // matched, the exception below leaves it set.
            this.information = information

            val printerChannel = checkNotNull(this.port)

            // The print waiter depends on the emulation the channel was built for.
            this.commandSender = when (information.emulation) {
                GalsaRioEmulation.StarLine, GalsaRioEmulation.StarDot, GalsaRioEmulation.StarGraphic, GalsaRioEmulation.StarPRNT
                    -> ProbePrintWaiter(printerChannel)

                GalsaRioEmulation.EscPos
                    -> BasicPrintWaiter(printerChannel)

                GalsaRioEmulation.EscPosMobile
                    -> ReadyPrintWaiter(printerChannel)

                else -> throw IllegalStateException("Undefined emulation.")
            }

            // These calls are null-safe. If no delegate was ever set, there is no communicator and
            // no monitoring starts.
            this.communicator?.port = this.port
            this.communicator?.errorHandler = CommunicationErrorHandler(this)
            this.communicator?.model = information.model
            this.communicator?.startOperation()
            // Set last, so that any failure above leaves the printer marked not opened.
            this.opened = true
        } catch (e: Exception) {
            // On any failure the raw port is closed and returned to PortPool, the channel is
            // reset, and the original exception is rethrown.
            port.close()
            PortPool.opener.releasePort(port)
            this.port = null
            throw e
        }
    }

    /**
     * Sends the bytes to the printer and waits for the end of printing.
     */
    private fun internalPrint(bytes: List<Byte>, timeout: Int) {
        val startTime = System.currentTimeMillis()
        fun elapsed(): Long = if (startTime < 0L) 0L else System.currentTimeMillis() - startTime

        if (this.port == null) {
            throw IllegalStateException()
        }

        if (this.commandSender == null) {
            throw IllegalStateException()
        }

        // This waits until the printer is ready before any bytes are written, using the remaining
        // part of the budget.
        this.commandSender!!.waitForReady(timeout - elapsed().toInt())

        try {
            this.port!!.writeBytes(bytes, timeout - elapsed().toInt())
        } catch (e: StarIO10Exception) {
            // A write error that arrives after the budget is spent is reported as PrintingTimeout.
            // With timeout 30000, a failure at 30500 ms elapsed becomes PrintingTimeout, while a
            // failure at 1200 ms rethrows the original error.
            if (elapsed().toInt() > timeout) {
                val exception = StarIO10UnprintableException(
                    "Print timed out.",
                    StarIO10ErrorCode.PrintingTimeout
                )
                Logger.newLogEntry(this).log(StarErrorLogger(exception))
                throw exception
            } else {
                Logger.newLogEntry(this).log(WriteErrorLogger(e))
                throw e
            }
        }

        // This waits for printing to finish with whatever time is left. With 30000 ms and 4000
        // spent, it waits up to 26000 ms.
        this.commandSender!!.waitForPrintEnd(timeout - elapsed().toInt())
    }

    /**
     * Detects the model and emulation of the printer if they are not known yet.
     */
    private fun detectInformation(
        port: Connection,
        timeout: Int,
        context: Context
    ): GalsaRioInformation {
        val startTime = System.currentTimeMillis()
        fun elapsed(): Long = if (startTime < 0L) 0L else System.currentTimeMillis() - startTime
        // When information already exists, this is the same object, so the probe below updates the
        // stored model and emulation in place.
        val info = this.information ?: GalsaRioInformation()

        // The probe runs if either value is Unknown. When both are known, the port is not queried
        // here.
        if (info.model == GalsaRioModel.Unknown || info.emulation == GalsaRioEmulation.Unknown) {
            // The probing class depends on the concrete connection type. Any other connection type
            // throws IllegalArgumentException.
            val detector: PrinterBase = when (port) {
                is LanPort -> NicPrinter(port)
                is BluetoothConnection -> ModelDetector(port)
                is UsbHostPort -> UsbDevicePrinter(port, context)
                is UsbPort -> UsbAccessoryPrinter(port, context)
                else -> throw IllegalArgumentException()
            }
            // The remaining time is computed before the open check and then passed whole to
            // detectModel.
            val remaining = timeout - elapsed().toInt()
            if (!detector.port.isOpen()) {
                throw IllegalStateException("Port is not opened.")
            }
            detector.detectModel(remaining)
            info.model = detector.model
            info.emulation = detector.emulation
        }
        return info
    }

    /**
     * Asynchronously close the communication port.
     */
    fun closeAsync(): Deferred<Unit> {
        // Log calls are made before the coroutine starts, so they follow call order even when the
        // work later waits for the mutex.
        Logger.newLogEntry(this).log { Logger.formatParameters() }

        return mainScope.async {
            val mutex = getOrCreateMutex()

            mutex.withLock {
                // Closing a printer that is not open does nothing and does not throw.
                if (this@GalsaRio.opened) {
                    this@GalsaRio.internalClose()
                }
            }
        }
    }

    /**
     * Asynchronously gets the printer status.
     */
    fun getStatusAsync(): Deferred<GalsaRioStatus> {
        Logger.newLogEntry(this).log { Logger.formatParameters() }

        return mainScope.async {
            val mutex = getOrCreateMutex()

            mutex.withLock {
                if (this@GalsaRio.opened) {
                    // getStatusTimeout is read when the coroutine runs under the lock, not when
                    // the call is made.
                    this@GalsaRio.internalGetStatus(getStatusTimeout)
                } else {
                    val exception = StarIO10InvalidOperationException("Not opened.")
                    Logger.newLogEntry(this)
                        .log { Logger.formatError(exception) }
                    throw exception
                }
            }
        }
    }

    /**
     * Asynchronously opens the connection specified by connectionSettings property.
     */
    fun openAsync(): Deferred<Unit> {
        Logger.newLogEntry(this).log { Logger.formatParameters(this.connectionSettings) }

        return mainScope.async {
            val mutex = getOrCreateMutex()

            mutex.withLock {
                // A second open on an open printer is an error. The caller must close first.
                if (this@GalsaRio.opened) {
                    val exception = StarIO10InvalidOperationException("Already Opened.")
                    Logger.newLogEntry(this)
                        .log { Logger.formatError(exception) }
                    throw exception
                } else {
                    // openTimeout is read inside the coroutine, so a change made before the lock
                    // is taken still applies.
                    this@GalsaRio.internalOpen(openTimeout)
                }
            }
        }
    }

    /**
     * Send a print job to the printer.
     */
    fun printAsync(command: String): Deferred<Unit> {
        Logger.newLogEntry(this).log { Logger.formatParameters(command) }

        return mainScope.async {
            val mutex = getOrCreateMutex()

            mutex.withLock {
                if (!this@GalsaRio.opened) {
                    val exception = StarIO10InvalidOperationException("Not opened.")
                    Logger.newLogEntry(this)
                        .log { Logger.formatError(exception) }
                    throw exception
                }

                // Information is normally set by a successful open. Unknown is only a fallback for
                // the parser.
                val emulation = this@GalsaRio.information?.emulation ?: GalsaRioEmulation.Unknown
                val model = this@GalsaRio.information?.model ?: GalsaRioModel.Unknown

                // The command text is turned into bytes for the detected emulation and model. The
                // bytes then follow the same print path as raw data.
                val bytes = StarXpandCommandParser(emulation, model).parse(command)

                this@GalsaRio.internalPrint(bytes.toList(), printTimeout)
            }
        }
    }

    /**
     * Send a print job to the printer.
     */
    fun printRawDataAsync(data: List<Byte>): Deferred<Unit> {
        Logger.newLogEntry(this).log { Logger.formatParameters(data) }

        return this.mainScope.async {
            val mutex = getOrCreateMutex()

            mutex.withLock {
                if (!this@GalsaRio.opened) {
                    val exception = StarIO10InvalidOperationException("Not opened.")
                    Logger.newLogEntry(this)
                        .log { Logger.formatError(exception) }
                    throw exception
                }

                // The bytes are sent as they are, with no parsing, using the same ready, write and
                // print-end steps.
                this@GalsaRio.internalPrint(data, printTimeout)
            }
        }
    }

    /**
     * Read data from the printer.
     */
    fun readAsync(timeout: Int): Deferred<List<Byte>> {
        Logger.newLogEntry(this).log { Logger.formatParameters(timeout) }

        return mainScope.async {
            val mutex = getOrCreateMutex()

            mutex.withLock {
                if (this@GalsaRio.opened) {
                    // The timeout passed by the caller is used only for the wait on the first
                    // byte.
                    this@GalsaRio.internalReadOnce(timeout)
                } else {
                    val exception = StarIO10InvalidOperationException("Not opened.")
                    Logger.newLogEntry(this)
                        .log { Logger.formatError(exception) }
                    throw exception
                }
            }
        }
    }

    /**
     * Dump this object.
     */
    override fun toString(): String {
        val builder = StringBuilder()
        // Reflection lists every non-static declared field, private ones included. Any field that
        // cannot be read is left out without an error.
        for (field in GalsaRio::class.java.declaredFields) {
            if (!Modifier.isStatic(field.modifiers)) {
                field.isAccessible = true
                try {
                    val name = field.name
                    val value = field.get(this)

                    // A separator is added before every entry except the first.
                    if (builder.toString().isNotEmpty()) builder.append(", ")
                    builder.append(name + " : " + ObjectDumper.instance.formatValue(value))
                } catch (e: Exception) {
                }
            }
        }
        return builder.toString()
    }

    /**
     * Timeout for opening an established connection.
     */
    var openTimeout: Int = 10000

    /**
     * Timeout for getting the current state of the printer.
     */
    var getStatusTimeout: Int = 5000

    /**
     * Timeout for sending a print job.
     */
    var printTimeout: Int = 30000
}
