package com.starmicronics.stario10

import android.content.Context
import androidx.annotation.Keep
import app.discovery.BaseStarDeviceDiscoveryManager
import app.discovery.BluetoothStarDeviceDiscoveryManager
import app.discovery.MultipleStarDeviceDiscoveryManager
import app.discovery.TcpDeviceDiscoveryManager
import app.discovery.UsbAccessoryDiscoveryManager
import app.discovery.UsbDeviceDiscoveryManager
import com.starmicronics.stario10.log.Logger

/**
 * Helper class for device discovery manager objects creation.
 *
 */
class StarDeviceDiscoveryManagerFactory {
    /**
     * Keeps the companion, and the create functions called through it, from being removed or
     * renamed by code shrinking.
     */
    @Keep
    companion object {
        /**
         * Create device discovery manager with other settings which are specified in parameters.
         * You must use optimum discovery manager type that fit the user's environment.
         * Please use create(interfaceTypes: List<InterfaceType>, context: Context) normally.
         * Normally, you don't need to specify the interface type.
         *
         * @param interfaceType The interface type of GalsaRio.
         * @param context The pointing application context.
         * @return The discovery manager for discovery of StarPrinters.
         *
         * @throws StarIO10ArgumentException When arguments are invalid.
         */
        private fun create(interfaceType: InterfaceType, context: Context): StarDeviceDiscoveryManager {
            Logger.newLogEntry(this).log {Logger.formatParameters(interfaceType)}
            return when (interfaceType) {
                InterfaceType.Lan -> TcpDeviceDiscoveryManager(context)
                InterfaceType.Bluetooth -> BluetoothStarDeviceDiscoveryManager(context)
                InterfaceType.Usb -> {
                    val discoveryManagers = listOf<BaseStarDeviceDiscoveryManager>(
                        UsbDeviceDiscoveryManager(context),
                        UsbAccessoryDiscoveryManager(context)
                    )
                    MultipleStarDeviceDiscoveryManager(discoveryManagers, context)
                }
                else -> {
                    val exception = StarIO10ArgumentException("Not supported interface.")
                    Logger.newLogEntry(this).log {Logger.formatError(exception)}
                    throw exception
                }
            }
        }

        /**
         * Create device discovery manager with other settings which are specified in parameters.
         *
         * @param interfaceTypes The interface type of StarPrinters.
         * @param context The pointing application context.
         * @return The discovery manager for discovery of StarPrinters.
         *
         * @throws StarIO10ArgumentException When arguments are invalid.
         */
        fun create(interfaceTypes: List<InterfaceType>, context: Context): StarDeviceDiscoveryManager {
            Logger.newLogEntry(this).log {Logger.formatParameters(interfaceTypes)}
            // An empty list is rejected before anything is created.
            if (interfaceTypes.isEmpty()) {
                val exception = StarIO10ArgumentException("Interface is not specified.")
                Logger.newLogEntry(this).log {Logger.formatError(exception)}
                throw exception
            }

            // Duplicates are dropped so each interface gets one manager. For example, [Lan, Lan,
            // Bluetooth] becomes [Lan, Bluetooth].
            val distinctedInterfaceTypes = interfaceTypes.distinct()

            // A single interface is returned without an extra wrapper.
            if (distinctedInterfaceTypes.size == 1) {
                return create(distinctedInterfaceTypes[0], context)
            }

            // One unsupported entry throws before any manager is returned. A Usb entry adds its
            // own combined manager inside the outer one.
            val discoveryManagers = distinctedInterfaceTypes.map { create(it, context) }

            return MultipleStarDeviceDiscoveryManager(discoveryManagers, context)
        }
    }
}
