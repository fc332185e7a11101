/*
 * Runs several discovery managers as one session and forwards every printer they find into this
 * manager's own deduplicating callback. Managers move from remaining to operating once
 * startDiscovery succeeds, and they leave operating when they report finished. The session ends
 * only when operating is empty.
 */
package app.discovery

import android.content.Context
import app.util.RestartableTimer
import com.starmicronics.stario10.StarDeviceDiscoveryManager
import com.starmicronics.stario10.GalsaRio
import kotlinx.coroutines.delay

class MultipleStarDeviceDiscoveryManager(
    val managers: List<StarDeviceDiscoveryManager>,
    context: Context
) : BaseStarDeviceDiscoveryManager(context) {
    private val operatingLock = Any()

    /**
     * Removes its own manager from the operating list under operatingLock when that manager
     * finishes.
     */
    private inner class ManagerCallback(
        private val callback: StarDeviceDiscoveryManager.Callback,
        private val list: MutableList<StarDeviceDiscoveryManager>,
        private val manager: StarDeviceDiscoveryManager
    ) : StarDeviceDiscoveryManager.Callback {

        override fun onPrinterFound(printer: GalsaRio) {
            callback.onPrinterFound(printer)
        }

        override fun onDiscoveryFinished() {
            synchronized(operatingLock)
            {
                list.remove(manager)
            }
        }
    }

    override suspend fun discover(callback: StarDeviceDiscoveryManager.Callback, timer: RestartableTimer) {
        val remaining: MutableList<StarDeviceDiscoveryManager> = managers.toMutableList()

        val operating = mutableListOf<StarDeviceDiscoveryManager>()

        while (!timer.expired) {
            for (manager in remaining.toList()) {
                // Each child reports into the callback given to discover, so its results pass the
                // same duplicate and expiry checks as this manager's own; it also gets the same
                // discoveryTime.
                manager.callback = ManagerCallback(callback, operating, manager)
                manager.discoveryTime = discoveryTime
                // A manager whose start throws stays in remaining and is tried again every 10 ms
                // until it starts or the timer expires.
                try {
                    manager.startDiscovery()
                    operating.add(manager)
                    remaining.remove(manager)
                } catch (e: Exception) {
                }
            }
            if (remaining.isEmpty()) {
                break
            }
            delay(10L)
        }
        var discoveryHasStopped = false
        while (operating.isNotEmpty()) {
            // Children are told to stop once, at expiry; the loop then waits for each of them to
            // call onDiscoveryFinished and remove itself.
            if (timer.expired && !discoveryHasStopped) {
                operating.forEach { it.stopDiscovery() }
                discoveryHasStopped = true
            }
            delay(10L)
        }
        callback.onDiscoveryFinished()
    }

    override fun checkAvailability() {
        // Only children derived from BaseStarDeviceDiscoveryManager are checked; any other manager
        // is skipped.
        for (manager in managers) {
            if (manager is BaseStarDeviceDiscoveryManager) {
                manager.checkAvailability()
            }
        }
    }
}
