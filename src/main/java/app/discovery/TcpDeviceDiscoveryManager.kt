/*
 * Finds LAN devices by sending UDP search packets to the broadcast address of each site-local IPv4
 * interface and parsing the replies into NIC information. launchScan lists the interfaces, runs
 * one probeNetwork per IPv4 address concurrently in a background coroutine, waits for all of them,
 * then calls onScanFinished. Every probe repeats send-and-listen rounds until the shared
 * RestartableTimer reports expired, so that flag is the stop signal for the whole scan.
 * discoverDevice blocks its thread until one NIC matches, and discover turns each reply into a
 * GalsaRio for the library callback.
 */
package app.discovery

import android.content.Context
import app.port.command.BroadcastPackets
import app.printer.emulation.PrinterModelInfo
import app.star.nic.parse.ParseState
import app.star.nic.parse.StarNicParser
import app.util.ElapsedTimer
import app.util.FlagSetterTask
import app.util.RestartableTimer
import app.util.TextUtils
import com.starmicronics.stario10.InterfaceType
import com.starmicronics.stario10.StarConnectionSettings
import com.starmicronics.stario10.StarDeviceDiscoveryManager
import com.starmicronics.stario10.StarIO10ErrorCode
import com.starmicronics.stario10.StarIO10IllegalHostDeviceStateException
import com.starmicronics.stario10.StarIO10NotFoundException
import com.starmicronics.stario10.GalsaRio
import com.starmicronics.stario10.GalsaRioInformation
import com.starmicronics.stario10.log.Logger
import com.starmicronics.stario10.printerinformation.StarNicInformation
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.SocketException
import java.net.UnknownHostException
import galsario.util.PrinterUtilsKt.getEmulation
import galsario.util.PrinterUtilsKt.getSubnetMask
import kotlin.coroutines.coroutineContext
import kotlin.experimental.inv
import kotlin.experimental.or
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class TcpDeviceDiscoveryManager(context: Context) : BaseStarDeviceDiscoveryManager(context) {

    /**
     * onNicFound runs on the worker thread of whichever probe got the reply, so several probes may
     * call it at the same time.
     */
    interface DiscoveryCallback {
        fun onNicFound(nic: StarNicInformation)
        fun onScanFinished()
    }

    companion object DiscoveryHelper {
        /**
         * Blocks the calling thread and returns only after every probe has stopped; a
         * FlagSetterTask is scheduled on the timer after timeout milliseconds.
         */
        fun discoverDevice(identifier: String, timeout: Int): StarNicInformation {
            var result: StarNicInformation? = null
            // Both flags are written from scan threads and read by the polling loop below.
            var finished = false
            val timer = RestartableTimer()
            timer.timer.schedule(FlagSetterTask(timer), timeout.toLong())
            val ipAddress = if (identifier.contains(Regex(""))) identifier else null
            val macAddress = TextUtils.normalizeMacAddress(identifier)
            val callback = object : DiscoveryCallback {
                override fun onNicFound(nic: StarNicInformation) {
                    // Matching sets expired, which makes every probe leave its loop at its next
                    // check, so the scan winds down after the first hit.
                    if (("FirstFoundDevice__DefinedByStar".compareTo(identifier) == 0)
                            or (macAddress.compareTo(nic.macAddress.orEmpty()) == 0)
                            or (macAddress.compareTo(nic.ipAddress.orEmpty()) == 0)) {
                        result = nic
                        timer.expired = true
                    }
                }

                override fun onScanFinished() {
                    finished = true
                }
            }
            // A non-null ipAddress replaces every interface's broadcast address, so each probe
            // sends to that one host.
            launchScan(callback, timer, ipAddress)
            // Polls every 10 ms; onScanFinished fires even when enumeration or probing failed, so
            // this loop ends.
            while (!finished) {
                Thread.sleep(10)
            }

            val responseNic: StarNicInformation? = result
            // Null here means no reply matched before the probes stopped.
            if (responseNic == null) {
                val e: StarIO10NotFoundException = StarIO10NotFoundException("Device not found.")
                Logger.newLogEntry(this).log { Logger.formatError(e) }
                throw e
            }
            return responseNic
        }

        fun launchScan(callback: DiscoveryCallback, timer: RestartableTimer, targetIpAddress: String?) {
            // The scope is new for each scan and not tied to any caller, so launchScan returns at
            // once.
            val job = SupervisorJob()
            val scope = CoroutineScope(Dispatchers.Default + job)
            scope.launch {
                val job = mutableListOf<Deferred<Unit>>()
                try {
                    val interfacesAddresses = mutableListOf<InetAddress>()
                    try {
                        val interfaces = NetworkInterface.getNetworkInterfaces()
                        while (interfaces.hasMoreElements()) {
                            val localInterface = interfaces.nextElement()
                            for (ia in localInterface.interfaceAddresses) {
                                if (ia.address.isSiteLocalAddress) {
                                    interfacesAddresses.add(ia.address)
                                }
                            }
                        }
                    } catch (e: SocketException) {
                    }

                    interfacesAddresses.forEach {
                        if (it is Inet4Address) {
                            try {
                                val hostAddress = it.getHostAddress()
                                val subnetMask = getSubnetMask(it)
                                val broadcastAddress = targetIpAddress ?: calculateBroadcast(
                                        hostAddress,
                                        subnetMask)
                                job.add(async {
                                    probeNetwork(broadcastAddress, callback, timer)
                                })
                            } catch (e: StarIO10IllegalHostDeviceStateException) {
                            }
                        }
                    }

                    // Waiting on every probe keeps onScanFinished from firing while any probe
                    // still listens.
                    job.forEach {
                        it.await()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // onScanFinished呼び出し
                callback.onScanFinished()
            }
        }

        @Throws(UnknownHostException::class)
        fun calculateBroadcast(hostAddress: String, subnetMask: String): String {
            if (!hostAddress.contains(Regex("")) || !subnetMask.contains(Regex(""))) {
                throw IllegalArgumentException()
            }

            val result = ByteArray(4)
            val ipArr = hostAddress.split(*charArrayOf());
            val maskArr = subnetMask.split(*charArrayOf());
            for (i in 0..3) {
                // Per octet, host OR inverted mask: 23 | ~255 = 23 | 0 = 23 is wrong for the last
                // octet, which is 23 | ~0 = 255; octets above 127 wrap to negative bytes but keep
                // their bit pattern.
                result[i] = (ipArr[i].toInt().toByte() or maskArr[i].toInt().toByte().inv())
            }
            // Four bytes give an IPv4 address, returned in dotted form.
            return InetAddress.getByAddress(result).hostAddress
        }

        fun probeNetwork(broadcastAddress: String,
                         callback: DiscoveryCallback,
                         timer: RestartableTimer) {
            // One parser serves every reply this probe receives.
            val parser = StarNicParser()
            val searchCommand = BroadcastPackets.builder.buildPacket("4.0.0")
            val impactSearchCommand = BroadcastPackets.builder.buildPacket("1.0.0")

            val address: InetAddress = InetAddress.getByName(broadcastAddress)
            val datagramSocket = DatagramSocket()

            val stopwatch = ElapsedTimer()
            // Each round sends both search packets again and listens, repeating until the shared
            // timer expires.
            do {
                try {
                    // 検索パケット送信
                    datagramSocket.send(DatagramPacket(searchCommand.toByteArray(), searchCommand.size, address, 22222))
                    // Short pause between the two search packets.
                    Thread.sleep(10)
                    datagramSocket.send(DatagramPacket(impactSearchCommand.toByteArray(), impactSearchCommand.size, address, 22222))
                    // Restarts the stopwatch so each listening window is timed from the last send.
                    synchronized(stopwatch) {
                        stopwatch.startTime = System.currentTimeMillis()
                        stopwatch.stopTime = -1L
                        stopwatch.started = true
                    }

                    do {
                        val buffer = ByteArray(1024)
                        val packet = DatagramPacket(buffer, buffer.size)
                        // A 10 ms receive timeout returns control often enough to recheck the
                        // window and the timer; the timeout exception is swallowed below.
                        datagramSocket.soTimeout = 10

                        // The listening window per round is 500 ms; an expired timer ends it at
                        // once.
                        if ((500 < stopwatch.elapsed()) || timer.expired)
                            break

                        try {
                            datagramSocket.receive(packet)

                            // Only fully parsed replies are reported; a device that answers in
                            // several rounds is reported each time.
                            if (parser.parse(packet.data.toList(), packet.length).state == ParseState.Success) {
                                val result = parser.nicInformation
                                        ?: throw IllegalStateException("Parse is not succeeded.")

                                callback.onNicFound(result)
                            }
                        } catch (e: Exception) {
                            // ハンドリング不要
                        }
                    } while (true)
                } catch (e: Exception) {
                    // ハンドリング不要
                }
            } while (!timer.expired)

            // Reached once the timer has expired, because every error inside the loop is caught.
            datagramSocket.close()
        }
    }

    /**
     * Suspends, without blocking the thread, until onDiscoveryFinished has run; the scope uses the
     * caller's context, so the library callbacks run there and not on probe threads.
     */
    override suspend fun discover(callback: StarDeviceDiscoveryManager.Callback, timer: RestartableTimer) {
        val scope = CoroutineScope(coroutineContext)
        var finished = false
        DiscoveryHelper.launchScan(object : DiscoveryCallback {
            override fun onNicFound(nic: StarNicInformation) {
                val macAddress = nic.macAddress
                // Replies without a MAC address are dropped, since the MAC becomes the connection
                // identifier.
                val printer = if (macAddress != null) {
                    val settings = StarConnectionSettings()
                    settings.interfaceType = InterfaceType.Lan
                    settings.identifier = macAddress
                    val information = GalsaRioInformation()
                    information.nicInformation = nic
                    information.connectionIdentifier.macAddress = nic.macAddress
                    // A missing model name is looked up as an empty string.
                    information.model = PrinterModelInfo.companion.findByModelNamePattern(nic.deviceModel ?: "")
                    information.emulation = getEmulation(information.model)
                    GalsaRio(information, settings, context)
                } else {
                    null
                }

                printer?.let {
                    scope.launch { callback.onPrinterFound(it) }
                }
            }

            override fun onScanFinished() {
                scope.launch {
                    callback.onDiscoveryFinished()
                    // Set only after onDiscoveryFinished returns, so discover cannot return before
                    // the finish callback is done.
                    finished = true
                }
            }
        }, timer, null)


        while (!finished) {
            delay(10)
        }
    }

    /**
     * Throws NetworkUnavailable when no interface has a site-local address; an interface with only
     * IPv6 site-local addresses passes this check even though launchScan probes IPv4 addresses
     * only.
     */
    override fun checkAvailability() {
        val interfacesAddresses = mutableListOf<InetAddress>()
        try {
            val interfaces = NetworkInterface.getNetworkInterfaces()
            while (interfaces.hasMoreElements()) {
                val localInterface = interfaces.nextElement()
                localInterface.interfaceAddresses.forEach {
                    if (it.address.isSiteLocalAddress) {
                        interfacesAddresses.add(it.address)
                    }
                }
            }
        } catch (e: SocketException) {
        }

        if (interfacesAddresses.isEmpty()) {
            val e: StarIO10IllegalHostDeviceStateException = StarIO10IllegalHostDeviceStateException(
                    "Network unavailable.",
                    StarIO10ErrorCode.NetworkUnavailable)
            Logger.newLogEntry(this).log { Logger.formatError(e) }
            throw e
        }
    }
}
