/*
 * Builds a concrete connection for an interface type and identifier, choosing by the enum's
 * ordinal, so reordering the InterfaceType constants changes which class is built.
 */
package app.lan;

import android.content.Context;
import android.hardware.usb.UsbAccessory;

import app.discovery.UsbAccessoryDiscoveryManager;

import com.starmicronics.stario10.InterfaceType;
import com.starmicronics.stario10.StarIO10ArgumentException;
import com.starmicronics.stario10.log.Logger;

public final class ConnectionFactory {

    public static final Companion Companion = new Companion();

    public static final class Companion {

        public final Connection create(InterfaceType interfaceType, String identifier, Context context) {
            BaseConnection connection;
            // Ordinal 0 gives a BluetoothConnection, 2 a LanPort built with 9100, and 3 a USB
            // port; every other ordinal, 1 included, is logged and rejected with an argument
            // error.
            int ordinal = interfaceType.ordinal();
            if (ordinal == 0) {
                connection = new BluetoothConnection(identifier);
            } else if (ordinal == 2) {
                connection = new LanPort(identifier, 9100);
            } else if (ordinal == 3) {
                // Prefer accessory mode when a matching USB accessory is attached
                UsbAccessory usbAccessory = UsbAccessoryDiscoveryManager.Companion.findAccessory(identifier, context);
                // Accessory mode is used only when an attached accessory matches the identifier;
                // otherwise the host-mode port is built, and both get the context.
                if (usbAccessory != null) {
                    UsbPort usbPort = new UsbPort(identifier, context);
                    usbPort.setAccessory(usbAccessory);
                    connection = usbPort;
                } else {
                    connection = new UsbHostPort(identifier, context);
                }
            } else {
                StarIO10ArgumentException error = new StarIO10ArgumentException("Not supported interface.");
                Logger.Companion.newLogEntry(this).log(new UnsupportedInterfaceLog(error));
                throw error;
            }

            return connection;
        }
    }
}
